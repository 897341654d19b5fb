package com.zenrator.core.treelayer;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.udl.Udl;

import java.util.Date;

/**
 * NonAgentNode represents entities in the tree which are not agents but are currently
 * providing an IP address.
 * @see ManagerNode,EntityNode
 */
public class NonAgentNode extends EntityNode implements CvsVersionInterface {
	/** UDL element name */
   public static final String ROOT_ELEMENT_NAME = "NonAgentNode";
   public static final String UNIQUE_ID_OF_REPORTING_AGENT     = "reportingAgent"; 
   public static final String INITIAL_DETECTION_TIME           = "initTime";
   public static final String MODULE = "NonAgentNode";
  /** version tag */
    public static final CvsInfo VERSION = new CvsInfo("$Id: $");
    private int _uniqueIdOfReportingAgent = 0;
    private Date _initialDetectionTime = null;
	
	  /**
     * Constructor, requiring an initial unique ID for the instance.
     * 
     * @param uniqueNodeId The unique ID for this node
     */
    public NonAgentNode(int uniqueNodeId) {
        super(uniqueNodeId);
       
    }


    /**
     * Method acts as a copy constructor to be able to create a class based on
     * the UDL information of the object.
     */
    public NonAgentNode(Udl udl) {
        super(udl);
        Udl temp = udl.getAttribute(UNIQUE_ID_OF_REPORTING_AGENT);
        // Missing attributes leave the defaults: reporting agent 0 and no detection time.
        if(temp != null)
             _uniqueIdOfReportingAgent = temp.getDataAsInt();
        temp = udl.getAttribute(INITIAL_DETECTION_TIME);
        if (temp != null)
            _initialDetectionTime = new Date(temp.getDataAsLong());
    }


    public NODE_TYPE getType() {
        return NODE_TYPE.NONAGENT;
    }
    
    /**
     *  Sets the internal unique id for agent that reported
     *  that it has discovered this non-agent.
     * @param uniqueIdOfReportingAgent ID
     */
    public void setReportingAgentUniqueId(int uniqueIdOfReportingAgent) {
        _uniqueIdOfReportingAgent = uniqueIdOfReportingAgent;
    }

    /**
     * Returns the unique ID of the Agent that reported this node
     * 
     * @return Unique ID of agent that told GC about this node
     */
    public int getReportingAgentUniqueId() {
        return _uniqueIdOfReportingAgent;
    }
    
     /**
      * Sets the time when the reporting agent reported
      * that it discovered this node.
      *@param initialDetectionTime time of first report
      */
    public void setInitialDetectionTime(Date initialDetectionTime) {
        _initialDetectionTime = initialDetectionTime;
    }
     
     /**
      * get the timestamp about when first reported.
      * @return time of first report
      */
     public Date getInitialDetectionTime() {
         return _initialDetectionTime;
     }


    /**
     * Method returns this node as an udl
     * @return this node as a udl
     */
    public  Udl toUdl() {
        Udl root = super.toUdl();

        root.setName(ROOT_ELEMENT_NAME);

        // The reporting agent ID is always written, including the default 0.
        root.addAttribute(UNIQUE_ID_OF_REPORTING_AGENT,
                          _uniqueIdOfReportingAgent);
        // The detection time attribute is written only when set, matching the constructor, which
        // leaves it null when absent.
        if (_initialDetectionTime != null)
            root.addAttribute(INITIAL_DETECTION_TIME,
                              _initialDetectionTime.getTime());
        return root;
    }
    
}
