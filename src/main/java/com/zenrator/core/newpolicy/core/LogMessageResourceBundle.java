/*
 * Supplies log and error message texts keyed by short identifiers through ListResourceBundle, so
 * callers fetch them with ResourceBundle.getString. ConsoleID, for example, loads a bundle and
 * looks up bad-console-id. Several texts end in a colon and a space because callers append a value
 * after them; ConsoleID appends the raw console id this way. Grouped keys cover thread restarts,
 * uninitialized components, configuration loading, tuples, thresholds, index bounds and
 * configuration element edits.
 */
package com.zenrator.core.newpolicy.core;

import java.util.ListResourceBundle;

public class LogMessageResourceBundle extends ListResourceBundle {

    /**
     * Each row is a key and its message text. getString throws MissingResourceException for a key
     * that is not here, so any key a caller looks up must be added to this table, spelled exactly
     * as the caller spells it.
     */
    static final Object[][] contents = {
        
        {"thread-death",  					"Thread RuntimeException, restarting thread"},
        {"thread-death-fail",  			"Thread RuntimeException, unable to restart thread " },        
        {"bad-console-id",  			"Malformed console id: "},
        
        {"workingmemoryaddinterface-non-initialized", "Working memory add input interface is not initialized"},
        {"scheduler-non-initialized", 				"Time scheduler is not initialized"},
        {"confighandlerinterface-non-initialized", 	"Configuration handler interface is not initialized"},
        {"actionrequest-queue-non-initialized", 		"Action Request queue is not initialized"},
        {"action-queue-non-initialized", 			"Action queue is not initialized"},
        {"state-field-non-initialized", 				"The state variable field has not been initialized."},
        {"state-variable-non-initialized", 			"The state variable has not been initialized."},
        {"ticket-queue-non-initialized", 			"The ticket queue has not been initialized."},
        {"statevar-not-exist", 						"The state variable does not exist. State variable name: "},
        
        {"config-load-info", 
         "Configuration could not load from disk. Creating a default configuration: "},
         
        {"config-db-load-info", 
         "Configuration not stored in flat file database." +
         " Reading configuration from from start file: "},
         
        {"conflict-res-thread", "Conflict Resolution suggestion dequeue thread"},
        {"broken-tuple", "A Tuple is broken and cannot be removed. Cleanup postponed until reuse of the tuple"},
        {"tuple-missing-attribute", "Could not locate the attribute value "},
        
        {"threshol-not-exist", 				"The threshold variable does not exist. Threshold name: "},
        {"addelement-index-oob", 			"addElement index out of bounds, Setting index to default index."},
        {"getelement-index-oob", 			"getElement index out of bounds. Setting index to default index."},
        {"unknown-data-type", 				"Unknown data input type"},
        {"missing-config-elem", 				"Reqested configuration element does not exist. Configuration element: "},
        
        {"set-name-error", 					"Cannot set name"},
        {"get-structure-error", 				"Cannot get configuration structure"},
        {"get-config-elem-error", 			"Cannot get configuration element"},
        {"add-config-elem-error", 			"Cannot add configuration element"},
        {"move-config-elem-error", 			"Cannot move configuration element"},
        {"remove-config-elem-error", 		"Cannot remove configuration element"}  
    };

 
    /**
     * ListResourceBundle calls this to build its lookup. It returns the shared static array
     * itself, so changing that array's rows changes the messages every instance reports.
     */
    public Object[][] getContents() {

        return contents;
    }



}
