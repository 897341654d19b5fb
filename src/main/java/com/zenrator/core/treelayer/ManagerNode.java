package com.zenrator.core.treelayer;

import com.zenrator.core.util.NetworkAddressUtilities;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class provides a tree model object for the root node of a tree.  It acts
 * as a holder node of the distribution hierarchy.  This hierarchy is divided
 * to levels or branches.  This class Serves as the root node of a tree
 * branch.
 *
 *
 * @see SpopNode,EntityNode,Udl
 */
public class ManagerNode extends EntityNode implements Serializable, CvsVersionInterface {
    /** For serialization */
    static final long serialVersionUID = 7921513109336521161L;
	/** module name for logging */
   public static final String MODULE = "ManagerNode";
    /** version tag */
    public static final CvsInfo VERSION =
        new CvsInfo("$Id: ManagerNode.java 24796 2011-10-14 18:15:23Z jdoe $");
    public static final String ROOT_ELEMENT_NAME = "ManagerNode";
	public static final String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.communications.ComModuleSpop";
	public static final String LEGACY_ROOT_ELEMENT_NAME_2 = "com.zenrator.puma.treelayer.ManagerNode";
	private int DEFAULT_CHILD_SIZE = 64; 

    /**
     * Map containing all active agent nodes in this tree
     */
    private final Map<Integer,SpopNode> _agents;

    /**
     * Map containing all non-agent nodes in this tree
     */
    private final Map<Integer,NonAgentNode> _nonAgentNodes;
    

   /**
     * Method provides a default constructor
     */
    public ManagerNode() {
        // A unique ID of 0 means agents and non-agents registered under this manager are never
        // stored, since the add methods accept only IDs above zero.
        this(0);
    }

    /**
     * Method provides a one parameter constructor
     * @param uniqueNodeId unique ID of this ManagerNode
     */
    public ManagerNode(int uniqueNodeId) {
        super(uniqueNodeId);
        // Both maps start with room for DEFAULT_CHILD_SIZE entries; the field is read here before
        // any subclass could change it.
        _agents = new HashMap<Integer,SpopNode>(DEFAULT_CHILD_SIZE);
        _nonAgentNodes = new HashMap<Integer,NonAgentNode>(DEFAULT_CHILD_SIZE);
        
    }


    /**
     * Method acts as a copy constructor to be able to create a class based on
     * the UDL information of the object.
     * @param udl Input Udl
     */
    public ManagerNode(Udl udl) {
        super(udl);
        String temp_name = "";
        String temp_ipaddress = "";
            try {
                // The configured name is resolved through DNS first; if resolution throws for any
                // reason, the ipAddress attribute stored in the UDL is used instead.
                temp_ipaddress = InetAddress.getByName(getName()).getHostAddress().toString();
            } catch(Exception ex)
            { temp_ipaddress = udl.getAttribute("ipAddress").getDataAsString(); }
            setIpAddress(temp_ipaddress);

        //get the udl elements and rebuild the tree
        Enumeration e = udl.getElements();
        // tighter bounds for preallocation
        if (e.hasMoreElements()) {
            // here we should have children to allocate
            _agents = new HashMap<Integer,SpopNode>(udl.elements().size()*2);
         } else { // nope, none.
             // With no child elements the UDL holds no agents, so the default capacity is used;
             // otherwise capacity is twice the element count, e.g. 30 elements gives 60.
             _agents = new HashMap<Integer,SpopNode>(DEFAULT_CHILD_SIZE);
         }
        // Non-agent children share the same element list but always get the default capacity, even
        // when the UDL carries many of them.
        _nonAgentNodes = new HashMap<Integer,NonAgentNode>(DEFAULT_CHILD_SIZE);
          while (e.hasMoreElements()) {
             Udl element = (Udl)e.nextElement();
             String name = element.getName();
            
            
            // map the legacy agent element name to the current one
            if(name.equals(SpopNode.LEGACY_ROOT_ELEMENT_NAME)) {
            	// Older UDL documents use the legacy agent element name; mapping it here lets both
            	// spellings build an SpopNode.
            	name = SpopNode.ROOT_ELEMENT_NAME;
            }
 
            if(name.equals(SpopNode.ROOT_ELEMENT_NAME)) {
             // The name attribute is only read when level-7 debug logging is on, so a missing name
             // attribute cannot fail the build otherwise.
             if (Log.test(this , 7)) {
             temp_name = element.getAttribute("name").getDataAsString();
            Log.debug(this , "Building AgentNode: " + temp_name );
                }
                try {
	           
                   SpopNode spop = new SpopNode(element);
                    addEntityNode(spop);
				} catch(RuntimeException ex) {
					Log.err(this,ex);
					// A bad child aborts construction of the whole manager after logging;
					// partially built trees are not returned.
					throw ex; // just toss it on up for handling
				}
            } //end if spopnode
            else if (element.getName().equals(NonAgentNode.ROOT_ELEMENT_NAME)) {
                if (Log.test(this , 7)) {
                    temp_name = element.getAttribute("name").getDataAsString();
                    Log.debug(this , "Building NonAgentNode: " + temp_name );
                }
                try {
                    NonAgentNode nan = new NonAgentNode(element);
                    addNonAgentNode(nan); 
                } catch(RuntimeException ex) {
                    Log.err(this,ex);
                    throw ex; // just toss it on up for handling
                }
            }
            else if(!element.getName().equals("EntityNodeExtensions")) {
            	// The EntityNodeExtensions element is skipped here.
	           Log.err(this, "Unknown element type when rebuilding ManagerNode from UDL");
	     	}
		}//end while
 
        
    }

