package com.zenrator.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that start with the prefix ("*" for any) and end with the postfix.
 */
public class FileListFilter implements FilenameFilter
{
    private final String _prefix;
    private final String _postfix;

    public FileListFilter(String prefix, String postfix)
    {
        _prefix = prefix;
        _postfix = postfix;
    }

    public boolean accept(File dir, String name)
    {
        // "*" counts only as the whole prefix; dir is not used, and an empty postfix accepts any
        // ending.
        return ("*".equals(_prefix) || name.startsWith(_prefix)) && name.endsWith(_postfix);
    }
}
