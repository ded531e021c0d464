/*
 * Stand-in for com.cisco.ccbu.infra.util.CmdManager, from Cisco's CCBU
 * infrastructure library (not served by any public registry). Only the members the
 * server calls are here: a command line is run through the system shell with a
 * time limit, and its standard output is collected. A command that cannot be
 * started, exits with a non-zero status or runs out of time gives an output whose
 * hasError() is true.
 */
package com.cisco.ccbu.infra.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs operating system commands.
 */
public class CmdManager {

	/**
	 * Creates a command runner.
	 */
	public CmdManager() {
	}

	/**
	 * Runs a command line through the system shell and waits for it to end.
	 *
	 * @param cmdLine The command line.
	 * @param timeout The longest time to wait, in milliseconds; the command is
	 * killed when it runs longer.
	 * @return The standard output of the command, and whether it failed.
	 */
	public CmdManagerOutput runCMD(String cmdLine, int timeout) {
		ProcessBuilder builder;
		if (System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
			builder = new ProcessBuilder("cmd", "/c", cmdLine);
		} else {
			builder = new ProcessBuilder("/bin/sh", "-c", cmdLine);
		}
		builder.redirectError(ProcessBuilder.Redirect.DISCARD);

		Process process;
		try {
			process = builder.start();
		} catch (IOException e) {
			return new CmdManagerOutput("", true);
		}
		OutputReader reader = new OutputReader(process.getInputStream());
		reader.start();

		try {
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				process.destroyForcibly();
				return new CmdManagerOutput(reader.getText(), true);
			}
			reader.join(timeout);
		} catch (InterruptedException e) {
			process.destroyForcibly();
			Thread.currentThread().interrupt();
			return new CmdManagerOutput(reader.getText(), true);
		}
		return new CmdManagerOutput(reader.getText(), process.exitValue() != 0);
	}

	/**
	 * Collects the standard output of a command while it runs.
	 */
	private static final class OutputReader extends Thread {

		private final InputStream in;

		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		OutputReader(InputStream in) {
			super("CmdManager output reader");
			setDaemon(true);
			this.in = in;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[4096];
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					synchronized (out) {
						out.write(buffer, 0, n);
					}
				}
			} catch (IOException e) {
				// The command was killed or its output closed: keep what was read.
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// Nothing more to read.
				}
			}
		}

		String getText() {
			synchronized (out) {
				return out.toString();
			}
		}
	}
}