    public final boolean isManager() {
        return true;
    }

    public NODE_TYPE getType() {
        return NODE_TYPE.MANAGER;
    }

    /**
     * Method adds the specified SpopNode object into this tree
     * @param entity SpopNode to add
     */
    private synchronized void addEntityNode(SpopNode entity) {
        // Null entities and IDs of zero or below are silently ignored; an agent with a duplicate
        // ID replaces the earlier one.
        if((null != entity) && (entity.getUniqueId() > 0)) {
            _agents.put(entity.getUniqueId(), entity);
        }
    }


    /**
     * Method removes the specified SpopNode object from this tree
     * @param entity SpopNode to remove
     */
    public synchronized void removeEntityNode(SpopNode entity) {
        // Removal is by unique ID only, so any stored agent with the same ID is removed even if it
        // is a different object.
        if((null != entity) && (entity.getUniqueId() > 0)) {
            _agents.remove(Integer.valueOf(entity.getUniqueId()));
        }
    }


     /**
     * Method adds the specified NonAgentNode object to this tree
     * @param entity NonAgentNode to add
     */
    private synchronized void addNonAgentNode(NonAgentNode entity) {
         if((null != entity) && (entity.getUniqueId() > 0)) {
            _nonAgentNodes.put(entity.getUniqueId(), entity);
         }
     }


    /**
     * Method removes the specified NonAgentNode object from this tree
     * @param entity NonAgentNode to remove
     */
    public synchronized void removeNonAgentNode(NonAgentNode entity) {
        if((null != entity) && (entity.getUniqueId() > 0)) {
            _nonAgentNodes.remove(Integer.valueOf(entity.getUniqueId()));
        }
    }

    
   /**
     * Method provides lookup of the SpopNode object from the tree based
     * on the specified unique ID
     * @param int uid; ID
     *  @return SpopNode
     */
    public synchronized SpopNode getAgentNode(int uid) {
        return _agents.get(uid);
    }
    

   /**
     * Method provides lookup of the NonAgentNode object from the tree based
     * on the specified unique ID.
     * @param int uid; ID
     * @return NonAgentNode
     */
    public synchronized NonAgentNode getNonAgentNode(int uid) {
        return _nonAgentNodes.get(uid);
    }
    
    
    public synchronized EntityNode getEntityNode(int uid) {
    	// Only agents are searched; a non-agent with this ID yields null.
    	return getAgentNode(uid);
    	
    }

