package com.zenrator.util;

import java.io.IOException;
import java.util.concurrent.Callable;

public class CallableProcess implements Callable<Process>
{
	private final ProcessBuilder _procSpec;
	
	private ProcessProxy _running = null;
	private boolean _done = false;
	
	/** @throws IOException if something went wrong spawning the process */
	public CallableProcess(String[] cmdarray) throws IOException
	{
		this(new ProcessBuilder(cmdarray));
	}
	
	/** @throws IOException if something went wrong spawning the process */
	public CallableProcess(ProcessBuilder procSpec) throws IOException
	{
		_procSpec = procSpec;
		// Merges stderr into stdout so only one stream needs draining.
		_procSpec.redirectErrorStream(true); //Redirect error stream
		// The process starts here, not in call().
		_running = new ProcessProxy(_procSpec.start());
	}
	
	@Override
	public Process call() throws Exception
	{
		ProcessProxy p = _running;
		
		// Returns null on a second call because _running is cleared after the first.
		if (p == null) return null; // already called
		
		// throws exception while it still runs:
		try { p.exitValue(); } catch (IllegalThreadStateException itse) {}
		
		try
		{
			// Drains output until fill() reports nothing more read.
			while (p.fill() != 0) 
			{
				// keep reading until nothing is left
			}
			_done = true;
			p.destroy(); // finish off
		}
		finally
		{
			_running = null; // allow to be garbage collected
			// Destroys the process if reading threw, so no child is left running.
			if (!_done) p.destroy(); // don't forget
		}
		
		return p;
	}
	
	/** The running instance until {@link #call()} has finished */
	public Process result() { return _running; }
	
	public void dispose() { if (_running != null) _running.destroy(); }
	
	public boolean isDone() { return _done; }
}
