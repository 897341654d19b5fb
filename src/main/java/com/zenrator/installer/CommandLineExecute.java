package com.zenrator.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*  Description    : CommandLineExecute class will execute the command given
					 by the argument and the exit code of that command
					 will be stored in exitCode variable.
					 Output and error are two properties of this class which will
					 have the outputString and errorString respectively
**/

public class CommandLineExecute
{
	/**
	 * Stream readers started for each process; both streams must be drained or a child with large
	 * output can block.
	 */
	private MyStreamHandler output;
	private MyStreamHandler error;
	public int exitCode;
	public String commandString;
	public boolean finished;
	public String errorString;
	public String outputString;
	public int exceptionError;

	/**
	 * Runs the argument through cmd.exe /C wrapped in quotes; joins both reader threads before
	 * waitFor, so outputString and errorString are complete when it returns.
	 */
	public CommandLineExecute(String arg)
	{
		 exceptionError = 0;
		 String[] cmd = new String[3];
		 finished = false;
		 Process proc = null;

		 try
		 {
			 cmd[0] = "cmd.exe";
			 cmd[1] = "/C";
			 // Quotes are added around the whole argument, so an argument containing its own
			 // quotes is nested inside these.
			 cmd[2] = "\"" + arg + "\"";

			 Runtime rt = Runtime.getRuntime();
			 proc = rt.exec(cmd);

			 error = new MyStreamHandler(proc.getErrorStream(), "error");
			 output = new MyStreamHandler(proc.getInputStream(), "output");
			 error.start();
			 output.start();
			 error.join();
			 output.join();
			 exitCode = proc.waitFor();
			 rt.gc();
			 finished = true;
		}
		catch (IOException e)
		{
			System.out.print("IOException in CommandLineExecute!!\n");
			exceptionError = 1;
		}
		catch (InterruptedException e)
		{
			System.out.print("InterruptedException in CommandLineExecute!!\n");
			exceptionError = 1;
		}
		finally
		{
			if (proc != null)
			{
				// The process is destroyed even after a normal exit; this also runs when exec
				// failed, in which case proc is null and is skipped.
				proc.destroy();
			}
		}
		if (output != null)
		{
			outputString = output.data.toString();
		}
		if (error != null)
		{
			errorString = error.data.toString();
		}
		this.commandString = cmd[0] + " " + cmd[1] + " " + cmd[2];
	}

	/**
	 * Runs the string directly without a shell wrapper; joins both reader threads before waitFor,
	 * so output and error are complete when it returns.
	 */
	public CommandLineExecute(String cmd, boolean temp)
	{
		finished = false;
		try
		{
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmd);

			// any error message?
			error = new MyStreamHandler(proc.getErrorStream(), "error");

			// any output?
			output = new MyStreamHandler(proc.getInputStream(), "output");

			// kick them off
			error.start();
			output.start();
			error.join();
			output.join();

			// any error???
			exitCode = proc.waitFor();
			rt.gc();
			finished = true;
		}
		catch (IOException e)
		{
			System.out.print("IOException in CommandLineExecute - no -!!\n");
			exceptionError = 1;
		}
		catch (InterruptedException e)
		{
			System.out.print("InterruptedException in CommandLineExecute!!\n");
			exceptionError = 1;
		}
		catch (Exception e)
		{
			System.out.print("General Exception in CommandLineExecute!!\n");
			exceptionError = 1;
		}
		// Null when exec threw, so callers must handle null outputString and errorString.
		if (output != null)
		{
			outputString = output.data;
		}
		if (error != null)
		{
			errorString = error.data;
		}
		commandString = cmd;
	}

	/**
	 * Reads one stream line by line into data; line endings are normalised to "\n" and data stays
	 * empty until run finishes.
	 */
	class MyStreamHandler extends Thread
	{
		InputStream is = null;
		String desc = null;
		public String data = null;
		protected MyStreamHandler(InputStream i, String idesc)
		{
			is = i;
			desc = idesc;
			data = new String();
		}

		public void run()
		{
			String totalData = new String();
			try
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null)
				{
					totalData = totalData + line + "\n";
				}
			}
			catch (IOException ioe)
			{
				System.out.print("IOException in CommandLineExecute.run!!\n");
				// Sets the enclosing instance's flag, so a read failure in either stream marks the
				// whole command as failed.
				exceptionError = 1;
			}
			catch (Exception e)
			{
				System.out.print("General Exception in CommandLineExecute, " + "MyStreamHandler!!\n");
				exceptionError = 1;
			}
			data = totalData;
		}
	}


}
