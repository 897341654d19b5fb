/*
 * Read/write contract for an action message that can be stored as Udl, plus the Udl tag and
 * attribute names used for it.
 */
package com.zenrator.core.actions;

import com.zenrator.util.udl.StorableUdl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface ActionMessageInterface extends StorableUdl {

    public String getActionName();

    public String getOperation();
    
    public String getRuleName();

    public void setActionName(String name);
    
    public void setOperation(String operation);
    
    public void setRuleName(String roleName);
    
    public Vector<String> getUniqueIDs();

    public void setUniqueIDs(Vector<String> uniqueIDs);
    
    public void addParameters(List params);
    
    public void addParameter(ActionMessageParamInterface param);
    
    public Object getExtendedAttribute(String name);

    public List getParameters();

    public Map getExtendedAttributes();

    /**
     * Constant names for the Udl form of an action; the public attribute keys are the same strings
     * ActionMessage.toUdl writes.
     */
    public static class UDLSPEC {
        public static final String TAG = "Action";

        public static final String ATTR_NAME = "name";

        public static final String ATTR_OPERATION = "operation";

        public static final String ATTR_RULE = "ruleName";

        private static final String ATTR_PRI = "";

        private static final String ATTR_DISPLAY = "";

        public static final String ATTR_UNIQUE_IDS = "uniqueIDs";
        
        /**
         * The static block sorts this array in place at class load, so code reading it sees name,
         * operation, ruleName, uniqueIDs rather than the declared order.
         */
        public static final String[] ATTRIBUTES = { ATTR_OPERATION, ATTR_NAME, ATTR_RULE, ATTR_UNIQUE_IDS };

        static {
            Arrays.sort( ATTRIBUTES );
        }
    }
}
