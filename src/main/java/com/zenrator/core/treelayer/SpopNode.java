package com.zenrator.core.treelayer;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.udl.Udl;

import java.io.Serializable;

/**
 * Class provides a tree node object for the leafs of a tree.  It acts
 * as a instance node of the distribution hierarchy.
 *
 *
 * @see ManagerNode,EntityNode,Udl
 */
public class SpopNode extends EntityNode implements Serializable, CvsVersionInterface {
	public static final String ROOT_ELEMENT_NAME = "AgentNode";
	/** For backward-compatibility */
	public static final String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.treelayer.SpopNode";
	
	/** module name for logging */
   public static final String MODULE = "SpopNode";
  /** version tag */
    public static final CvsInfo VERSION = new CvsInfo("$Id: SpopNode.java 24546 2011-08-16 22:43:42Z asmith $");

    /**
     * Method provides a default constructor
     */  
    public SpopNode() {
        // ID 0 keeps this node out of a ManagerNode, whose add methods require IDs above zero.
        this(0);
    }


    /**
     * Method provides a one parameter constructor
     * @param uniqueNodeId unique ID of this SpopNode
     */
    public SpopNode(int uniqueNodeId) {
        super(uniqueNodeId);
    }

    
    /**
     * Method acts as a copy constructor to be able to create a class based on
     * the UDL information of the object.
     */
    public SpopNode(Udl udl) {
        super(udl);
    }


    public NODE_TYPE getType() {
        return NODE_TYPE.AGENT;
    }


    /**
     * Method returns the information represented in the tree object
     * in a UDL format with the root element of the UDL as the object 
     * name
     * @return the objects UDL representation
     */
    public  Udl toUdl() {
        Udl root = super.toUdl();

        // The element is renamed after the superclass fills it so ManagerNode recognises it when
        // rebuilding from UDL.
        root.setName(ROOT_ELEMENT_NAME);

        return root;
    }
}
