package com.zenrator.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * A simple class that decodes CVS revision strings
 *
 */
public class CvsInfo
{
	/**
	 * SimpleDateFormat is not thread-safe, so sharing this instance across threads can corrupt
	 * parsing.
	 */
	public static final SimpleDateFormat cvsDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private final String id;
	private String filename="";
	private long major=0;
	private int minor=0;
	private int micro=0;
	private int patch=0;
	private String version=null;
	private Date date=null;
	private String author="";
	private String state="";
	private String locker=null;

	public CvsInfo()
	{
		id="";
	}

	/** CVS library version info constructor.
	 * It takes a CVS revision string and populates its internal attributes. If
	 * there is an error, the attributes not yet parsed keep their defaults.
	 * @param cvsid Id string
	 */
	public CvsInfo (String cvsid)
	{
		id = cvsid;

		// process the version string
		// $ Id: $ filename revision date time author state locker $

		StringTokenizer strTok = new StringTokenizer (cvsid, " ");

		try {
			String ver = null;
			String day = null;
			String time = null;

			strTok.nextToken (); // ignore the $Id: string
			filename = strTok.nextToken();
			// Drops the last two characters of the filename token, for example "Foo.java,v"
			// becomes "Foo.java".
			filename = filename.substring(0, filename.length()- 2); // trim the ,v... we don't need it

			// Switching delimiters to space and dot splits "1.2" into separate revision numbers.
			ver = strTok.nextToken (" .");

			try {
				this.major = Long.parseLong(ver);

				ver = strTok.nextToken (" .");
				this.minor = Integer.parseInt(ver);

				ver = strTok.nextToken (" .");
				this.micro = Integer.parseInt(ver);

				ver = strTok.nextToken (" .");
				this.patch = Integer.parseInt(ver);
			}
			catch (NumberFormatException ex) {
				// A non-numeric token means the revision had fewer parts, so that token is taken
				// as the date.
				day = ver;
			}		
		
			if (day == null) {
				day = strTok.nextToken ();
			}
			time = strTok.nextToken ();
			author = strTok.nextToken ();
			state = strTok.nextToken ();
		
			ver = strTok.nextToken ();
			// The token before the last is the locker only when one more token follows it, usually
			// the closing "$".
			if (strTok.hasMoreTokens ())
			{
				this.locker = ver;
			}
		
			date = cvsDateFormat.parse (day + " " + time);
		}
		catch (Exception e) {
			// attributes not parsed keep their defaults
		}
	}

	public String revisionString()
	{
		String ret=version;
		if(ret==null)
		{
			boolean prPatch = patch != 0;
			boolean prMicro = micro != 0 || prPatch;
			boolean prMinor = minor != 0 || prMicro;
			version = ret = "v" + major
				+ (prMinor?"." + minor:"")
				+ (prMicro?"." + micro:"")
				+ (prPatch?"." + patch:"");
		}
		return ret;
	}

	public String toString()
	{
		return id;
	}

	public String getFilename()
	{
		return filename;
	}

	public long getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	public int getMicro()
	{
		return micro;
	}

	public int getPatch()
	{
		return patch;
	}

	public Date getDate()
	{
		return date;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getState()
	{
		return state;
	}

	public String getLocker()
	{
		return locker;
	}
}
