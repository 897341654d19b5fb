package com.zenrator.util;

import com.zenrator.util.udl.Udl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class can be used to execute a system call on a Linux machine
 * 
 */
public class LinuxExecute
{

	/**
	 * Holds the return results for when a LinuxExecute is called
	 */
	public Udl results = null;
	
	/**
	 * Object to store exceptions thrown during call to execute
	 */
	private Object errorData = null;

	/**
	 * Handles all std error messages for a Linux system call 
	 */
	private MyStreamHandler error;
	
	/**
	 * Handles all std output messages for a Linux system call
	 */
	private MyStreamHandler output;

	/**
	 * The return code of the system execute call, or a negative value if it failed.
	 */
	public int exitCode = -1;
	
	/**
	 * Command line to execute
	 */
	public String commandString;
	
	/**
	 * Translated output from system call.
	 */
	public String outputString;
	
	/**
	 * Translated error from a system call
	 */
	public String errorString;
	
	/**
	 * Flag to indicate whether we have completed the execute call.
	 */
	public boolean finished = false;
	
	/**
	 * Constructor. Creates a udl for reading from the system call.
	 */
	public LinuxExecute()
	{
		results = new Udl("Results");
		results.addAttribute("output", null);
		results.addAttribute("error", null);
		results.addAttribute("CommandLine", null);
		results.addAttribute("exitCode", null);
		results.addAttribute("finished", finished);
	}

	/**
	 * Executes the given parameters and waits for it to finish processing.
	 */
	public int process(String[] arg)
	{
		String[] cmd = null;
		finished = false;
		Process proc = null;
		try
		{
			cmd = arg;
			Runtime rt = Runtime.getRuntime();
			// Runtime.exec with an array passes each element as one argument with no shell
			// parsing.
			proc = rt.exec(cmd);
			// spawn threads to keep the buffers empty so they don't block
			error = new MyStreamHandler(proc.getErrorStream(), "error");
			output = new MyStreamHandler(proc.getInputStream(), "output");

			// Both streams are drained on their own threads because a child that fills a pipe
			// buffer blocks, and waitFor would then never return.
			ZenraTorThread tError = new ZenraTorThread(error,"LinuxExecute:ErrorStream");
			tError.start();
			ZenraTorThread tOutput = new ZenraTorThread(output,"LinuxExecute:OutputStream");
			tOutput.start();
			// Joining before waitFor makes sure all output is captured before the results are
			// read.
			tError.join();
			tOutput.join();
			exitCode = proc.waitFor();
			rt.gc();
			finished = true;
		}
		catch(IOException e)
		{
			errorData = e;
			// -2 marks a failed start or I/O error and -3 an interrupted wait, both apart from the
			// initial -1.
			exitCode = -2;
		}
		catch(InterruptedException e)
		{
			errorData = e;
			exitCode = -3;
		}
		finally
		{
			// The process is destroyed even after a normal exit, and also when exec or a wait
			// fails.
			if(proc != null)
			{
				proc.destroy();
			}
		}
		if(output != null)
		{
			if(output.data != null)
			{
				outputString = output.data.getDataAsString();
				results.addAttribute("output", outputString.getBytes());
			}
			// This checks output, not error, for null; both are set together in process, so error
			// is non-null whenever output is.
			if(output != null && error.data != null)
			{
				errorString = error.data.getDataAsString();
				results.addAttribute("error", errorString.getBytes());
			}
		}
		if(cmd != null)
		{
			// Only the first two command elements are recorded; an empty array would throw here.
			commandString = cmd.length > 1 ? cmd[0] + " " + cmd[1] : cmd[0];
			results.addAttribute("CommandLine", commandString.getBytes());
		}
		results.addAttribute("exitCode", exitCode);
		results.addAttribute("finished", finished);

		return exitCode;
	}

	/**
	 * If there is an error return the error
	 * @return the error 
	 */
	public Object getError()
	{
		return errorData;
	}

	/**
	 * Inner class for handling STD error
	 * and STD output from a system execution call
	 */
	class MyStreamHandler implements Runnable
	{
		InputStream is = null;
		String desc = null;
		public Udl data = null;

		/**
		 * Creates a udl for storing the inputstream
		 * @param i
		 * @param idesc
		 */
		protected MyStreamHandler(InputStream i, String idesc)
		{
			is = i;
			desc = idesc;
			data = new Udl(idesc);
		}

		/**
		 * Loops through the input stream grabbing
		 * lines as it goes
		 */
		public void run()
		{
			String totalData = "";
			try
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while((line = br.readLine()) != null)
				{
					// Line endings become "\n" whatever the platform, and a read error keeps what
					// was read so far.
					totalData += line + "\n";
				}

			}
			catch(IOException ioe)
			{
			}
			data.setData(totalData.getBytes());
		}
	}

}
