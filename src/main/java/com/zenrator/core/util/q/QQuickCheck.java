package com.zenrator.core.util.q;

import com.zenrator.core.genericpump.q.GenericQHeader;
import com.zenrator.util.FileListFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Command-line tool that totals queue entries in a directory, either by reading each queue file's
 * node flags or, for ".qa" files, by summing the count in each file name.
 */
public class QQuickCheck extends SnakeQueue {
	public static Timer timer = null;

	public static void main (String[] args) {
		timer = new Timer();
		if (logStaticDebug()) {
			staticDebug("", "starting: " + timer.getTime(), MODULE);
		}
		int length = args.length;
		// One to four arguments: directory, then optional prefix, suffix and countAllAlerts; any
		// other count only prints usage.
		if (length >= 1 && length <= 4) {
			String dir = args[0];
			String pre = null;
			String suf = ".sq";
			boolean countAllAlerts = false;
			if (length > 1) {
				pre = args[1];
			} else {
				// With only the directory given, the prefix comes from its last path segment
				// without the extension.
				pre = getPrefix(dir);
			}
			if (length > 2) {
				suf = args[2];
			}
			if (length > 3) {
				countAllAlerts = Boolean.valueOf(args[3]).booleanValue();
			}
			// The ".qa" suffix is counted from file names alone and no file is opened; every other
			// suffix is read node by node.
			if (suf.equals(QUEUE_FILE_NAME_SUFFIX)) {
				analyzeQueues(pre, suf, dir, countAllAlerts);
			} else {
				startQueue(pre, suf, dir, countAllAlerts);
			}
		} else {
			usage("Whoops!  Incorrect number of arguments");
		}
	}

	private static void usage(String message) {
		staticInfo("", message, MODULE);
		staticInfo("", "This class requires 4 string arguments.", MODULE);
		staticInfo("", " 'fullPathOfQueue' 'prefix' 'suffix' 'countAllAlerts'", MODULE);
		staticInfo("", "Example: java QCheck C:\\int\\run\\winrun\\manager\\100Count.q Database .q false", MODULE);
		staticInfo("", "If the last argument is left off then it will default to 'false'.", MODULE);
		staticInfo("", "If the last two arguments are left off then they will default to '.sq' and 'false'.", MODULE);
		staticInfo("", "If the last three arguments are left off then they will default to 'nameOfOldQueue(without'.q')', '.sq' and 'false'.", MODULE);
		staticInfo("", "If the manager is running the new converted queues will not be read ", MODULE);
		staticInfo("", "until a write to queue action is performed on the manager or the manager", MODULE);
		staticInfo("", "is restarted (to update the manager's queue read and write indexes). ", MODULE);
	}

	private static String getPrefix(String dir) {
		// Adding 1 means endDir is never -1, so the check below never fires; with no separator
		// endDir is already 0.
		int endDir = dir.lastIndexOf(File.separator) + 1;
		int dot = dir.lastIndexOf(".");
		if (endDir == -1) { // then there is no directory in the filename
			endDir = 0; // default to the begining of the string
		}
		// The whole last name is used when it has no dot.
		if (dot < endDir) { // then there is no suffix in the filename
			dot = dir.length(); // default to the end of the string
		}
		// Example: "C:\q\100Count.q" gives "100Count".
		return dir.substring(endDir, dot);
	}

	public static final String QUEUE_FILE_NAME_SUFFIX = ".qa"; //$NON-NLS-1$

