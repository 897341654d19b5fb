/*
 * Finds the most recently modified entry in a directory, optionally limited by a FilenameFilter,
 * and returns its absolute path, or null when the listing is empty.
 */
package com.zenrator.util;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Timestamp;

/**
 * The class is currently meant for use in finding recently updated
 * items in a directory.
 */
public class RecentFile
{
	/** Find the recently modified file in a directory. */
	public static String getRecentFileName (String path)
	throws Exception
	{
		if (null == path)
			throw new NullPointerException("The path is not properly set");

		File pathObj = new File(path);
		if (!pathObj.isDirectory())
			throw new Exception("The path must point to a directory");

		// listFiles includes subdirectories, and returns null on an I/O error, which is treated
		// like an empty directory.
		File[] allFiles = pathObj.listFiles();
		if ((null != allFiles) && (allFiles.length > 0)) {
			int index = 0;
			Timestamp latestTimestamp =
				new Timestamp(allFiles[0].lastModified());

			Timestamp currentTimestamp = null;
			// Only a strictly later time replaces the current pick, so ties keep the earlier
			// listed entry: times 5, 9, 9 select index 1.
			for (int i = 1; i < allFiles.length; i++) {
				currentTimestamp = new Timestamp(allFiles[i].lastModified());

				if (currentTimestamp.after(latestTimestamp)) {
					index = i;
					latestTimestamp = currentTimestamp;
				}
			}

			return allFiles[index].getAbsolutePath();
		}
		else return null;
	}

	/** Find the recently modified file in a directory. */
	public static String getRecentFileName (String path, FilenameFilter ff)
	throws Exception
	{
		if (null == path)
			throw new NullPointerException("The path is not properly set");

		// A null filter falls back to the unfiltered search, whose non-directory message differs
		// from this one.
		if (null == ff)
			return getRecentFileName(path);

		File pathObj = new File(path);
		if (!pathObj.isDirectory())
			throw new Exception("\"" + pathObj.getCanonicalPath() +
				"\" is not a valid directory");

		File[] allFiles = pathObj.listFiles(ff);
		if ((null != allFiles) && (allFiles.length > 0)) {
			int index = 0;
			Timestamp latestTimestamp =
				new Timestamp(allFiles[0].lastModified());

			Timestamp currentTimestamp = null;
			for (int i = 1; i < allFiles.length; i++) {
				currentTimestamp = new Timestamp(allFiles[i].lastModified());

				if (currentTimestamp.after(latestTimestamp)) {
					index = i;
					latestTimestamp = currentTimestamp;
				}
			}

			return allFiles[index].getAbsolutePath();
		}
		else return null;
	}
}
