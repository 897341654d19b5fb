/*
 * Describes one tool by id, description, version, an optional system version and an ordered list
 * of fast statements. It is built from a FastToolId UDL, creating each FastPattern child through a
 * pattern factory (the Apache ORO one by default), and toUdl writes the same shape back. Static
 * helpers do plain substring replacement and escape or unescape &, ", < and > for XML.
 */
package com.zenrator.tools.fast;

import com.zenrator.puma.toolconfig.common.ToolUtil;
import com.zenrator.util.ParameterizedFactory;
import com.zenrator.util.udl.Udl;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class FastToolId {

	private String _id = "Unknown";
	private String _description = "Unknown";
	private int _version = -1;
	private int _sysVersion = 0;
	/**
	 * Package-visible; setPatterns replaces this reference with the caller's list, so later
	 * changes to that list show up here.
	 */
	List<FastStatement> _patterns = new Vector<FastStatement>();
	
	public String getId()
	{	return(_id);	}
	public void setId(String id)
	{	_id = id;	}
	
	public String getDescription()
	{	return(_description);	}
	public void setDescription(String description)
	{	_description = description;	}
	
	public int getVersion()
	{	return( _version );	}
	public int getSysversion()
	{	return( _sysVersion );	}
    public void setSysversion(int ver)
    {   _sysVersion = ver;  }
	public void setVersion(int version)
	{	_version = version;	}

	
	public int getPatternCount()
	{	return( _patterns.size() );	}
	/**
	 * Out-of-range indexes give null instead of an exception.
	 */
	public FastStatement getPattern(int x)
	{
		if( x >= 0 && x < _patterns.size() )
			return( _patterns.get(x) );
		return( null );
	}
	public void setPatterns(List<FastStatement> patterns)
	{
		_patterns = patterns;
	}
	
	/*
	 * Constructs a FastToolId with no patterns or info
	 */
	public FastToolId()
	{
		;
	}	
	
	public FastToolId(Udl udl) throws FastException
	{
		this( udl, FastPatternApacheRegex.getFactory() );
	}
	
	/*
	 * This constructor takes a Udl that describes a Fast Tool Id object.
	 */
	public FastToolId(Udl udl, ParameterizedFactory<FastAlertPattern, Udl> patternFactory) throws FastException
	{	
		// Unlike FastPatternApacheRegex, a missing id, description or version throws; sysVersion
		// is optional and stays 0. Children not named FastPattern are ignored, and one factory
		// failure aborts the whole tool with a FastException naming its id.
		if( udl == null )
			throw( new FastException("Null UDL object cannot be tranformed into FAST"));
		String name = udl.getName();
		if( name.equals("FastToolId") )
		{
			Udl uid = udl.getAttribute("id");
			Udl udesc = udl.getAttribute("description");
			Udl uversion = udl.getAttribute("version");
			Udl usysversion = udl.getAttribute("sysVersion");

			if( uid == null ) {
				throw( new FastException("FastToolId requires an 'id' field"));
			}
			_id = uid.getDataAsString();
			if( udesc == null ) {
				throw( new FastException("FastToolId requires a 'description' field"));
			}
			_description = udesc.getDataAsString();
			if( uversion == null ) {
				throw( new FastException("FastToolId requires a 'version' field"));
			}
			_version = uversion.getDataAsInt();
            if( usysversion != null ) {
                _sysVersion = ToolUtil.getSysversionInt(usysversion.getDataAsString());
            }
			
			for( Enumeration elements = udl.getElements() ; elements.hasMoreElements() ; ) {
				Udl elem = (Udl)elements.nextElement();
				if( elem.getName().equals("FastPattern") ) {
					try {
						FastStatement fp = patternFactory.get(elem);
						_patterns.add(fp);
					} catch ( IllegalArgumentException fe ) {
						throw( new FastException("Error constructing FastToolId '" + _id + 
								"'::" + fe.getMessage() ) );
					}
				}
			}
		} else {
			throw( new FastException("UDL object does not describe a FastToolId"));
		}
	}
	
	/**
	 * This function takes the information in this class and creates a UDL object that describes
	 * a fast tool id object.
	 *	@see #FastToolId(Udl)
	 */	
	public Udl toUdl()
	{
		Udl udl = new Udl( "FastToolId" );
		udl.addAttribute( "description", _description );
		udl.addAttribute( "id", _id );
		udl.addAttribute( "version", _version );
        // A zero system version counts as unset and is not written, so a tool read without
        // sysVersion is written back without it.
        if( _sysVersion != 0 ) {
            udl.addAttribute("sysVersion", ToolUtil.getSysversionStr(_sysVersion));
        }
		for( FastStatement fp : _patterns ) {
			udl.addElement( fp.toUdl() );
		}
		return( udl );
	}
	
	/**
	 * Scans left to right for non-overlapping occurrences and resumes after each one, so inserted
	 * text is never searched again; stringReplace("aaa", "aa", "b") writes "", then "b", then the
	 * leftover "a", giving "ba".
	 */
	static public String stringReplace(String source, String find, String replace)
	{
		StringWriter sr = new StringWriter(source.length());
		int i = 0;
		int j = source.indexOf(find, i);
		int l = find.length();

		while (j >= 0) {
			sr.write( source.substring( i, j ) );
			i = j + l;
			j = source.indexOf(find, i);
			sr.write( replace );
		}
		sr.write( source.substring( i ) );
		return (sr.toString());
	}

	public static String quotesOut( String s )
	{
		// "&" is escaped first so the ampersands added by later steps are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		s = stringReplace( s, "&", "&amp;" );
		s = stringReplace( s, "\"", "&quot;" );
		s = stringReplace( s, "<", "&lt;" );
		s = stringReplace( s, ">", "&gt;" );
		return( s );
	}
	
	public static String quotesIn( String s )
	{
		s = stringReplace( s, "&quot;", "\"" );
		s = stringReplace( s, "&lt;", "<" );
		s = stringReplace( s, "&gt;", ">" );
		// "&amp;" goes last so text like "&amp;lt;" becomes "&lt;", not "<".
		s = stringReplace( s, "&amp;", "&" );
		return( s );
	}
	
	/**
	 * Returns human readable text stating information of this tool.
	 */	
	@Override
	public String toString()
	{
		return( getId() );
	}
}
