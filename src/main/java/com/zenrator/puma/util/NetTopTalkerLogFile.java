/*
 * Runs an external netflow pipeline as a shell process and hands its output back one line per
 * readLine call, with each line's 1-based rank appended after a comma. The Udl constructor picks
 * the talker or application command and appends the configured count to its trailing "head -", so
 * a count of 25 keeps 25 lines. readLine launches a new run whenever no batch is pending, waits
 * for the process to exit, then reads its lines. When the output is used up it resets the rank and
 * flag, so the next call starts a fresh run. After close, readLine returns null and
 * isFinishedReading reports true.
 */
package com.zenrator.puma.util;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ShellExecute;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Log file that reads top talker lines produced by the netflow client command.
 */

public class NetTopTalkerLogFile extends SimpleLogFile
								 implements LogFile, CvsVersionInterface
{
	public CvsInfo version()
	{
		return VERSION;
	}

	public String module()
	{
		return MODULE;
	}


	/**
	 * Default command for the no-argument and File constructors; it ends in "head -" with no
	 * count, because only the Udl constructor appends one.
	 */
	private String _command = "racluster -M rmon -m saddr sport proto -S localhost:561 -T 60 " +
							  "-w - | rasort -F ext/zenrator_tt_rarc -c , " +
							  "-n -m sbytes -s sbytes " +
							  "saddr sport proto srcid  - src net 192.168.168.0/24 | head -";

	private static final String TT_TALKER_COMMAND = "racluster -M rmon -m saddr sport proto " +
								   "-S localhost:561 -T 60 -w - | rasort -F ext/zenrator_tt_rarc " +
								   "-c , -n -m sbytes -s sbytes saddr sport proto srcid  " +
								   "- src net 192.168.168.0/24 | head -";

	private static final String TT_APPLICATION_COMMAND = "racluster -M rmon -m sport proto -S localhost:561 " +
									"-T 20 -w - | rasort -F ext/zenrator_tt_rarc -c " +
									", -n -m sbytes -s sbytes sport proto srcid | head -";

	private StringBuffer _linebuf;
	private Process _netflowclient;

	private InputStream _netflowstream;

	/**
	 * True when the next readLine must launch a new run. It is cleared once waitFor returns and
	 * set again at end of output.
	 */
	private boolean _noData = true;
	private boolean _closing = false;
	private BufferedReader _bufreader;
	/**
	 * The default is replaced by the Udl constructor, which appends this value to the command as
	 * the head line count.
	 */
	private int _numberOfTopTalkers = 25;
	/**
	 * Rank of the line last returned; it is reset to 0 when a batch ends.
	 */
	private int _currenttoptalker = 0;
	private static final String CONFIG_numtoptalker ="numToptalker";
	private static final String CONFIG_toptalkertype ="topTalkerType";
	private static final String SEPERATOR =",";
	private static final String TT_TALKER = "TopTalkers";
	private static final String TT_APPLICATION = "TopApplications";


	public  NetTopTalkerLogFile()
	{
		initialize();
	}

	/**
	 *
	 * @param logfile The logfile to wrap.
	 */

	public  NetTopTalkerLogFile(File logfile) throws IOException
	{
		super(logfile);
		initialize();
	}


	public NetTopTalkerLogFile(Udl configuration) throws IllegalArgumentException, IOException
    {
		super(configuration);

        // Both attributes are required, and a missing one throws before any command is chosen.
        Udl u = configuration.getAttribute(CONFIG_numtoptalker);

        if (null == u)
            throw new IllegalArgumentException("LogLocation Udl attribute must exist");

        _numberOfTopTalkers = u.getDataAsInt();
		u = null;

        u = configuration.getAttribute(CONFIG_toptalkertype);

        if (null == u)
            throw new IllegalArgumentException("LogLocation Udl attribute must exist");

        String ttType = u.getDataAsString();

      // Any value other than the exact application type selects the talker command; for example
      // "TopApplications" with a count of 10 gives "... srcid | head -10".
      if (ttType.equals(TT_APPLICATION))
         _command = TT_APPLICATION_COMMAND + _numberOfTopTalkers;
      else
         _command = TT_TALKER_COMMAND + _numberOfTopTalkers;

		initialize();
	}

	private void initialize()
	{
		_closing = false;
	}

    private void startClient()
    {
		try
		{
			_netflowclient = ShellExecute.execProc(_command);
			_bufreader = new BufferedReader(new InputStreamReader(_netflowclient.getInputStream()));
		}
		catch (IOException ioe)
		{
			Log.err(this, "IOException attempting to start the netflow client");
			Log.exception(MODULE, ioe);
			// A null process tells readLine that the start failed, so it throws IOException.
			_netflowclient = null;
		}
    }

	public String readLine() throws IOException
	{
		if (_closing)
		{
			Log.mode_debug(this, "closing is true");
			return null;
		}

		if (_noData)
		{

			startClient();

			if (null == _netflowclient)
				throw new IOException("unable to start the netflow client");

			try
			{
				// Blocks until the process exits before any line is read. If interrupted, _noData
				// stays true, so the following call starts another run.
				_netflowclient.waitFor();
				_noData = false;
			}
			catch (InterruptedException ie)
			 {
				Log.err(this, "InterruptedException while waiting for toptalker client to finish");

				if (Log.test(this, 7))
					Log.exception(MODULE, ie);
			}

		}

		_currenttoptalker++;

		String line = getNextLine();

		if (null != line)
		{
			// The handler receives the raw line, before the rank is appended.
			_dataHandler.send(line);
		}

        // A null line, from end of output or a read error, ends the batch so the next call
        // restarts the client.
        if (null == line)
        {
			_currenttoptalker=0;
			_noData = true;
			_bufreader.close();

        }
        else
        {
			line= line + SEPERATOR + _currenttoptalker;
		}

		return line;
	}

	private String getNextLine() {
		String line = null;

		try {

			// A read error is reported as null, which readLine treats as end of batch; it is
			// logged only when not closing.
			line =	_bufreader.readLine();
			return line;

		} catch ( IOException ioe ) {
				if (!_closing) {
						Log.err(this, "IOException in appending stringbuilder");
						if (Log.test(this, 7))
								Log.exception(MODULE, ioe);
				}

				return null;
		}
	}


	public boolean isFinishedReading()
	{
		return _closing;
	}

	/**
	 * Setting _closing first makes later readLine calls return null; the process is then destroyed
	 * and waited for so it has exited before the fields are cleared.
	 */
	public void close() throws IOException
	{
		_closing = true;

		if (null != _netflowstream)
			_netflowstream.close();

		if (null != _netflowclient)
		{
			_netflowclient.destroy();

			try
			{
				_netflowclient.waitFor();
			}
			catch (InterruptedException ie)
			{
				Log.err(this, "netflow client waitfor interrupted");
				if (Log.test(this, 7))
					Log.exception(MODULE, ie);
			}
		}

		_netflowstream = null;
		_netflowclient = null;
	}

	public LogFileFactory getFactory()
	{
		return _factory;
	}

	private static final String MODULE = "NetTopTalkerLogFile";
	public static final CvsInfo VERSION =
		new CvsInfo("$Id: NetTopTalkerLogFile.java 23883 2011-03-16 16:50:41Z devuser $");
	private static final NetTopTalkerLogFileFactory _factory = new NetTopTalkerLogFileFactory();
}
