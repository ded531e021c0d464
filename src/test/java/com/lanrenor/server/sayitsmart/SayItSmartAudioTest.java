/*
 * Checks that a say_it_smart item in an audio group is turned into audio files by a plug-in and
 * rendered as VoiceXML after an ordinary audio item. A call's ControllerData is built on a
 * map-backed session proxy for the HelloWorld configuration of the shared TestServer, with session
 * data account set to 42 and a default audio path. The configuration string is parsed and
 * validated against the server home's DTD. Substitute 0 copies the account into the plug-in's
 * value. The initial audio group is then constructed from the call's voice element data and
 * written into a block element, and the test asserts on its output.
 */
package com.lanrenor.server.sayitsmart;

import static org.junit.Assert.assertTrue;

import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A say_it_smart item of a voice element's audio group plays the files the
 * application's Say It Smart plug-in makes of a value read from session data,
 * after the call's default audio path, in document order with the other audio.
 */
public class SayItSmartAudioTest {

	/** A plug-in of the application: says a number digit by digit with the files of the fileset. */
	public static class Digits extends SayItSmartBase {
		@Override
		public SayItSmartContent convertToFiles(Object data, String inputFormat, String outputFormat, String fileset)
				throws SayItSmartException {
			// For the value 42 and fileset "en", the loop rewrites each digit file name with the
			// fileset folder and a .wav suffix, giving en/4.wav and then en/2.wav.
			SayItSmartContent content = SayItSmartUtil.convertToDigits(data.toString(), null);
			for (int i = 0; i < content.size(); i++)
				content.setFilename(i, fileset + "/" + content.getFilename(i) + ".wav");
			return content;
		}

		@Override
		public SayItSmartDisplay getDisplayInformation() {
			return null;
		}

		@Override
		public SayItSmartDependency getFormatDependencies() {
			return null;
		}

		@Override
		public SayItSmartDependency getFilesetDependencies() {
			return null;
		}

		@Override
		public String[] getFilesetContents(String fileset) {
			return null;
		}
	}

	/**
	 * The DOCTYPE path is relative and is resolved against the system id given to getDocument, the
	 * server home. The output_format and fileset attributes reach the plug-in, and {0} is filled
	 * by the substitute with index 0.
	 */
	private static final String CONFIG = "<!DOCTYPE configuration SYSTEM \"dtds/VoiceElementConfiguration.dtd\">"
			+ "<configuration>"
			+ "<substitute index=\"0\"><data><session name=\"account\"/></data></substitute>"
			+ "<audio_group name=\"initial_audio_group\">"
			+ "<audio src=\"account.wav\">Your account</audio>"
			+ "<say_it_smart class=\"" + Digits.class.getName() + "\" output_format=\"digits\" fileset=\"en\">"
			+ "<value format=\"digits\">{0}</value></say_it_smart>"
			+ "</audio_group></configuration>";

	@Test
	public void audioGroupPlaysThePluginFiles() throws Exception {
		// The shared test server supplies the home that holds the DTD and the HelloWorld
		// configuration whose settings the call uses.
		TestServer server = TestServer.get();
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpSession.class }, (p, m, a) -> {
				switch (m.getName()) {
					case "getAttribute": return attributes.get(a[0]);
					case "setAttribute": attributes.put((String) a[0], a[1]); return null;
					case "getId": return "say-it-smart";
					default: return null;
				}
			});
		ControllerData cd = new ControllerData(LanrenorServerConfiguration.get("HelloWorld").getSettings(), null,
			null, null, null, "HelloWorld", null, "say-it-smart", null, null, session);
		cd.setSessionData("account", "42");
		// Relative src values of the audio items are resolved against this path, as the asserted
		// URLs show.
		cd.setDefaultAudioPath("http://127.0.0.1/audio/");

		// The configuration as the server reads one, valid by the DTD of the server home.
		VoiceElementConfig config = new VoiceElementConfig(XmlAccessUtil.getDocument(
			new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)), server.getHome().toURI().toString(),
			new DefaultHandler() {
				@Override
				public void error(SAXParseException e) throws SAXParseException {
					// DefaultHandler ignores recoverable validation errors by default. Rethrowing
					// them makes a configuration that breaks the DTD fail the test.
					throw e;
				}
			}), null);
		VAudio audio = config.getAudioGroup("initial_audio_group", 1).constructAudio(cd.getVoiceElementData());
		Element block = new Element("block");
		audio.addVXML(block);

		String vxml = new XMLOutputter().outputString(block);
		// The plain audio item must come first, followed by the plug-in's files in digit order,
		// each under the default audio path.
		assertTrue(vxml, vxml.contains("<audio src=\"http://127.0.0.1/audio/account.wav\"> Your account</audio>"
			+ "<audio src=\"http://127.0.0.1/audio/en/4.wav\"> four</audio>"
			+ "<audio src=\"http://127.0.0.1/audio/en/2.wav\"> two</audio>"));
	}
}
