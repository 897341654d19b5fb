package com.zenrator.util.logging.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;

/**
 * Built-in file output for the log. Flushing closes the buffered writer, and afterwards the file size is checked so
 * the log can be rotated once it reaches the configured limit.
 *
 * The file rotation operation keeps only the specified number of old logs.
 *
 */
public class LogOutputImpl
        implements Appendable, Flushable
{

    private File _file;
    private Writer _wr             = null;
    private final long _limit;
    private final int  _maxFiles;

    public LogOutputImpl(File file)
            throws IOException
    {
        // A limit of -1 turns off size-based rotation.
        this(file, -1, 10);
    }

    public LogOutputImpl(File file, long maxSize, int maxFiles)
            throws IOException
    {
        // The canonical path is kept so later rotations name their files from a resolved path.
        this._file = file.getCanonicalFile();
        this._limit = maxSize;
        this._maxFiles = maxFiles;

        if (false == this._file.exists())
        {
            if (false == this._file.createNewFile())
            {
                throw new IOException("Could not create log output file: " + file.getAbsolutePath());
            }
        }

        if (false == this._file.canWrite())
        {
            throw new IOException("Cannot write to log output file: " + file.getAbsolutePath());
        }
    }

    /**
     * Changes which file this uses as output.
     *
     * @param file
     *
     * @return Old file handle that was used.
     */
    public File setFile(File file)
    {
        File old = this._file;
        this._file = file;
        return old;
    }

    @Override
    public Appendable append(CharSequence seq)
            throws IOException
    {
        open();
        this._wr.append(seq);
        return this;
    }

    @Override
    public Appendable append(CharSequence seq, int start, int end)
            throws IOException
    {
        open();
        this._wr.append(seq, start, end);
        return this;
    }

    @Override
    public Appendable append(char val)
            throws IOException
    {
        open();
        this._wr.append(val);
        return this;
    }

    @Override
    public void flush()
            throws IOException
    {
        if (this._wr != null)
        {
            // Flushing closes the writer, so the next append reopens the file in append mode and
            // rotation sees a closed file.
            this._wr.close();
            this._wr = null;
        }

        checkRotate();
    }

    /**
     * Check size of log file, and begins rotation cycle if fits the criteria.
     */
    public void checkRotate()
            throws IOException
    {
        // With a limit of 0 every flush rotates; a negative limit never does.
        if (this._limit > -1 && this._limit <= this._file.length())
        {
            rotate(this._file);
        }
    }

    /**
     * Files will be rotated in a sequence where newer files have a smaller index. Files will be all contiguous, and
     * they will have an appended dot and an index at the end of the name. The active file becomes ".0".
     * <br>
     * A file whose index would grow past the number of acceptable backup files is deleted instead.
     */
    public void rotate(File log)
            throws IOException
    {
        int cur = 0;
        final String base = log.getAbsolutePath();
        File old = null, neo = null;

        //Locate first unused index
        do
        {
            // The loop looks for the first missing index; with log.0 and log.1 present it stops
            // with old = log.2 and cur = 3.
            old = new File(base + '.' + cur);
            ++cur;
        }
        while (old.exists());

        // neo is one index past old, which is the target of the first rename in the shifting loop.
        neo = new File(base + '.' + cur);

        //Roll down the rest
        while (cur > 0)
        {
            //Delete files that would grow past maxFiles
            if (cur >= this._maxFiles)
            {
                // A backup whose new index would be maxFiles or more is deleted rather than
                // shifted, so indexes 0 to maxFiles-1 remain; delete failures are ignored.
                old.delete();
            }
            else
            {
                // The rename result is not checked, so if it fails the old file stays where it is.
                old.renameTo(neo);
            }

            //Change names
            --cur;
            neo = new File(base + '.' + cur);
            old = new File(base + '.' + (cur - 1));
        }

        //Rename active file
        old = log;
        // After shifting, neo is log.0, so the live file becomes the newest backup and the next
        // open makes a new file.
        old.renameTo(neo);

    }

    /**
     * Opens the current file for appending, but if this object is already open, it does nothing.
     *
     * @throws IOException if an I/O error occurs
     * @throws IOException if there is no permission to write on the file.
     */
    public void open()
            throws IOException
    {
        if (this._wr == null)
        {
            // Writes are buffered in 1024 characters and appended to the existing file, not
            // truncating it.
            this._wr = new BufferedWriter(new java.io.FileWriter(this._file, true), 1024);
        }
    }

}
