package com.ibm.rsaz.analysis.core.ui.internal.launch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An already terminated process. An analysis runs inside the workbench, so the
 * launch gets this process only to appear in the Debug view.
 */
public class DummyProcess extends Process {

	/**
	 * Constructor
	 */
	public DummyProcess() {
	}

	/**
	 * @return a stream that discards what is written
	 */
	@Override
	public OutputStream getOutputStream() {
		// Each call returns a new stream that nothing reads, so whatever is written is dropped.
		return new ByteArrayOutputStream();
	}

	/**
	 * @return an empty stream
	 */
	@Override
	public InputStream getInputStream() {
		// Readers reach the end of stream at once and never block.
		return new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * @return an empty stream
	 */
	@Override
	public InputStream getErrorStream() {
		return new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * Returns at once: the process has already terminated.
	 * @return 0
	 */
	@Override
	public int waitFor() {
		// This never blocks, and zero reports a normal exit.
		return 0;
	}

	/**
	 * @return 0
	 */
	@Override
	public int exitValue() {
		return 0;
	}

	/**
	 * Does nothing: the process has already terminated.
	 */
	@Override
	public void destroy() {
	}
}
