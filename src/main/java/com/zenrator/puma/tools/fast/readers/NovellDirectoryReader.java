/*
 * Reads log files whose names are a base name from the parent's filename formatter with a
 * two-character Novell portion placed just before the postfix, and moves to the next file as names
 * roll over. A formatter type that starts with "Novell: " turns this mode on; otherwise the name
 * methods delegate to DirectoryReader and run hands its loop to the parent's. In Novell mode run
 * reads the current file, sleeps, then asks incNewFilenameIfNeeded for a candidate name and
 * switches only once that file exists. The candidate logic keeps state across calls in the checked
 * flag, the previous Novell portion, the previous base name and the last try.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.puma.tools.fast.readers.filenameformatter.NovellAlphabeticFilenameFormatter;
import com.zenrator.util.Log;

import java.io.File;
import java.io.IOException;

/** Directory reader for log file names that carry an extra two character Novell portion
 * before the file name postfix.
 */
public class NovellDirectoryReader extends DirectoryReader {

    public static final String MODULE = "NovellDirectoryReader";
	private static final String NOVELL_FORMATTER_TYPE = "Novell: ";
	/**
	 * Set only by getFilenameFormatterType; every override checks it to choose the Novell path or
	 * the parent's behaviour.
	 */
	private boolean _usesNovellType = false;
	private FilenameFormatterInterface _novellFormatter = null;
	/**
	 * True after one call has rolled only the Novell portion of a name whose base is before now;
	 * the next call with the same portion then advances the base name instead.
	 */
	private boolean _alreadyCheckedForNovellFile = false;
	private String _previousNovellportion = "";
	private String _prevModCurrFilename = "";
	/**
	 * Name used to step the base name forward repeatedly when the same base keeps coming back;
	 * null means start again from the current name.
	 */
	private String _lastTry = null;
	
	@Override
	protected FilenameFormatterInterfaceFactory.FormatType getFilenameFormatterType(String filenameFormatterType) {
		FilenameFormatterInterfaceFactory.FormatType retVal = null;
		
		// The prefix is stripped before delegating, so "Novell: X" gives the parent "X" and also
		// creates the formatter for the two-character portion.
		if (filenameFormatterType.startsWith(NOVELL_FORMATTER_TYPE)) {
			_usesNovellType = true;
			_novellFormatter = new NovellAlphabeticFilenameFormatter();
			retVal = super.getFilenameFormatterType(filenameFormatterType.substring(NOVELL_FORMATTER_TYPE.length()));
		}
		else {
			retVal = super.getFilenameFormatterType(filenameFormatterType);
		}
		return retVal;
	}

	@Override
	protected String initNewFilename(File file) {
		String returnFilename = null;
		
		if (!_usesNovellType) {
			returnFilename = super.initNewFilename(file);
		}
		else {
	        String unmoddedNewFileName = null;
	        IFastCenter fc = fastcenter;

	        // A directory means no file was named, so a fresh name is built and stored with
	        // EOF_LOGPOSITION as its start point.
	        if (file.isDirectory()) {
		        //create the new name
			    unmoddedNewFileName = _fnFormatter.createNewFilename();
				// The base formatter's name has no Novell portion, so one from the Novell
				// formatter is inserted before the postfix.
				returnFilename = modifyUnmoddedNewFilename(unmoddedNewFileName);
				
				if (null == returnFilename) {
					fc.postError(getModule(), "Failed to create new file name", null, true);
				}
				else if (!storeLogLocationToConfig(getDirectoryPath(file) + returnFilename, EOF_LOGPOSITION)) {
					fc.postError(getModule(), "Failed to store new file to config", null, true);			        
					returnFilename = null;
				}
			} else if (isValidFile(file)) {
				returnFilename = file.getName();
				
				// An existing file must pass both formats: its two-character portion and its name
				// with that portion removed.
				if (!isFilenameFormat(returnFilename)) {
					fc.postError(getModule(), "File name '" + returnFilename + "' is of wrong format. Expected file format: " +  _fnFormatter.getFilenameFormat() + "  with novell format: " + _novellFormatter.getFilenameFormat(), null, true);
					returnFilename = null;
				}
			} 
			else {
				fc.postError(getModule(), "File path '" + file.getAbsoluteFile() + "' does not exsits. Expected file format: " +  _fnFormatter.getFilenameFormat() + "  with novell format: " + _novellFormatter.getFilenameFormat(), null, true);
				returnFilename = null;
			}
			
			// A null name clears _isAlive, which skips the rest of run's setup and its read loop.
			if (null == returnFilename) {
				_isAlive = false;
			}
		}
		
		return returnFilename;
	}

	
	
