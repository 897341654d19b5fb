package com.zenrator.core.treelayer;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

/**
 * Identity is the unique id alone, as equals and hashCode show.
 */
public abstract class EntityNode implements StorableUdl, Serializable, CvsVersionInterface
{
	/**
	* Serialization version identifier.
	*/
	static final long serialVersionUID = -3869494912488683694L;

	/**
	 * This holds the XML and UDL item name for the EntityNode class.
	 */
	public static final String ROOT_ELEMENT_NAME = "EntityNode";

	/**
	 * Legacy XML and UDL base name that represents the location of EntityNodes in their class and
	 * package.
	 */
	public static final String LEGACY_ROOT_ELEMENT_NAME =
		"com.zenrator.puma.treelayer.EntityNode";  //NOSONAR

	/**
	 * The module name of this library.
	 */
	public static final String MODULE = "EntityNode";

	/**
	 * <code>VERSION</code> information of this class.
	 */
	public static final CvsInfo VERSION =
		new CvsInfo( "$Id: EntityNode.java 24721 2011-09-20 21:36:23Z asmith $" );

	/**
	 * Returns the version information that this library implements.
	 * 
	 * @return The version information of this class.
	 */
	public CvsInfo version()
	{
		return EntityNode.VERSION;
	}

	/**
	 * Returns the module name of the this library.
	 * 
	 * @return Returns the module name of the this library.
	 */
	public String module()
	{
		return EntityNode.MODULE;
	}

	/**
	 * The int values do not follow the declaration order. Use getVal rather than ordinal when an
	 * int code is needed.
	 */
	public enum NODE_TYPE { MANAGER (2), AGENT (0), NONAGENT (1), TEMP_BUFFER (3);
		private final int val;

		public int getVal()
		{
			return val;
		}
		NODE_TYPE(int v)
		{
			val = v;
		}
	};

	/**
	 * The tools vector keeps an extension map in slot 0, set up by EntityNodeExtensions. Real
	 * tools come after it.
	 */
	private volatile String _name = "";
	private int _uniqueId;
	private volatile String ipAddress = "";
	private int status = 0;
	private int profileStatus = 1;
	private boolean oldVersion = false;
	protected boolean changed = true;
	private X509Certificate certificateChain = null;
	private String info = "";
	private Vector tools = new Vector( 1, 1 );

	public EntityNode( int uniqueNodeId )
	{
		certificateChain = null;
		changed = true;
		info = "";
		ipAddress = "";
		_name = "";
		status = 0;
		_uniqueId = uniqueNodeId;
		tools = new Vector( 1, 1 );
		// This puts the extension map in slot 0, so getToolCount is at least 1.
		EntityNodeExtensions.setupEntityExtensions( tools );
	}

