package com.zenrator.core.util.q;

import com.zenrator.core.genericpump.q.GenericQHeader;
import com.zenrator.util.FileListFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Command-line tool that reads each matching queue file's node array, changes the flag byte of
 * nodes up to the first negative size, and writes the array back after the header.
 */
public class SnakeQueueReset extends SnakeQueue {
	public static Timer timer = null;

	public static void main (String[] args) {
		timer = new Timer();
		if (logStaticDebug()) {
			staticDebug("", "starting: " + timer.getTime(), MODULE);
		}
		int length = args.length;
		if (length >= 1 && length <= 4) {
			String dir = args[0];
			String pre = null;
			String suf = ".sq";
			boolean countAllAlerts = false;
			if (length > 1) {
				pre = args[1];
			} else {
				pre = getPrefix(dir);
			}
			if (length > 2) {
				suf = args[2];
			}
			// A fourth argument is accepted by the length check but is never used.
			startQueue(pre, suf, dir);
		} else {
			usage("Whoops!  Incorrect number of arguments");
		}
	}

	private static void usage(String message) {
		staticInfo("", message, MODULE);
		staticInfo("", "This class requires 3 string arguments.", MODULE);
		staticInfo("", " 'fullPathOfQueue' 'prefix' 'suffix'", MODULE);
		staticInfo("", "Example: java SnakeQueueReset C:\\int\\run\\winrun\\manager\\100Count.q Database .q false", MODULE);
		staticInfo("", "If the last argument is left off then it will default to '.q'", MODULE);
		staticInfo("", "If the last two arguments are left off then they will default to 'nameOfOldQueue(without'.q')' and '.q'", MODULE);
	}

	private static String getPrefix(String dir) {
		int endDir = dir.lastIndexOf(File.separator) + 1;
		int dot = dir.lastIndexOf(".");
		if (endDir == -1) { // then there is no directory in the filename
			endDir = 0; // default to the begining of the string
		}
		if (dot < endDir) { // then there is no suffix in the filename
			dot = dir.length(); // default to the end of the string
		}
		return dir.substring(endDir, dot);
	}

	public static boolean startQueue(String prefix, String suffix, String fullPathOfQueue) {
		String methodName = "";
		boolean retVal = false;
		//-----
		// validate path
		//-----
		File f = validatePath(fullPathOfQueue);
		if (f == null) {
			staticInfo("", "Because of an error validating the path, start queue is bailing.", MODULE);
			return false;
		}

		//-----
		// let instances known what we're going to be about
		//-----
		staticInfo("", "creating q: " + timer.getTime(), MODULE);

		//-----
		// do the work
		//-----
		int totalCount = 0;

		FilenameFilter filter = buildFilenameFilter(prefix, suffix);
		if (filter == null) {
			staticInfo("", "Because of an error building a filename filter, start queue is bailing.", MODULE);
			return false;
		}

		// get a list of files (only)
		String[] filenames = f.list(filter);
		for (String filename : filenames) {

			// Reset the flag byte of the nodes in this queue file
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(new File(fullPathOfQueue, filename), "r");
				try {
					GenericQHeader header = GenericQHeader.readFromFile(raf);
					if (header == null) {
						// Log failure to read header, and skip to the next file.
						staticInfo("", "Unable to read header for filename: " + filename, MODULE);
						closeFile(raf);
					} else {
						// Now read byte[] of Nodes to speed up processing
						int totalQNodeSize = GenericQHeader.NODES_PER_FILE * (1 + 8 + 12); // 21 bytes per each node
						byte[] ba = new byte[totalQNodeSize];
						// Read the Node byte array and close the file
						raf.readFully(ba);
						closeFile(raf);
						ByteBuffer bb = ByteBuffer.wrap(ba);
						// Clear the flag byte of each node until a node with a negative size is found
						int size = -1;
						for (int i=0; i < GenericQHeader.NODES_PER_FILE; i++) {
							size = bb.getInt();
							bb.getLong();
							if (size <= -1) {
								break;
							}
							// Relative put writes 0 at the flag position and moves the buffer past
							// it to the last long.
							bb.put((byte)0);
							totalCount++;
							bb.getLong();
						}
						// Write the nodes back right after the header
						raf = new RandomAccessFile(new File(fullPathOfQueue, filename), "rw");
						header = GenericQHeader.readFromFile(raf);
						raf.write(ba);
						closeFile(raf);
					}
				} catch (Exception e) {
					// log exception while reading header
					staticError("", "Exception while reading header for filename: " + filename, MODULE);
				}
			} catch (FileNotFoundException fnfe) {
				// If there is an error opening the file then log it and move on to the next file
				staticError("", "File Not Found Exception while reading header for filename: " + filename, MODULE);
			}
		}

		//-----
		// let people know what we did.
		//-----
		staticInfo("TotalAlerts", " " + totalCount, MODULE);

		//-----
		// stop timers
		//-----
		staticInfo("", "closing: " + timer.getTime(), MODULE);
		return retVal;
	}

	private static FilenameFilter buildFilenameFilter(String prefix, String suffix) {
		FilenameFilter filter = null;
		try {
			filter = new FileListFilter(prefix, suffix);
		} catch (Exception e) {
			// just eat any exception thrown by the filter
		}
		return filter;
	}

	private static void closeFile(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException ioe) {
				// just eat 'file close' exceptions
			}
		}
	}

	private static boolean convertToBoolean(byte value) {
		if (value == 1) {
			return true; // Queue has been properly erased => has been read
		}
		else if (value != 0) { // An improper boolean value (not true or false)
			staticError("", "Invalied value of boolean byte (0/1): " + value, MODULE);
		}
		return false; // Queue was not properly terminated => bad entry
	}

	private static File validatePath(String path) {
		String methodName = "";
		File f = null;
		f = new File (path.toString());
		if (f != null && f.exists() && f.isDirectory()) {
			if (logStaticDebug()) {
				staticDebug("", "Both exists and is a directory", MODULE);
			}
		} else {
			if (f == null) {
				staticError("", "File is null, nothing to convert: " + path, MODULE);
			} else if (!f.exists()) {
				staticError("", "File did not exist, nothing to convert: " + path, MODULE);
				f = null;
			} else if (f.isDirectory()) {
				staticError("", "File is a directory, cannot convert: " + path, MODULE);
				f = null;
			} else {
				// unknown case
				staticError("", "Unable to convert: " + path, MODULE);
				f = null;
			}
		}
		return f;
	}

	private SnakeQueueReset(String directory, String prefix, String suffix,
			boolean purge, boolean eraseOnRead) {
		super(directory, prefix, suffix, purge, eraseOnRead);
	}
}
