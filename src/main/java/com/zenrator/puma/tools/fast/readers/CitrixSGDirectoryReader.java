package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.tools.fast.readers.filenameformatter.YYYYdotMMdotDDFilenameFormatter;

/**
 * A DirectoryReader for CitrixSG log files. When the file name formatter is a
 * YYYYdotMMdotDDFilenameFormatter, its separator is changed to '_'.
 */
public class CitrixSGDirectoryReader extends DirectoryReader
{

	protected boolean initFilenameProperties() {
		// The separator is only changed after the parent set up the file name properties without
		// error, and only for this one formatter type.
		boolean ret = super.initFilenameProperties();
		if (ret) {
			if (_fnFormatter != null) {
				if (_fnFormatter instanceof YYYYdotMMdotDDFilenameFormatter) {
					YYYYdotMMdotDDFilenameFormatter ff = (YYYYdotMMdotDDFilenameFormatter) _fnFormatter;
					// Dates in file names are then separated by '_', e.g. 2011_03_14 instead of
					// the parent's format.
					ff.changeSeperator('_'); //the only difference for this class
				}
			}
		}
		return ret;
	}

}