	public EntityNode( Udl udl )
	{
		changed = true;
		tools = new Vector( 1, 1 );
		EntityNodeExtensions.setupEntityExtensions( tools );
		// A null udl gives profileStatus 0, while the int constructor leaves it at 1.
		if ( udl == null )
		{
			certificateChain = null;
			info = "";
			_uniqueId = 0;
			status = 0;
			ipAddress = "";
			_name = "";
			profileStatus = 0;
			oldVersion = false;
			return;
		}
		// The name, info, uniqueId and ipAddress attributes are required here, and a missing one
		// throws NullPointerException. Status is never restored from the Udl and always starts at
		// 0.
		_name = udl.getAttribute( "name" ).getDataAsString();
		info = udl.getAttribute( "info" ).getDataAsString();
		status = 0;
		Udl u = udl.getAttribute( "profileStatus" );
		profileStatus = ( u == null ) ? 0 : u.getDataAsInt();
		u = udl.getAttribute( "oldVersion" );
		oldVersion = ( u == null ) ? false : u.getDataAsBoolean();
		_uniqueId = udl.getAttribute( "uniqueId" ).getDataAsInt();
		ipAddress = udl.getAttribute( "ipAddress" ).getDataAsString();
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
			Udl chain = udl.getAttribute( "certificateChain" );
			if ( chain != null )
			{
				ByteArrayInputStream bais =
					new ByteArrayInputStream( chain.getDataAsBytes() );
				// An empty byte array, which is written when encoding failed, raises
				// CertificateException, and that leaves the certificate null.
				certificateChain = (java.security.cert.X509Certificate) cf
					.generateCertificate( bais );
			}
		}
		catch ( CertificateException e )
		{
			certificateChain = null;
		}
		// The extensions are read after the map was set up, so stored values are added to the
		// empty map.
		EntityNodeExtensions.fromUdl( udl, tools );
	}

	@Override
	public final boolean equals( Object o )
	{
		if ( ( o != null ) && ( o instanceof EntityNode ) )
		{
			EntityNode en = (EntityNode) o;
			return this._uniqueId == en.getUniqueId();
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return this._uniqueId;
	}

	/**
	 * Get unique node identifier (UID)
	 * 
	 * @return node identifier (UID)
	 */
	public int getUniqueId()
	{
		return this._uniqueId;
	}

	/**
	 * Get unique node identifier (UID)
	 * 
	 * @return node identifier (UID)
	 */
	public String getUniqueIdAsString()
	{
		return Integer.toString( this._uniqueId );
	}

	/**
	 * Get node type
	 * 
	 * @return node type
	 */
	public abstract NODE_TYPE getType();

	/**
	 * Attempt to obtain from node extensions first detection date value.  Returns null if it is not set.
	 * 
	 * @return first detection date
	 */
	public Date getFirstDetectionDate()
	{
		Date returnValue = null;
		Object obj = EntityNodeExtensions.getEntityExtension(this, "installed_dt");
		if(obj!=null)
		{
	        try 
	        {
                // This only works for values of type Long. An Integer, such as one stored with
                // type id 1, falls into the warning below and gives null.
                long longDate = ((Long) obj).longValue();
                returnValue = new Date( longDate );
            }
            catch (ClassCastException exception)
            {
                Log.warning(this, String.format("Object of type %s was returned for EntityExtension value %s on node %s, but it should have been of type java.lang.Long!",
                        obj.getClass().getName(), "installed_dt", this));
            }
        }
		return returnValue;
	}

	/**
	 * Get count of tools describing this node
	 * 
	 * @return	count of tools listed
	 */
	public int getToolCount()
	{
		return this.tools.size();
	}

	/**
	 * Get a list of the tools associated with the EntityNode
	 * 
	 * @return Vector containing tools associated with EntityNode
	 */
	public Vector getTools()
	{
		return this.tools;
	}

	/**
	 * Return true if node has a tool by toolname
	 * 
	 * @param toolname
	 * @return always true
	 */
	public boolean hasTool( String toolname )
	{
		// This always returns true, whatever toolname is given.
		return true;
	}

	/*
	 * Accessor provides node ip address
	 */
	public String getIpAddress()
	{
		return ipAddress;
	}

	/*
	 * Accessor node name
	 */
	public String getName()
	{
		return _name;
	}

	/*
	 * Accessor provides node info
	 */
	public String getInfo()
	{
		return info;
	}

	/*
	 * Accessor provides changed state
	 */
	public boolean getChanged()
	{
		return changed;
	}

	/*
	 * Accessor provides node certificate
	 */
	public X509Certificate getCertificate()
	{
		return certificateChain;
	}

	/*
	 * Mutator for node name
	 */
	public void setName( String name )
	{
		if ( null != name )
		{
			_name = name;
		}
		else
		{
			_name = "";
		}
		changed = true;
	}

	/*
	 * Mutator provides node info
	 */
	public void setInfo( String info )
	{
		if ( null != info )
		{
			this.info = info;
		}
		else
		{
			this.info = "";
		}
		changed = true;
	}

	/**
	 * Returns node status
	 * 
	 * @return node status
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Returns node profile status
	 * 
	 * @return node profile status
	 */
	public int getProfileStatus()
	{
		return profileStatus;
	}

	/**
	 * sets node profile status
	 */
	public void setProfileStatus( int status )
	{
		profileStatus = status;
		changed = true;
	}

	/**
	 * 
	 * @return true if the node runs an old version
	 */
	public boolean isOldVersion()
	{
		return oldVersion;
	}

	public void setOldVersion( boolean old )
	{
		oldVersion = old;
		changed = true;
	}

	/**
	 * Set node status
	 */
	public void setStatus( int status )
	{
		this.status = status;
		changed = true;
	}

	/**
	 * Set node on/off line status ONLINE|OFFLINE
	 * 
	 * @param status
	 * @return always true
	 */
	public boolean setOnlineStatus( boolean status )
	{
		changed = true;
		if ( status )
		{
			// Bit 0 of status holds the online flag, and the other bits are kept. For example,
			// status 6 becomes 7 when set online and 6 again when set offline.
			this.status |= 1;
		}
		else
		{
			this.status &= ~1;
		}
		return true;
	}

	/**
	 * Get node on/off line status true ONLINE|false OFFLINE
	 * 
	 * @return true if the node is online
	 */
	public boolean getOnlineStatus()
	{
		return ( ( this.status & 0x01 ) == 1 );
	}

	/*
	 * Set unique node identification (uid). A zero uid is ignored.
	 */
	public void setUniqueId( int uniqueId )
	{
		// Zero marks an id as unassigned, which is also the default when a null Udl is given, so
		// it is never stored over a set id.
		if ( uniqueId != 0 )
		{
			this._uniqueId = uniqueId;
			changed = true;
		}
	}

	/*
	 * Sets X509Certificate on entiy node certificate
	 */
	public void setCertificate( X509Certificate certificate )
	{
		// A null argument is ignored, so the certificate cannot be cleared through this method.
		if ( certificate != null )
		{
			certificateChain = certificate;
			changed = true;
		}
	}

	/*
	 * Set node ip address of managed system. Will default to localhost if null.
	 */
	public void setIpAddress( String ipAddress )
	{
		if ( null != ipAddress )
		{
			this.ipAddress = ipAddress;
		}
		else
		{
			// This does not set changed, unlike the other mutators.
			this.ipAddress = "127.0.0.1";
		}
	}

	/**
	 * Returns the node name.
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Serialize object to XML
	 * 
	 * @return XML interpretation of EntityNode.
	 */
	public Udl toUdl()
	{
		Udl root = new Udl( EntityNode.ROOT_ELEMENT_NAME );

		root.addAttribute( "name", this._name );
		root.addAttribute( "status", this.status );
		root.addAttribute( "info", this.info );
		root.addAttribute( "uniqueId", this._uniqueId );
		root.addAttribute( "ipAddress", this.ipAddress );
		root.addAttribute( "profileStatus", this.profileStatus );
		root.addAttribute( "oldVersion", this.oldVersion );
		if ( this.certificateChain != null )
		{
			try
			{
				root.addAttribute( "certificateChain", this.certificateChain.getEncoded() );
			}
			catch ( Exception ex )
			{
				// On an encoding failure an empty byte array is stored, and reading it back gives
				// a null certificate.
				root.addAttribute( "certificateChain", "".getBytes() );
			}
		}

		// If there are no extensions, this adds the null that toUdl returns.
		root.addElement( EntityNodeExtensions.toUdl( this ) );

		return root;
	}

	/**
	 * Returns is node a 'manager' node
	 */
	public boolean isManager()
	{
		return false;
	}
}