	public static boolean startQueue(String prefix, String suffix, String fullPathOfQueue, boolean countAllAlerts) {
		String methodName = "";//$NON-NLS-1$
		boolean retVal = false;
		//-----
		// validate path
		//-----
		File f = validatePath(fullPathOfQueue);
		if (f == null) {
			staticInfo("", "Because of an error validating the path, start queue is bailing.", MODULE); //$NON-NLS-1$
			return false;
		}

		//-----
		// let instances known what we're going to be about
		//-----
		staticInfo("", "creating q: " + timer.getTime(), MODULE);//$NON-NLS-1$

		//-----
		// do the work
		//-----
		int totalCount = 0;

		FilenameFilter filter = buildFilenameFilter(prefix, suffix);
		if (filter == null) {
			staticInfo("", "Because of an error building a filename filter, start queue is bailing.", MODULE); //$NON-NLS-1$
			return false;
		}

		// get a list of files (only)
		String[] filenames = f.list(filter);
		// list returns null when the directory cannot be read, and that would throw here.
		for (String filename : filenames) {

			// Get the count of entries remaining in the queue
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(new File(fullPathOfQueue, filename), "r");//$NON-NLS-1$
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
						// Spin the array looking for the number of uncorrupted entries
						int location = 12; // Get to first corruption location
						// A flag of 0 counts as a remaining entry; 1 does not, and any other value
						// is logged and not counted.
						if (convertToBoolean(ba[location])) { // Check first entry
							totalCount++;
						}
						// Iterate through rest of array
						for (int i=1; i < header.NODES_PER_FILE; i++) {
							location += QNode.SIZE;
							if (convertToBoolean(ba[location])) { // Check rest of entries
								totalCount++;
							}
						}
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
		staticInfo("TotalAlerts", " " + totalCount, MODULE);//$NON-NLS-1$

		//-----
		// stop timers
		//-----
		staticInfo("", "closing: " + timer.getTime(), MODULE);//$NON-NLS-1$
		return retVal;
	}

	private static boolean analyzeQueues(String prefix, String suffix, String fullPathOfQueue, boolean countAllAlerts) {
		String methodName = "";//$NON-NLS-1$
		boolean retVal = false;
		//-----
		// validate path
		//-----
		File f = validatePath(fullPathOfQueue);
		if (f == null) {
			staticInfo("", "Error validating the path; analyzeQueues aborted.", MODULE);
			return false;
		}

		//-----
		// let instances known what we're going to be about
		//-----
		staticInfo("", "Analysis initiated: " + timer.getTime(), MODULE);//$NON-NLS-1$

		//-----
		// do the work
		//-----
		int totalCount = 0;

		FilenameFilter filter = buildFilenameFilter(prefix, suffix);
		if (filter == null) {
			staticInfo("", "Error building a filename filter; analyzeQueues aborted.", MODULE);
			return false;
		}

		// get a list of files (only)
		int suffixLen = suffix.length();
		String[] filenames = f.list(filter);
		for (String filename : filenames) {

			// Get the count of entries remaining in the queue
			String numberPart;
			int countInFile;
			int underscorePos = filename.indexOf('_');
			if (underscorePos != -1) {
				// Takes the text between the first underscore and the suffix, so "Database_42.qa"
				// adds 42; text that is not a number adds 0, and names without an underscore add
				// nothing.
				numberPart = filename.substring(underscorePos+1, filename.length() - suffixLen);
				try {
					countInFile = Integer.parseInt(numberPart);
				} catch (NumberFormatException nfe) {
					countInFile = 0;
				}
				totalCount += countInFile;
			}
		}

		//-----
		// let people know what we did.
		//-----
		staticInfo("TotalAlerts", " " + totalCount, MODULE);//$NON-NLS-1$

		//-----
		// stop timers
		//-----
		staticInfo("", "closing: " + timer.getTime(), MODULE);//$NON-NLS-1$
		return retVal;
	}

	private static FilenameFilter buildFilenameFilter(String prefix, String suffix) {
		FilenameFilter filter = null;
		try {
			// A null return here makes the callers stop.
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
		if (value == 0) {
			return true; // Queue was not properly terminated => bad entry
		}
		else if (value != 1) { // An improper boolean value (not true or false)
			staticError("", "Invalied value of boolean byte (0/1): " + value, MODULE);
		}
		return false; // Queue has been properly erased => has been read
	}

	private static File validatePath(String path) {
		String methodName = "";//$NON-NLS-1$
		File f = null;
		f = new File (path.toString());
		// Only an existing directory is returned; everything else is logged and null is returned.
		if (f != null && f.exists() && f.isDirectory()) {
			if (logStaticDebug()) {
				staticDebug("", "Both exists and is a directory", MODULE);//$NON-NLS-1$
			}
		} else {
			if (f == null) {
				staticError("", "File is null, nothing to convert: " + path, MODULE);//$NON-NLS-1$
			} else if (!f.exists()) {
				staticError("", "File did not exist, nothing to convert: " + path, MODULE);//$NON-NLS-1$
				f = null;
			} else if (!f.isDirectory()) {
				staticError("", "File is a directory, cannot convert: " + path, MODULE);//$NON-NLS-1$
				f = null;
			} else {
				// unknown case
				staticError("", "Unable to convert: " + path, MODULE);//$NON-NLS-1$
				f = null;
			}
		}
		return f;
	}

	private QQuickCheck(String directory, String prefix, String suffix,
			boolean purge, boolean eraseOnRead) {
		super(directory, prefix, suffix, purge, eraseOnRead);
	}
}
