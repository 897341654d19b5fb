package com.zenrator.core.util.q;

import com.zenrator.core.genericpump.q.GenericQHeader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the initialization of the Snake Queue.  This class checks to see if
 * the queue files exist on disk and, if so, loads them into
 * memory as an array of updated QHeaders.  If the disk files do not
 * yet exist, they are created from scratch.
 *
 * @see com.zenrator.core.genericpump.q.GenericQHeader
 * @see com.zenrator.core.util.q.QNode
 *
 * @pre    Any objects passed in are valid.
 * @post   The Snake Queue files are created (if they do not yet exist)
 *                and stored in memory as an updated QHeader for faster retrieval/access.
 */

public class QInitialization extends Reportable {
	
	static String MODULE = "QInit";
	
	/**
	 * This method is used to purge the given directory of
	 * all files found in the Vector.  Passing an empty
	 * Vector will result in no work being done.  The Vector
	 * is emptied while the files are processed.
	 *
	 * @pre    A directory and list of the filenames in that directory are passed to this
	 * 	method.
	 * @post   All of the files that exist within the given directory are purged or deleted.
	 * @return   Returns true if all the files were successfully deleted, false if not.
	 */

	private boolean deleteFiles(String directory, Vector criteria) {
		boolean retVal = true;
		
		String methodName = "deleteFiles('" + directory + "'," + criteria.toString() + "[Vector])";
		
		if (logdebug())
			Debug(methodName, "Purging files", MODULE);
		
		int size = criteria.size();
		
		for (int i=0; i<size; i++) {
			// Always taking element 0 drains the Vector front to back; the count is fixed
			// beforehand because the size shrinks on every removal.
			String file = (String) criteria.remove(0);
			File f = new File(directory + File.separator + file);
			
			// A failed delete is logged and reported in the return value, but the name stays
			// removed from the Vector, so the caller sees an empty list either way.
			if (!f.delete()) {
				Error(methodName, "Purging: Unable to delete file: '" + file + "'", MODULE);
				retVal = false;
			}
		}
		
		return retVal;
	}
	
	/**
	 * This method renames the files in the given directory
	 * to [fileName + "bad"] instead of deleting them.  An existing
	 * file with the new name is deleted first.
	 *
	 * @pre    Any files in a given directory.
	 * @post   The previous files have been renamed to [fileName + "bad"].
	 * @return   Returns true if all the files were succesfully renamed, false if not.
	 */

	private boolean renameFiles(String directory, Vector criteria) {
		boolean retVal = true;
		
		String methodName = "renameFiles('" + directory + "'," + criteria.toString() + "[Vector])";
		
		if (logdebug())
			Debug(methodName, "Renameing files", MODULE);
		
		int size = criteria.size();
		
		for (int i=0; i<size; i++) {
			String file = (String) criteria.remove(0);
			File f = new File(directory + File.separator + file);
			// The new name appends "bad" straight onto the full name, suffix included, so for
			// example "q3.dat" becomes "q3.datbad" and is never matched again as a queue file.
			String newName = directory + File.separator + f.getName() + "bad";
			File newF = new File(newName);
			
			// A failure to clear an old "bad" file is logged only; the rename that follows then
			// reports the overall failure.
			if (newF.exists()) {
				if (!newF.delete())
					Error(methodName, "Renaming: Unable to delete file: '" + newName + "' while attempting to make room for file:'" + file + "'", MODULE);
			}
			
			if (!f.renameTo(newF)) {
				Error(methodName, "Renaming: Unable to rename file: '" + file + "' to: '" + newName + "'", MODULE);
				retVal = false;
			}
		}
		
		return retVal;
	}
  
