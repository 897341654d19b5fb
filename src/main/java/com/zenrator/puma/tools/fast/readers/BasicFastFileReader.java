package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.SimpleLogFile;

/**
 * A FAST reader type.  A BasicFastFileReader reads its log
 * through SimpleLogFile instances.
 * <p>
 * 
 */
public class BasicFastFileReader extends FastFileReader
{

	/*-------------------------------------------------------------------*\
	|*				Private Constants				*|
	\*-------------------------------------------------------------------*/
	
	// Shared factory for simple log files
	private static final LogFileFactory _factory =
		new SimpleLogFile().getFactory();

	/*-------------------------------------------------------------------*\
	|*			Constructors					*|
	\*-------------------------------------------------------------------*/

  /**
   * Creates a new, uninitialized <code>BasicFastFileReader</code>.
   */
  public BasicFastFileReader() 
    {
      // The factory is built once from a throwaway SimpleLogFile and shared by all instances.
      super(_factory);
    } // constructor

} // class BasicFastFileReader
