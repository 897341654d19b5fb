package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.tools.fast.reformatters.ControllerSinglePass;
import com.zenrator.puma.tools.fast.reformatters.Reformatter;
import com.zenrator.puma.tools.fast.reformatters.ReformatterController;
import com.zenrator.puma.tools.fast.sourcelocators.SourceLocator;
import com.zenrator.puma.util.BufferedLogFile;
import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.Log;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.udl.Udl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reader that reads a log file line by line and passes each line through an optional
 * chain of reformatters. An optional source locator is consulted after each line.
 */
public class StrategyReader extends AbstractFastReader {
    
    /**
     * Config key naming the source locator that this Reader uses
     */
    public static final   String    CONFIG_sourceLocator    = "sourceLocator";
    
    /**
     * Config key listing the reformatters that this Reader uses
     */
    public static final   String    CONFIG_reformatter      = "reformatter";
    
    /**
     * Config key naming the log file that this Reader uses
     */
    public static final   String    CONFIG_logFile          = "logFile";


    /**
     * internal variables
     */
    protected  SourceLocator            _sourceLocator;
    protected  LogFileFactory           _logFileFactory = null;
    protected  LogFile                  _logFile = null;
    protected  ReformatterController    _reformatterController = null;

    private    Udl                      _udlReformatter = null;
    
    /**
     * Handle raw data if needed.
     */
    protected DataHandler _rawDataHandler;
    
    
    /**
     * Construct an uninitialized object
     */
    public StrategyReader() {
        // Starts as the no-op handler so dispose and postShutdown can call stopReading before any
        // config update arrives.
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }

    /**
     * Construct an object using the specified log file factory
     * 
     * @param logFileFactory specified factory to use when generating log files
     */
    public StrategyReader(LogFileFactory logFileFactory) {
        this._logFileFactory = logFileFactory;
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }

    @Override
    protected boolean setConfigWhileRunning() {
        return true;
    }
    
    @Override
    protected void configUpdated(PropertyMap config)
            throws IllegalArgumentException {
        super.configUpdated(config);
        
        if(_sourceLocator != null)
            _sourceLocator.configUpdated(config);
        
        if(_reformatterController != null)
            _reformatterController.configUpdated(config);
        
        // Replaced on every config update; if the fast center returns null here, later
        // startReading/stopReading calls would fail.
        _rawDataHandler = fastcenter.getDataHandler(config);
    }

    
    /**
     * Get the module path for this reader
     * 
     * Needed for logging functionality
     * 
     * @return modulePath
     */
    private String getModule() {
        return "StrategyReader";
    }

    /* (non-Javadoc)
     * @see com.zenrator.puma.tools.fast.readers.AbstractFastReader#getPosition(java.util.Map)
     */
    @Override
    protected void getPosition(Map destination) {
        if(_logFile != null) {
            destination.put("logStartPoint", _logFile.getPosition());
        }
    }

    /* (non-Javadoc)
     * @see com.zenrator.puma.tools.fast.readers.AbstractFastReader#initializeTask()
     */
	protected void initializeTask()
    {
        Udl udlConfig = this.getConfiguration();
        
        /*
         * Extract relevant configuration elements from the udl
         */
   		String logfile = this._config.getProperty( CONFIG_logFile );
   		// The file name read above is not passed to the factory; the factory builds the log file
   		// from the whole udl config.
   		_logFile = getLogFileFromFactory( logfile, udlConfig );
		
   		try {
			 // Failures to start the raw data handler are only logged, so reading continues
			 // without raw data handling.
			 this._rawDataHandler.startReading(this._logFile);
		} catch (IOException ioe){
			  Log.exception(this.getModule(), ioe );
		} catch (IllegalArgumentException iae) {
			  Log.exception(this.getModule(), iae );
		}
		
		//create the source locator
		String sourceLocator = this._config.getProperty( CONFIG_sourceLocator );
        if(sourceLocator != null) {
            // The factory method shown here always returns null, so no source locator is built
            // unless a subclass overrides it.
            _sourceLocator = this.getSourceLocatorFromFactory(sourceLocator, this._config);
        }
        
        //Builds the reformatters based on what is provided in the udlConfig
        Udl udlReformatter = udlConfig.getAttribute(CONFIG_reformatter);
        
        if(udlReformatter != null) {
            String r = udlReformatter.getDataAsString();
        
            //tokenize the string in the udl using the comma delimiter to get the individual line formatter names
            Vector reformatter = new Vector();
            // Empty tokens are skipped, so "a,,b" yields two names; spaces are kept as part of the
            // name.
            StringTokenizer tok = new StringTokenizer(r, ",");
            while (tok.hasMoreTokens()) {
                reformatter.add(tok.nextToken());
            }
            _reformatterController = getReformatterController(reformatter, this._config);
        }
    }