	/**
	 * Method that returns a long which gives the time-from-epoch value for when
	 * this node last heard from the SPOP node specified.
	 * @param node The SpopNode for which last connected-to information is desired
	 * @return The time-from-epoch value for when the SpopNode specified last
	 * connected to the ManagerNode.  If the connection date is unknown, zero is
	 * returned.
	 */
	public long getLastConnectedForSpopNode(SpopNode node) {
		long returnValue = 0;		// The return value for this method
		Object obj = null;		// An object used to get the time value
		
		// Get the connection-date if known
		try {
			// A NullPointerException from the extension lookup, such as for a null node, is
			// treated as an unknown connection time and yields 0.
			obj = EntityNodeExtensions.getEntityExtension(node, "conn_activity_dt");
		} catch(NullPointerException exception) {
			// Unused
		}
		if(obj != null) {
			// Convert the object to a long, if possible
			try {
				// Any value other than a Long is logged and reported as 0 rather than failing the
				// lookup.
				returnValue = (long)((Long)obj);
			} catch(ClassCastException exception) {
				Log.warning(this, String.format("Object of type %s was returned for EntityExtension value %s on node %s, but it should have been of type java.lang.Long!",
						obj.getClass().getName(), "conn_activity_dt", node));
			}
		}
		
		return returnValue;
	}
	
	/**
	 * General getter for EntityNodes.  This method currently will only work for
	 * Agents.
	 *
	 * @param String id identifier for the EntityNode wanted
	 * @return EntityNode represented by the argument String
	 */
	public synchronized EntityNode getEntityNode(String id) {
		SpopNode retVal = null;
		
		// do an id lookup
		try {
			// A numeric string is tried as a unique ID first; a non-numeric one falls through to
			// the host and address match.
			retVal =  _agents.get(Integer.parseInt(id));
		} catch (NumberFormatException nfe) { /* squash */ }
		
		if (retVal == null) {
			// okay, now try getting it by hostname or IP address
			List<SpopNode> matchesList = new ArrayList<SpopNode>(1);
			Iterator<SpopNode> it = _agents.values().iterator();
			
			// get the simple host/ip component for the matching key
			String idKey = NetworkAddressUtilities.getSimpleHostOrIp(id);
			
			// quick n' dirty hostname & ip lookup here
			while (it.hasNext()) {
				SpopNode en = it.next();
				// Each agent matches if either its simplified name or its simplified IP address
				// equals the simplified key.
				String entityHostname = NetworkAddressUtilities.getSimpleHostOrIp(en.getName());
				if (idKey.equals(entityHostname)) {
					matchesList.add(en);
				} else {
					String entityIpAddress = NetworkAddressUtilities.getSimpleHostOrIp(en.getIpAddress());
					if (idKey.equals(entityIpAddress)) {
						matchesList.add(en);
					}
				}
			}	
			
			if (matchesList.size() == 1) {
				// super easy.  Just set it
				retVal = matchesList.get(0);
			} else if (matchesList.size() > 1) {
				// more than one match: keep the one that connected most recently
				retVal = matchesList.get(0);
				int totalMatches = matchesList.size();
				for (int index = 1; index < totalMatches; index++) {
					SpopNode possibleNewerConnection = matchesList.get(index);
					// The strict comparison keeps the earliest match on ties, so among nodes with
					// unknown (0) connection times the first in map iteration order wins.
					if (getLastConnectedForSpopNode(retVal) < getLastConnectedForSpopNode(possibleNewerConnection)) {
						// possibleNewerConnection connected recently, so go
						// ahead and keep that one
						retVal = possibleNewerConnection;
					}
				}
			}
		}
		
		return retVal;
	}

    public synchronized EntityNode installAgentNode(int uniqueId, String name,
                                                    String ipaddress,
                                                    X509Certificate certificate) {
        SpopNode en = null;

            // An ID of zero or below still builds and returns the node, but addEntityNode does not
            // store it.
            en = new SpopNode(uniqueId);
            en.setCertificate(certificate);
            en.setName(name);
            en.setIpAddress(ipaddress);
            addEntityNode(en);
        return en;
    }
    
    public synchronized EntityNode installNonAgentNode(NonAgentNode en) {
        addNonAgentNode(en);
        return en;
    }
    
