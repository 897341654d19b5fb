package com.zenrator.core.treelayer;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.udl.Udl;

/**
 * TempBufferNode supplies a spot in the tree structure as
 * a temporary placeholder for lazy tree rendering.
 */
public class TempBufferNode extends EntityNode implements CvsVersionInterface {
	/** UDL element name */
   public static final String ROOT_ELEMENT_NAME = "TempBufferNode";
   public static final String MODULE = "TempBufferNode";
  /** version tag */
    public static final CvsInfo VERSION = new CvsInfo("$Id: $");
	
	  /**
     * Constructor, requiring an initial unique ID for the instance.
     * 
     * @param uniqueNodeId The unique ID for this node.
     */
    public TempBufferNode(int uniqueNodeId) {
        super(uniqueNodeId);
       
    }

    public NODE_TYPE getType() {
        return NODE_TYPE.TEMP_BUFFER;
    }

    /**
     * There won't be a UDL
     */
    public  Udl toUdl() {
        
       // Callers that serialize a tree must skip this node, since it has no UDL form and returns
       // null.
       return null;
    }
    
}
