/*
 * Exits the JVM with the integer status given as the first argument, defaulting to 0 when the
 * argument is missing or does not parse.
 */
package com.zenrator.agent.update;

public class Exit
{
	public static void main( String ...args)
	{
		int code = 0;
		if (args != null && args.length >= 1)
		{
			try
			{
				code = Integer.parseInt(args[0]);
			}
			catch(Exception ex)
			{
			}
		}
		
		System.exit(code);
	}
}
