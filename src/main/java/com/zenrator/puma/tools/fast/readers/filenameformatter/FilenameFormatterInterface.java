package com.zenrator.puma.tools.fast.readers.filenameformatter;

/**
 * <p>This interface will specify the method needed to identify a filename in a specific
 * format.  The identifiable characteristics will be defined by the implementation, but 
 * ideally these will be different from other implementations.</p>
 * <p>This behavior specified here will be highly encouraged to be overriden.</p>
 *
 */
public interface FilenameFormatterInterface {
    /**
     * <p>Get a filename which has the right now filename format.</p>
     * 
     * @return String the correctly formatted filename for right now
     */
    public String getNowFilename();
    
    /**
     * <p>Create a filename that doesn't exist using the format in the filter.  This is different 
     * from getNowFilename() in that getNowFilename uses a premise of the filter being invoked at 
     * regular intervals.</p>
     * 
     * @return String the created filename
     */
    public String createNewFilename();
    
    /**
     * <p>Get a filename which is the <b>next</b> according to the filename format
     * specified by the implementation of this interface.</p>
     * 
     * @param base the base filename
     * @return String the next filename in line after the base.
     */
    public String getNextFilename(String base);
    
    /**
     * Compare to see if base filename comes before test filename
     * 
     * @param base the base filename
     * @param test the test filename
     * @return 1 if base < test, 0 if not, and -1 if test or base
     * formats are wrong
     */
    public int isBeforeFilename(String base, String test);
    
    /**
     * <p>Get a filename which shows how this type of filename formats
     * the output.</p>
     * 
     * @return String the filename format for this filename formatter
     */
    public String getFilenameFormat();
    
    /**
     * <p>Test if the input filename matches the format for this type of filename.</p>
     * 
     * @param testFilename a filename to be tested to check if it matches the format
     * @return boolean true if the test filename matches the format, false if not.
     */
    public boolean isFilenameFormat(String testFilename);
}
