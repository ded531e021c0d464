package com.lanrenor.server.voicexml;

import java.io.Serializable;

/**
 * A VoiceXML insert element: hand-written VoiceXML that the call reaches
 * through a subdialog. The current one is kept in the HTTP session of the
 * call.
 */
public class VxmlInsertElement implements Serializable {

	private static final long serialVersionUID = 1L;
}