	@Override
	protected String incNewFilenameIfNeeded(String currFilename) {
		String retVal = null;
		
		if(!_usesNovellType) {
			retVal = super.incNewFilenameIfNeeded(currFilename);
		}
		else {
			// Removes the two characters before the postfix: with postfix ".log", "abcXY.log"
			// gives "abc.log", which is the form the base formatter compares.
			String modedCurrFilename = currFilename.substring(0, currFilename.length() - _filenamePostfix.length() - 2) + _filenamePostfix;
			String nowFilename = _fnFormatter.getNowFilename();
			
			switch (_fnFormatter.isBeforeFilename(modedCurrFilename, nowFilename)) {
				case ERROR_CODE: // cannot compare
					_alreadyCheckedForNovellFile = false;
					fastcenter.postError(getModule(), "Invalid test.  Cannot determine if " + currFilename + " or " + modedCurrFilename + " is before " + nowFilename, null, true);
					break;
					
				case SUCCESS_CODE: // current file is before now
					String currentNovellPortion = getNovellPortion(currFilename);
					// Second call for the same Novell portion: rolling that portion did not move
					// the reader to a new file, so the base name is advanced instead.
					if (_alreadyCheckedForNovellFile && currentNovellPortion.equals(_previousNovellportion)) {
						// The same base name seen twice in a row means the last base increment was
						// not taken either, so stepping continues from _lastTry while it is still
						// before now.
						if (modedCurrFilename.equals(_prevModCurrFilename)) {
							if (_lastTry == null) {
								_lastTry = currFilename;
							}
							String testModedCurrFilename = _lastTry.substring(0, _lastTry.length() - _filenamePostfix.length() - 2) + _filenamePostfix;
					
							if (_fnFormatter.isBeforeFilename(testModedCurrFilename, nowFilename) == 1) {
								_lastTry = incrementNewFile(testModedCurrFilename);
								retVal = _lastTry;
								break;
							}
							else {
								_lastTry = null;
							}
						}
						
						// Remembering this base name lets the next call detect a repeat; clearing
						// the flag makes the following call roll the Novell portion first again.
						_prevModCurrFilename = modedCurrFilename;
						_alreadyCheckedForNovellFile = false;
						retVal = incrementNewFile(modedCurrFilename);
					}
					else {
						// First attempt for this base name rolls only the Novell portion and
						// records it for comparison on the next call.
						_alreadyCheckedForNovellFile = true;
						_previousNovellportion = currentNovellPortion;
						retVal = rollNovellfile(currFilename);
					}
					break;
					
				default:
					// Base name not before now (same period or later): only the Novell portion
					// rolls.
					_alreadyCheckedForNovellFile = false;
					retVal = rollNovellfile(currFilename);
					break;
			}
		}
		
		return retVal;
	}