	/**
	 * This method checks for the existence of the Snake Queue
	 * directory, and, if it exists,
	 * tests each file therein for existence, naming and past
	 * contents.  From those files it creates the linked list
	 * of QHeaders that will be used to manage each new alert.
	 *
	 * @pre	It assumes a given directory, file prefixes and file suffixes.
	 * @post	The Snake Queue files are created (if they do not yet exist)
	 *        		and stored in memory as an updated QHeader for faster retrieval/access.
	 * @return	Returns an array of Qheaders for use by the Snake Queue.
	 */
	public GenericQHeader[] findOrCreateQueue(StringReference directory, String filePrefix, String fileSuffix, boolean purge, boolean rename, AtomicInteger totalFileCount) {
		
		GenericQHeader[] qha = null;
		
		String methodName = "findOrCreateQueue(" + directory + "," + filePrefix + "," + fileSuffix + ")";
		
		File f = validateDirectory(directory);
		
		if (f != null) {
			if (logdebug())
				Debug(methodName, "Snake Queue using directory " + f.getAbsolutePath(), MODULE);
			
			Vector filenames = validateDirectoryContents(f, filePrefix, fileSuffix);
			if (logdebug())
				Debug(methodName, "directory contains: '" + filenames.size() + "' files", MODULE);
			
			// Both operations empty the filename list, so a fresh queue is created afterwards.
			if (purge)
				deleteFiles(f.getAbsolutePath(), filenames);
			
			if (rename)
				renameFiles(f.getAbsolutePath(), filenames);
			
			int filenamesSize = filenames.size();
			
			// An empty directory still counts as one file, because exactly one new queue file is
			// created for it below.
			if (filenamesSize == 0)
				totalFileCount.incrementAndGet();
			else
				totalFileCount.addAndGet(filenamesSize);
			
			switch (filenamesSize) {
				
				case 0:		// No queue exists yet, so it needs to be created.
					try {
						// A fresh queue is always file index 0 with no neighbours, so its previous
						// and next links are both -1.
						GenericQHeader qh = createNewQueue(directory.toString() + File.separator + filePrefix + "0" + fileSuffix, -1, 0, -1);
						if (qh != null) {
							qha = new GenericQHeader[1];
							qha[0] = qh;
							if (logdebug())
								Debug(methodName, "Completed creation of new queue", MODULE);
						}
						else qha = null;
					}
					catch (IOException io) {
						Error(methodName, "Error in creation of new queue :" + io.getMessage(), MODULE);
					}
					
					break;
					
				case 1:		// There is only one queue file left to be loaded from disk.
					// The next steps are skipped so that this process reads and rewrites this one file only.
					
					if (logdebug())
						Debug(methodName, "Loading queue with only one file.", MODULE);
					try {
						// The single file's links are reset to -1 on both sides, since it is now
						// the only queue in the chain.
						GenericQHeader qh = validateQueue(directory.toString(), (String) filenames.get(0), filePrefix, fileSuffix, -1, -1, true);
						if (qh != null) {
							qha = new GenericQHeader[1];
							qha[0] = qh;
							if (logdebug())
								Debug(methodName, "Completed loading of existing size 1 queue", MODULE);
						}
					}
					catch (IOException io) {
						Error(methodName, "Error in creation of new queue :" + io.getMessage(), MODULE);
					}
					
					break;
					
				default:	// There is more than one queue file, so we have to do some work.
					if (logdebug())
						Debug(methodName, "Tracing and loading existing queue files now.", MODULE);
					
					// This may return null, or an array of one or two headers holding only the
					// oldest and newest queues.
					qha = traceQueues(directory, filenames, filePrefix, fileSuffix);
					
					if (logdebug())
						Debug(methodName, "Finished tracing queues.", MODULE);
					
					break;
			}
		}
		
		if (logdebug())
			Debug(methodName, "Done with the QInitialization ", MODULE);
		
		return qha;
	}