    /**
     * Method returns subordinate nodes of this manager
     * @return List of subordinate nodes
     */
    public List<EntityNode> getSubordinates() {
        return getInstalledAgents();
    }
    
    /**
     * Method provides all installed agent objects of the tree.
     * @return List; installed agents
     */
    public List<EntityNode> getInstalledAgents() {
    	List<EntityNode> installedAgents;
        synchronized(this) {
        	// The copy is taken under the lock so callers can iterate it without holding the
        	// manager's monitor.
        	installedAgents = new Vector<EntityNode>(_agents.size());
            installedAgents.addAll(_agents.values());
        }

        return installedAgents;
    }

    /**
     * Method provides all nodes belonging to this tree
     * @return List of agents and non-agents
     */
    public List<EntityNode> getAllNodes() {
    	List<EntityNode> entities;
        synchronized(this) {
        	// Agents come first, then non-agents; order within each group follows HashMap
        	// iteration and is not stable.
        	entities = new Vector<EntityNode>(_agents.size() + _nonAgentNodes.size());
            entities.addAll(_agents.values());
            entities.addAll(_nonAgentNodes.values());
        }

        return entities;
    }

    public synchronized List<EntityNode> getNonAgentNodes() {
        List<EntityNode> nonAgentNodesList = new ArrayList<EntityNode>(_nonAgentNodes.size());
        nonAgentNodesList.addAll(_nonAgentNodes.values());
        return nonAgentNodesList;
    }
    
    
    /**
     * count all the nodes at once.
     */
     public synchronized int currentSize() {
         return _nonAgentNodes.size() + _agents.size();
     }

    /**
     * Method provides the total number of agent nodes installed in this tree
     * @return int, total of installed agents
     */
    public synchronized int getAgentNodeCount() {
        return _agents.size();
    }

       /**
     * Method provides the total number of non-agent nodes in this tree
     * @return int, total of non-agent nodes
     */
    public synchronized int getNonAgentNodeCount() {
        return _nonAgentNodes.size();
    }
    
    /**
     * For now there are no nodes that are in this state
     */
    public Vector getWaitInstallChildren() {
        // Always an empty, new Vector; callers may modify it without affecting this node.
        return new Vector(0);
    }

    /**
     * Method returns all agents that are online
     * @return List, agents that are online
     */
    public synchronized List<EntityNode> getOnlineAgents() {
        List<EntityNode> onlineAgents = new Vector<EntityNode>(_agents.size());
        Iterator<SpopNode> it = _agents.values().iterator();
        while(it.hasNext()){
            EntityNode en = it.next();
            // Bit 0 of the status value marks an agent as online.
            if((en.getStatus() & 1) == 1) {
                onlineAgents.add(en);
            }
        }
        return onlineAgents;
    }
    
    /**
     * Method sets the online status of a child entity
     * @param uniqueId Unique node ID of child entity
     * @param status True indicates online false is offline
     * @return Status of operation
     */
    public synchronized boolean setChildOnlineStatus(int uniqueId, boolean status) {
        boolean retVal = false;
        // Only agents are looked up, so non-agent children always report false.
        EntityNode child = getEntityNode(uniqueId);
        if(child != null) {
             retVal = child.setOnlineStatus(status);
        }
        return retVal;
    }

    /**
     * Method returns the manager tree as an udl
     * @return Manager tree as a udl
     */
    public synchronized Udl toUdl() {
        Udl root = super.toUdl();

        // The root is renamed after the superclass builds it so the UDL can be read back by the
        // Udl constructor, which expects child elements of the agent and non-agent kinds.
        root.setName(ROOT_ELEMENT_NAME);

        Iterator<SpopNode> it = _agents.values().iterator();
        while(it.hasNext()){
            SpopNode spop = it.next();
            root.addElement(spop.toUdl());
        }

        Iterator<NonAgentNode> it2 = _nonAgentNodes.values().iterator();
        while(it2.hasNext()){
            NonAgentNode nan = it2.next();
            root.addElement(nan.toUdl());
        }
        return root;
    }
}
