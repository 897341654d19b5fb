/*
 * Builds one alert field from a Udl description and turns matched log text into a typed value. The
 * constructor reads the id, type name and default, then loads each child element as a
 * FieldNormalizer. processField asks those normalizers in order for a string, falls back to the
 * default, and converts the string by the field's type. toUdl writes the same shape back, so a
 * parsed field can be stored and reloaded.
 */
package com.zenrator.tools.fast;

import com.zenrator.puma.alerts.support.AlertTypes;
import com.zenrator.util.IpAddressByteArray;
import com.zenrator.util.MalformedMacAddressException;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;
import com.zenrator.utilities.MacAddressByteArray;

import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AlertField
	implements StorableUdl
{
	private String _alertFieldId = null;
	private String _type = null;
	private int _typeId = -1;
	private String _default = null;
	/**
	 * Stays null when the Udl has no child elements; processField and toUdl both check for that.
	 */
	private Vector _normalizers = null;
	
	private Object _fieldData = null;
	
	public AlertField(Udl field)
		throws FastException
	{
		if(field == null)
		{
			throw new FastException("AlertField cannot initialize with a null");
		}
		if(field.getName().equals("AlertField"))
		{
			Udl alertFieldId = field.getAttribute("alertFieldId");
			if(alertFieldId == null)
			{
				throw new FastException("AlertField requires an alertFieldId");
			}
			_alertFieldId = alertFieldId.getDataAsString();
			
			Udl type = field.getAttribute("type");
			if(type == null)
			{
				throw new FastException("AlertField requires a type");
			}
			_type = type.getDataAsString();
			
			Udl def = field.getAttribute("default");
			if(def == null)
			{
				throw new FastException("AlertField requires a default");
			}
			_default = def.getDataAsString();
			
			Enumeration elements = field.getElements();
			while(elements.hasMoreElements())
			{
				if(_normalizers == null)
				{
					_normalizers = new Vector();
				}
				try
				{
					FieldNormalizer fn = new FieldNormalizer((Udl)elements.nextElement());
					_normalizers.add(fn);
				}
				catch(FastException ue)
				{
					// A child that fails to parse as a FieldNormalizer is reported and skipped, so
					// the remaining ones still load.
					System.err.println("BOO!");
				}
			}
		}
		else
		{
			throw new FastException("Expected AlertField, got " + field.getName());
		}
	}
	
	public Object processField(String[] matches, String toolData)
	{
		FieldNormalizer fn = null;
		String normalized = null;
		// The first normalizer whose pattern is found in toolData and whose template gives a
		// non-null string wins; later ones are not tried.
		for(int x=0; _normalizers != null && x<_normalizers.size(); x++)
		{
			fn = (FieldNormalizer)_normalizers.get(x);
			if(fn.canMatch(toolData))
			{
				normalized = fn.normalize(matches);
			}
			if(normalized != null)
			{
				break;
			}
		}
		if(normalized == null)
		{
			// With no normalizers or no match, the configured default is converted instead.
			normalized = _default;
		}
		
		try
		{
			switch (this.getTypeId())
			{
				case AlertTypes.INETADDRESS: // IP address
					IpAddressByteArray iaba = IpAddressByteArray.valueOf(normalized);
					if(iaba != null)
					{
						return iaba;
					}
					break;
				case AlertTypes.STRING: // string
					return normalized;
				case AlertTypes.INTEGER: // int
					return new Integer(normalized);
				case AlertTypes.VECTOR: // vector of ints or strings
					// For example "{I1, 2}" leaves "1, 2}" and gives a Vector of Integer 1 and 2;
					// a bad number throws NumberFormatException, which ends in the null return
					// below.
					if(normalized.startsWith("{I"))
					{
						return this.parseIntVector(normalized.substring(2));
					}
					if(normalized.startsWith("{S"))
					{
						return this.parseStrVector(normalized.substring(2));
					}
					break;
				case AlertTypes.DATE: // date
					// The text is taken as milliseconds since the epoch.
					return new Date(Long.parseLong(normalized));
				case AlertTypes.BYTE: // byte
					try
					{
						return Byte.valueOf(normalized);
					}
					catch(NumberFormatException nfeb)
					{
						// When the text is not a decimal byte, its first encoded byte is used; an
						// empty string ends at the null return below.
						byte[] nb = normalized.getBytes();
						if(nb.length > 0)
						{
							return new Byte(nb[0]);
						}
					}
					break;
				case AlertTypes.LONG: // long
					return new Long(normalized);
				case AlertTypes.BYTEARRAY: // byte array
					if(normalized.startsWith("{B"))
					{
						return this.parseByteArray(normalized.substring(2));
					}
					break;
				case AlertTypes.MACADDRESS: // MAC address
					return new MacAddressByteArray(normalized);
				// NULL returns null without the message printed below.
				case AlertTypes.NULL:
					return null;
				default:
					break;
			}
		}
		catch(NumberFormatException nfe) { }
		catch(MalformedMacAddressException nfe) { }
		
		// Reached by an unknown type, a failed conversion, or vector or byte array text lacking
		// its prefix.
		System.err.println("Unknown or bad type \"" + _type + "\" for data: " + normalized);
		return null;
	}
	
	public String getFieldName()
	{
		return _alertFieldId;
	}
	
	public Udl toUdl()
	{
		Udl udl = new Udl("AlertField");
		Udl alertFieldId = new Udl("alertFieldId");
		alertFieldId.setData(_alertFieldId);
		Udl type = new Udl("type");
		type.setData(_type);
		Udl def = new Udl("default");
		def.setData(_default);
		udl.addAttribute(alertFieldId);
		udl.addAttribute(type);
		udl.addAttribute(def);
		if(_normalizers != null)
		{
			FieldNormalizer fn = null;
			for(int x=0; x<_normalizers.size(); x++)
			{ 
				fn = (FieldNormalizer)_normalizers.get(x);
				udl.addElement(fn.toUdl());
			}
		}
		return udl;
	}
	/**
	 * Looks the type id up once and caches it; -1 marks "not looked up", so if the lookup itself
	 * gives -1 it is repeated on each call.
	 */
	private int getTypeId()
	{
		if(_typeId == -1)
		{
			_typeId = AlertTypes.getTypeId(_type);
		}
		return _typeId;
	}
	/**
	 * Splits on spaces, commas and the closing brace: "1, 2,3}" gives {1,2,3}. A token that is not
	 * a number in the byte range makes the whole result an empty array.
	 */
	private byte[] parseByteArray(String input)
	{
		StringTokenizer tok = new StringTokenizer(input, " ,}");
		int cnt = tok.countTokens();
		if(cnt < 1)
		{
			return new byte[0];
		}
		
		byte[] res = new byte[tok.countTokens()];
		cnt = 0;
		try
		{
			while ( tok.hasMoreElements() )
			{
				res[cnt++] = Byte.parseByte(tok.nextToken());
			}
		}
		catch(NumberFormatException nfe)
		{
			res = new byte[0];
		}

		return res;
	}
	private Vector parseIntVector(String input)
	{
		Vector v = new Vector();
		StringTokenizer tok = new StringTokenizer(input, " ,}");
		String t = null;
		
		while(tok.hasMoreTokens())
		{
			t = tok.nextToken();
			v.add(Integer.valueOf(t));
		}
		return v;
	}
	/**
	 * Commas and the brace come back as tokens so empty fields show up: "a,,b}" gives "a", "",
	 * "b", and a leading comma adds an empty first entry. Parsing stops at the first "}" and
	 * values are trimmed.
	 */
	private Vector parseStrVector(String input)
	{
		Vector v = new Vector();
		StringTokenizer tok = new StringTokenizer(input, ",}", true);
		String t = null;
		boolean gotDelim = true;

		while(tok.hasMoreTokens()) 
		{
			t = tok.nextToken();

			if(t.equals(","))
			{
				if(!gotDelim) 
				{
					gotDelim = true;
				} 
				else
				{
					// Empty field between two commas
					v.add("");
				}
			} 
			else if (t.equals("}")) 
			{
				return v;
			}
			else
			{
				gotDelim = false;
				v.add(t.trim());
			}
		}
		return v;
	}}