	/**
	 * Simply assures that the directory exists so that files can be
	 *   stored there.
	 *
	 * @pre	A directory is passed.
	 * @post	This method assures that the directory exists, and returns this state
	 *	as a File object (null == failure).
	 * @return	Returns a File object for the given directory.
	 */
	private File validateDirectory(StringReference directory) {
		String methodName = "validateDirectory(" + directory + ")";
		File f = null;
		
		f = new File(directory.toString()); // plopping in the argument
		
		// The null test never fires, because a constructor cannot return null.
		if ((f == null) || (!f.exists()) || (!f.isDirectory())) {	// if null, not existent, or not a directory...
			if ((f != null) && (f.exists()) && (!f.isDirectory())) {	// the file exists but it isn't a directory...
				if (logdebug())
					Debug(methodName, "File existed but was not a directory. Appending 0 to directory name.", MODULE);
				// Appending "0" to the name and recursing repeats until a free name or a real
				// directory is found; the caller's reference is updated to that final name.
				directory.SetValue(directory.toString() + "0");
				f = validateDirectory(directory); // try again with a new directory
			}
			else if (!f.exists()) {	// else is a directory name that doesnt exist
				if (logdebug())
					Debug(methodName, "Directory did not exist.", MODULE);
				boolean test = f.mkdir();
				// A failed mkdir is only logged, and the File is still returned, so later listing
				// finds no files.
				if (!test)
					Error(methodName, "Could not create the directory.", MODULE);
			}
			else {	// something went really wrong here...
				Error(methodName, "Could not create a file from the argument: " + directory, MODULE);
				f = null;
			}
		}
		else if (logdebug())
			Debug(methodName, "Both exists and is a directory", MODULE);
		
		return f;
	}

	/**
	 * Called from within this class, this method assures that the contents of the
	 * queue directory are valid and identifies all valid filenames.  Only those file
	 * names are returned.
	 *
	 * @pre	A directory and prefix and file suffix are passed.
	 * @post	Retrieves a list of valid queue files from the directory.
	 * @return	Returns a Vector of the valid filenames.
	 */
	private Vector validateDirectoryContents(File f, String prefix, String suffix) {
		String methodName = "validateDirectoryContents(" + f.getAbsolutePath() + "[File],"	+ prefix + "," + suffix + ")";
		
		Vector list = new Vector();
		
		File[] fileList = f.listFiles();
		
		if (fileList != null) {
			
			for (int i=0; i<fileList.length; i++) {
				String name = fileList[i].getName();
				
				if (name.startsWith(prefix) && name.endsWith(suffix)) {
					// The check is against the suffix only, so a name like prefix+suffix with
					// nothing between them gets past this test and is then rejected by parseInt.
					int len = name.length() - suffix.length();
					if (len <= 0)
						continue;
					
					String index = name.substring(prefix.length(), name.length()-suffix.length());
					try {
						int z = Integer.parseInt(index);
						
						// ensuring that the file name is being specified correctly
						int digits = 1;
						for (int j=1; j<index.length(); j++) {
							digits *= 10;
						}
						
						if (((index.length() > 1) && (digits > z)) || (z < 0)) {
							if (logdebug())
								Debug(methodName, "Invalid name:" + index, MODULE);
						}
						else {
							list.add(name); // this will be later sorted through traceQueues()
						}
					}
					catch (NumberFormatException nfe) {
						Error(methodName, "Potentially invalid file in Queue directory:" + name, MODULE);
					}
				}
			}
		}
		else
			Error(methodName, "fileList was null?", MODULE);
		
		return list;
	}

	/**
	 * Creates a brand new queue and stores it on disk by writing the header
	 * and blank nodes to the file.
	 *
	 * @pre	A nonexistant filepath was passed in.
	 * @post	A new queue under that filepath is created.
	 * @return	Returns the newly created QHeader.
	 */
	private GenericQHeader createNewQueue(String pathName, int prevIndex, int thisIndex, int nextIndex) throws IOException {
		// "rw" mode creates the file if it is missing and leaves its old length in place.
		RandomAccessFile raf = new RandomAccessFile(pathName, "rw");
		GenericQHeader qh = new GenericQHeader(prevIndex, thisIndex, nextIndex);
		GenericQHeader.writeToFile(raf, qh);
		
		QNode qn = new QNode((long) -1, -1);
		
		for (int i=0; i<GenericQHeader.NODES_PER_FILE; i++) {
			QNode.writeToFile(raf, qn, i);
		}
		
		raf.close();
		
		return qh;
	}