	/**
	 * Returns null when the current name's two-character portion is not in the Novell format,
	 * which ends the run loop.
	 */
	private String rollNovellfile(String currFilename) {
		String retVal = null;
		if (_novellFormatter.isFilenameFormat(getNovellPortion(currFilename))) {
			retVal = incrementNovellFormat(currFilename);
		}
		
		return retVal;
	}
	
	
	@Override
	protected String incrementNewFile(String newFilename) {
		String retVal = null;
		
		if(!_usesNovellType) {
			retVal = super.incrementNewFile(newFilename);
		}
		else {
			// Callers pass names with the Novell portion already removed; the parent increments
			// the base name and a fresh Novell portion is then inserted.
			String unmoddedNewFilename = super.incrementNewFile(newFilename);
			retVal = modifyUnmoddedNewFilename(unmoddedNewFilename);
		}
		
		return retVal;
	}

	
	private String modifyUnmoddedNewFilename(String unmoddedNewFilename) {
		String retVal = null;
		// A null name from the parent passes through as null.
		if (unmoddedNewFilename != null) {
			retVal = unmoddedNewFilename.substring(0, unmoddedNewFilename.length() - _filenamePostfix.length()) + _novellFormatter.createNewFilename() + _filenamePostfix;
		}
		return retVal;
	}
	
	
	private String incrementNovellFormat(String currFilename) {
		// file format won't change at this point
		String firstPart = currFilename.substring(0, currFilename.length() - _filenamePostfix.length() - 2);
		String novellPortion = getNovellPortion(currFilename, firstPart.length());
		String newCurrFilename = firstPart;
		
		// The base part is kept and only the two characters are replaced, e.g. "abcXY.log" becomes
		// "abc" plus the formatter's next value after "XY" plus ".log".
		newCurrFilename += _novellFormatter.getNextFilename(novellPortion);
		newCurrFilename += _filenamePostfix;
		return newCurrFilename;
	}
	
	
	private String getNovellPortion(String currFilename) {
		String firstPart = currFilename.substring(0, currFilename.length() - _filenamePostfix.length() - 2);
		return getNovellPortion(currFilename, firstPart.length());
	}
	
	
	/**
	 * Takes exactly two characters, so the name must be at least the postfix length plus two long
	 * or substring throws.
	 */
	private String getNovellPortion(String currFilename, int startLocation) {
		return currFilename.substring(startLocation, startLocation + 2);
	}
	
	
	private boolean isFilenameFormat(String filename) {
		boolean retVal = false;
		// The name is valid only if its Novell portion passes the Novell formatter and the
		// remaining base name passes the base formatter.
		String novellPortion = getNovellPortion(filename);
		
		if (_novellFormatter.isFilenameFormat(novellPortion)) {
			String baseFilename = filename.substring(0, filename.length() - _filenamePostfix.length() - 2) + _filenamePostfix;
			if (_fnFormatter.isFilenameFormat(baseFilename)) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	
    /**
     * Keep checking the existence of the file. If file does not exist, keep waiting until it exists or until stope called.
     * 
     * <p>Read the file when it is available.</p>
     * 
     */
    @Override
    public void run() {
        try {
            _running = true;
            _isAlive = true;

            IFastCenter fc = fastcenter;
            File file = null;
            String fileDirectory = null;
            String filename = null;
            String newFilename = null;
            String testFilename = null;
            
            // Each setup step runs only while the previous ones left _isAlive true.
            _isAlive = initFilenameProperties();
            if(_isAlive) {
                file = new File(_filePath);
                fileDirectory = getDirectoryPath(file);

                filename = initNewFilename(file);
                newFilename = filename;
            }

            if (_isAlive) {
                // The data handler starts on the configured log file before any lines are read,
                // and failures there are only logged.
                _logfile = getConfigLogFile();
                try {
                    _rawDataHandler.startReading(_logfile);
                } catch (IOException ioe) {
                    Log.exception( getModule(), ioe);
                    // keep going
                } catch (IllegalArgumentException iae) {
                    Log.exception( getModule(), iae);
                    // keep going
                }
            }            

            if (_isAlive) {
                file = new File(fileDirectory + filename);
            }
            
            
            
            // Without the Novell prefix the parent's run loop does the reading; the loop below is
            // used only in Novell mode.
            if (!_usesNovellType) {
            	super.run();
            }
            else {
	            // main while loop
	            while (_isAlive) {
	                // read until file ends
	                if (file.isFile()) {
	                    readAndPost();
	                }
	
	                // Sleeping before asking for a new name lets the writer add lines or create
	                // the next file between checks.
	                sleep();
	
	                // if should increase file number increment it
	                newFilename = incNewFilenameIfNeeded(filename);
	                
	                // this is needed because incNewFilenameIfNeeded returns a new filename.  If we want back where we started, we need to test.
	                if (testFilename == null) {
	                	testFilename = newFilename;
	                }
	
	                // A null candidate ends the loop; an equal name means the current file is
	                // still the one to follow.
	                if (null == newFilename) {
	                    _isAlive = false;
	                } 
	                else if (newFilename.equals(filename)) {
	                    // go through loop again
	                } 
	                else {
	                    String newFilePath = fileDirectory + newFilename;
	
	                    // only if the new log location is found
	                    if (doesFileExist(newFilePath)) {
	                        // The rest of the old file is read before the switch so its last lines
	                        // are not lost.
	                        if (file.isFile()) {
	                            // get final items off of file
	                            readAndPost();
	                        }
	
	                        // The new path becomes the configured location; if that fails the loop
	                        // stops instead of reading a file the config does not name.
	                        if (!setNewConfig(newFilePath)) {
	                            // problem ends this loop
	                            _isAlive = false;
	                        } else {
	                            filename = newFilename;
	                            file = new File(newFilePath);
	                        }
	                    }
	                }
	            }
	
	            // Cleanup runs only for the Novell loop, after it ends for any reason.
	            readerCleanup();
            }
        } finally {
            // Runs on every exit, including exceptions, so the center always learns the reader
            // stopped.
            _running = false;
            fastcenter.toolStopped(_readerName);
        }
    }
}
