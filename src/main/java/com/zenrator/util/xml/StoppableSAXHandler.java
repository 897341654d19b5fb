package com.zenrator.util.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler class to check if done on each call to allow parser sub-class to warn caller that finished before all input is parsed.
 */
public abstract class StoppableSAXHandler extends DefaultHandler {
	private boolean done = false;

	protected void setDone() {
		done = true;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Handlers call this from their callbacks to end the parse early once setDone has run.
	 */
	public void checkDone() throws StopParsingException {
		if (isDone())
			throw new StopParsingException();
	}

	/**
	 * Placeholder handler that is always done
	 */
	public static final StoppableSAXHandler NOP = new StoppableSAXHandler() {
		// Overrides isDone instead of setting done, so the first checkDone on NOP throws.
		@Override
		public boolean isDone() {
			return true;
		}
	};
}