    /**
     * This implementation uses the Template method to process the tool data. Subtasks are defined in
     * 1) fetching 2) reformatting and 3) logfile source detection.
     * 
     * <p>Subclasses are expected to override each subtask in order to process data specific to their 
     * Readers.
     * 
     * @see com.zenrator.puma.tools.fast.readers.AbstractFastReader#processTask()
     */
    protected boolean processTask() throws Exception {
        String toolData = null;
        // A null log file (factory failure) skips the loop entirely and the task still reports
        // success.
        while(_logFile != null) {
            toolData = fetchToolData();
            
            reformatAndProcessToolData(toolData);

            // Runs after processing so a source change takes effect before the finished check
            // below.
            checkForLogFileRotation();
            
            // Re-checked because checkForLogFileRotation may have replaced or cleared the log
            // file.
            if(_logFile == null
               ||
               _logFile.isFinishedReading()
            )
                break;
        }

        return true;
    }

    
    /*(non-Javadoc)
     * @see com.zenrator.puma.tools.fast.readers.AbstractFastReader#dispose()
     */
    @Override
    public void dispose() {
        
        super.dispose();
        
        // Free up the logfile reference
        _logFile = null;
        _rawDataHandler.stopReading();
    }

    /* (non-Javadoc)
     * @see com.zenrator.puma.tools.fast.readers.AbstractFastReader#postShutdown()
     */
    @Override
    protected void postShutdown() throws Exception {
        
        // Free up the logfile reference
        _logFile = null;
        _rawDataHandler.stopReading();
    }

    protected String fetchToolData() throws Exception
    {
        // A null line is passed on, and reformatAndProcessToolData ignores it.
        String toolData = this._logFile.readLine();
        if(toolData != null) {
            toolData = toolData.trim();
        }
        
        return toolData;
    }
    
    protected void reformatAndProcessToolData(String toolData)
    {
        if(toolData == null)
            return;
        
        boolean useController = this._reformatterController != null;

        // Loops for as long as the controller reports a positive state, so one input line can
        // yield several output lines.
        for(; useController; ) {
            String reformattedLine = _reformatterController.process(toolData);
            
            //process the reformatted line
            if(reformattedLine != null && reformattedLine.length() > 0)
                this.processToolData( reformattedLine.toString() );
            
            // keep going while the controller reports it is still processing
            int state = _reformatterController.state();
            // A state of zero or below ends the loop; only positive states ask for another pass.
            if(state < 1)
                break;
        }
        
        // Without a controller the trimmed line is processed unchanged.
        if(!useController) {
            this.processToolData(toolData);
        }
    }
    
    /**
     * Check to see if the source detector indicates a desired change in the source of data.
     */
    protected void checkForLogFileRotation()
    {
        boolean useSourceLocator = this._sourceLocator != null;
        // Keeps calling process while the locator reports a positive state.
        for(; useSourceLocator; ) {
            this._sourceLocator.process();
            
            int state = _sourceLocator.state();
            if(state < 1)
                break;
        }
    }
    
    protected LogFile getLogFileFromFactory(String logFileName, Udl udlConfig) {
        // Use the default factory if one has not been provided.
        if (this._logFileFactory == null) {
            // Stored on the field, so the default factory stays in place for later calls too.
            this._logFileFactory = BufferedLogFile.FACTORY;
        }
        LogFile logFile = null;
        try {
            logFile = this._logFileFactory.getInstance(this.fastcenter, udlConfig);
        }
        catch (Exception e) {
            handleException(e);
            // On failure the reader is stopped and null is returned, which ends processTask at
            // once.
            stopReading(true);
        }
        return logFile;
    }
    
    protected ReformatterController getReformatterController(List reformatterNames, PropertyMap config)
    {
        if(reformatterNames == null || reformatterNames.size() == 0)
            return null;
        
        // Reformatters are added in the listed order; names that fail to load are skipped.
        ControllerSinglePass controller = new ControllerSinglePass();
        
        int size = reformatterNames.size();
        for(int i=0; i<size; i++) {
            Reformatter reformatter = getReformatterFromFactory( (String)reformatterNames.get(i), config );
            
            if(reformatter != null) {
                reformatter.setFastCenter(fastcenter);
                controller.addReformatter(reformatter);
            }
        }
        
        // Called once after all reformatters are added, even if none loaded.
        controller.compileReformatters();
        
        return controller;
    }
    
    
    protected Reformatter getReformatterFromFactory(String reformatterName, PropertyMap config){
        Class c = null;
        
        try{
            // Names are relative to the reformatters package, e.g. "Foo" loads
            // com.zenrator.puma.tools.fast.reformatters.Foo.
            c= Class.forName("com.zenrator.puma.tools.fast.reformatters." + reformatterName);
        }catch (ClassNotFoundException cnfe){
            Log.error( getModule(), "ClassNotFoundExcpetion trying to instantiate class: " + reformatterName +": "  + cnfe.getMessage() );
        }
        
        if(c == null) {
            return null;
        }
        
        try  {
            Object[] args = {config};
            // Each reformatter must have a public constructor taking a single PropertyMap.
            Constructor cons = c.getConstructor(new Class[]{PropertyMap.class});
            return (Reformatter) cons.newInstance(args);
            
        } catch (Exception e) {
            Log.error( getModule(), "Exception trying to instantiate class: " + reformatterName +": "  + e.getMessage() );
            e.printStackTrace();
            return null;
        }
    }
    
    protected SourceLocator getSourceLocatorFromFactory(String sourceLocatorName, PropertyMap config) {
        return null;
        
    }
    
}
