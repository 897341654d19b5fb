package com.zenrator.core.update;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the files of one update version directory by the time they were last written, oldest
 * first, ties by name, so that the last one is the file being received most recently.
 */
public class UpdateFileComparator implements Comparator<File>
{
	public int compare(File a, File b)
	{
		// Long.compare avoids the overflow of subtracting timestamps. A missing file reads 0 and
		// sorts first.
		int c = Long.compare(a.lastModified(), b.lastModified());
		return (c != 0) ? c : a.getName().compareTo(b.getName());
	}
}
