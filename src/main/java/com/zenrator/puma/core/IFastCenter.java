/*
 * Declares the contract through which tools report errors, warnings, tool data and stops to a
 * central component. Tools also obtain data handlers and auxiliary files through it. Handlers can
 * be built from either a Udl or a PropertyMap configuration, and only the PropertyMap variants
 * declare IllegalArgumentException. A shared no-op handler discards all output.
 */
package com.zenrator.puma.core;

import com.zenrator.puma.util.LogFile;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface IFastCenter {

	public final static String FILE_fastDir = "tools";

	public void postError(String source, String message, Throwable ex,
			boolean severe);

	public void postError(String source, String message, Throwable ex,
			boolean severe, String frameName);

	public void processToolData(String toolId, String readerName, String toolData);

	public DataHandler getDataHandler(Udl config);

	public DataHandler getDataHandler(PropertyMap config)
			throws IllegalArgumentException;

	public void toolStopped(String alias);

	public void postWarning(String source, String message, Throwable ex,
			String severity, String code, String extra, boolean trim);

	public DataHandler createRawDataHandler(Udl config);

	public abstract DataHandler createRawDataHandler(PropertyMap prop)
			throws IllegalArgumentException;

	/**
	 * Sends are ignored and the reading lifecycle calls report success, while both
	 * setConfiguration calls report false, so a caller can tell no configuration was accepted.
	 */
	public static final DataHandler NOP_DATA_HANDLER = new DataHandler() {

		public void send(CharSequence buff) {
		}

		public void send(ByteBuffer buff) {
		}

		public boolean softRestart(LogFile file) throws IllegalArgumentException {
			return true;
		}

		public boolean startReading(LogFile file) throws IOException,
				IllegalArgumentException {
			return true;
		}

		public boolean stopReading() {
			return true;
		}

		public boolean setConfiguration(Udl config) {
			return false;
		}

		public boolean setConfiguration(PropertyMap config) {
			return false;
		}
	};

	public abstract File getAuxFile(String toolName, String fileName);

	/**
	 * The compile flag bit pattern.
	 */
	public final static int COMPILE_MASK = 32784;

}
