package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.AccumulatorLogFile;
import com.zenrator.puma.util.LogFileFactory;

/**
 * A FAST reader type.
 * <p>
 * This is very simply a BufferedReader wrapper for AccumulatorLog files.
 * <p>
 * 
 */
public class AccumulatorBufferedReader extends BufferedReader
{

	/*-------------------------------------------------------------------*\
	|*				Private Constants				*|
	\*-------------------------------------------------------------------*/
	
	// Shared factory for accumulator log files
	private static final LogFileFactory _factory =
		AccumulatorLogFile.FACTORY;

	/*-------------------------------------------------------------------*\
	|*			Constructors					*|
	\*-------------------------------------------------------------------*/

  /**
   * Creates a new, uninitialized <code>AccumulatorBufferedReader</code>.
   */
  public AccumulatorBufferedReader() 
    {
      // Every instance shares the single accumulator log file factory.
      super(_factory);
    } // constructor

} // class AccumulatorBufferedReader