	/**
	 * Attempts to validate that the file contains accurate data and
	 *	returns the header that was loaded from that file.
	 *
	 * @pre	An existing filepath was passed in.
	 * @post	The file is validated and the Qheader is returned.
	 * @return	Returns a QHeader read from the file.
	 */
	private GenericQHeader validateQueue(String dirName, String filename, String prefix, String suffix) throws IOException {
		return validateQueue(dirName, filename, prefix, suffix, -1, -1, false); // default argument for calling without specifying values for prev/ next headers
	}
  
	private GenericQHeader validateQueue(String dirName, String filename, String prefix, String suffix, int previous, int next, boolean resetPath) throws IOException {
		String method = "validateQueue(" + dirName + "," + filename + ")";
		int counter = 0;
		
		RandomAccessFile raf = new RandomAccessFile(dirName + File.separator + filename, "rw");
		GenericQHeader qh = GenericQHeader.readFromFile(raf);
		
		if (qh != null) {
			if (resetPath) {
				qh._prevHeader = previous;
				qh._nextHeader = next;
			}
			
			// The header index stored in the file must match the number in its name. When they
			// differ, the name wins and the corrected header is written back.
			if (!filename.equals(prefix + qh._thisHeader + suffix)) {
				if (logdebug())
					Debug(method, "Incorrect header. Changing header id for " + filename + " from " + qh._thisHeader, MODULE);
				String index = filename.substring(prefix.length(), filename.length()-suffix.length());
				int z = Integer.parseInt(index);
				qh._thisHeader = z;
				GenericQHeader.writeToFile(raf, qh);
			}
			
			boolean loadedCorrectly = true;
			
			for (int i=0; i<GenericQHeader.NODES_PER_FILE; i++) {
				QNode qn = QNode.readFromFile(raf, i);
				
				// If any node is unreadable, the whole file is treated as invalid (null); the file
				// is closed below, but its header changes stay on disk.
				if (qn == null) {
					qh = null;
					loadedCorrectly = false;
					break;
				}
				
				// This counts the unread nodes, which are used only in the log message.
				if (!qn._read)
					counter++;
			}
			
			if (logdebug()) {				
				if (loadedCorrectly)
					Debug(method, "Queue loaded: " + counter + " stored alerts.", MODULE);
				
				else
					Debug(method, "Problem loading queue.  At least one of the nodes was correupted", MODULE);
			}
		}
		
		if (raf != null)
			raf.close();
		
		return qh;
	}
 
	/**
	 * The contents of the queue directory are used to sort the queues into
	 *	chronological order and given the loaded filenames, correctly assigns
	 *	each next and previous queue.
	 *
	 * @pre	A directory path, file suffix and prefix and a Vector with all of
	 *	the files listed therein is passed.
	 * @post	The previous and next headers of each queue are re-determined.
	 * @return	Returns the first and last queue headers with the correct "next" and
	 *	"previous" variables assigned.
	 */
	private GenericQHeader[] traceQueues(StringReference dirName, Vector filenames, String prefix, String suffix) {
		String methodName = "traceQueues(" + dirName + "[StringReference]," + filenames.toString() + "[Vector])";
		GenericQHeader[] retVal = null;
		
		GenericQHeader[] qha = null;

		Vector headerVector = new Vector();
		GenericQHeader currH = null;
		
		// Files that fail to load give a null header, and sort() skips those, so they drop out of
		// the chain.
		for (int i=0; i<filenames.size(); i++) {
			try {
				currH = validateQueue(dirName.toString(), (String) filenames.get(i), prefix, suffix);
			}
			catch (IOException io) {
				currH = null;
				if (logdebug()) {
					Debug(methodName, "Trace Error: '" + io.getMessage() + "' on file " + (String) filenames.get(i), MODULE);
				}
			}
			this.sort(currH, headerVector);
		}

		if (logdebug())
			Debug(methodName, "Phase 1 (gathering and sorting headers) is done", MODULE);
		
		currH = null;
		// loading correct next and previous links in the queue for main in-memory use
		for (int i=0; i<headerVector.size(); i++) {
			currH = (GenericQHeader) headerVector.get(i);
			
			if (i == 0)
				currH._prevHeader = -1;
			else {
				GenericQHeader prevH = (GenericQHeader) headerVector.get(i-1);
				currH._prevHeader = prevH._thisHeader;
			}
			
			if (i == headerVector.size()-1)
				currH._nextHeader = -1;
			else {
				GenericQHeader nextH = (GenericQHeader) headerVector.get(i+1);
				currH._nextHeader = nextH._thisHeader;
			}
		}

		if (logdebug())
			Debug(methodName, "Phase 2 (tracing header path) is done", MODULE);
		
		// writing correct links to the headers on disk; only the first and last headers stay in the vector
		currH = null;

		RandomAccessFile raf = null;
		
		int size = headerVector.size();
				
		// Every header is written back to disk. Middle entries are removed from the vector as they
		// are written, so index 1 always holds the next header, and at the end only the first and
		// last remain.
		for (int i=0; i<size; i++) {
			if (i == 0)
				currH = (GenericQHeader) headerVector.get(0);
			else if (i == size-1)
				currH = (GenericQHeader) headerVector.get(1);
			else
				currH = (GenericQHeader) headerVector.remove(1);
			
			String path = dirName.toString() + File.separator + prefix + currH._thisHeader + suffix;
			
			try {
				raf = new RandomAccessFile(path, "rw");
				
				if (raf != null) {
					GenericQHeader.writeToFile(raf, currH);
					raf.close();
				}
				else
					if (logdebug())
						Debug(methodName, "Unable to recreate the raf from the header: " + path, MODULE);
			}
			catch (IOException ioe) {
				if (logdebug()) {
					Debug(methodName, "Exception while trying to recreate the raf from the header: " + path, MODULE);
					Debug(methodName, ioe.getMessage(), MODULE);
				}
			}
		}

		if (logdebug())
			Debug(methodName, "Phase 3 (writing headers to disk) is done", MODULE);
		
		if (headerVector.size() > 0) {
			// The array has length 1 when there is a single valid header, or 2 for the first
			// (oldest) and last (newest).
			retVal = new GenericQHeader[headerVector.size()];
			retVal[0] = (GenericQHeader) headerVector.remove(0);
			if (headerVector.size() > 0)
				retVal[1] = (GenericQHeader) headerVector.remove(0);
		}
		
		return retVal;
	}

	/**
	 * This method inserts a QHeader into a Vector of QHeaders kept in increasing
	 * order of their creation time.  Calling it for each available QHeader yields
	 * the whole list in increasing time order.
	 *
	 * @pre	A QHeader previously unsorted into the Vector is passed to the method
	 * 	using reference variables.
	 * @post	The QHeader is stored into the list.
	 */
	private void sort(GenericQHeader qh, Vector vector) {
		if (qh != null) {
			String methodName = "sort(" + qh.toString() + ",vector)";

			int i=vector.size();
		
			// This scans from the end toward the front and inserts right after the first entry
			// that is strictly older. Equal creation times go before the existing entry, and if no
			// entry is older the header lands at index 0.
			for (; i>-1; i--) {
				if (i < 1) {
					vector.add(0, qh);
					if (logdebug())
						Debug(methodName, "qh put in location: 0", MODULE);
					break;
					
				}
				else {
					if (qh._creationTime > ((GenericQHeader) vector.get(i-1))._creationTime) {
						vector.add(i, qh);
						if (logdebug())
							Debug(methodName, "qh put in location: " + i, MODULE);
						
						break;
					}
					else
						if (logdebug())
							Debug(methodName, "qh creation time may have been out of place.", MODULE);
				}
			}
		}
	}
}
