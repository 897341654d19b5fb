package com.zenrator.core.tools.toolcontroller.channel;

/**
 * ReadData provides an easy interface to all the read operations from the 
 * Channel class (see {@link com.zenrator.core.tools.toolcontroller.channel.Channel Channel}).
 * This class should be used just to pass in to the {@link com.zenrator.core.tools.toolcontroller.channel.Channel Channel} read 
 * method calls.
 * </p><p>
 * ReadData provides an easy way to 
 * retrieve, append, clear, and set data while reading from 
 * the channel.
 *
 */
public class ReadData
{

    private StringBuffer _data = null;

    /**
     * Empty constructor
     */
    public ReadData()
    { 
        _data = new StringBuffer();
    }
    
    
	/**
	 * Constructor that appends an initial value to the read data object.
	 * The data stays empty if the value passed to this method is null.
	 * 
	 * @param data
	 */
	public ReadData(String data)
	{ 
		_data = new StringBuffer();
		if (null != data)
		{
			_data.append(data);
		}
	}
	
    /**
     * Retrieves the data read so far.  The value 
     * will be a String value with the string representation, empty 
     * if no data was read.
     *
     * @return String representation of data.
     */
    public String getData()
    {
        String retval = null;
        if( null != _data )
        {
            retval = _data.toString();
        }
        return retval;
    }

    /**
     * Replaces the data in the read structure.  The data is left empty
     * if the value passed to this method is null.
     * 
     * @param data A String to store.
     */
    public void setData( String data )
    {
        clear();
        append( data );
    }
    
    /**
     * Appends data to the end of a data currently retrieved in the read 
     * operation.<br>
     * Nothing is appended if the data is null.
     * 
     * @param data A String to append to the read operation.
     */
    public void append( String data )
    {
        if( null != data )
        {
            _data.append( data );
        }
    }

    /**
     * Clears all the information in the read buffer.
     */
    public void clear()
    {
        if( null != _data && _data.length() > 0 )
        {
            _data.delete( 0, _data.length() );
        }
    }

	/**
	 * Compares by text: a ReadData by its data, any other object by toString, e.g. new
	 * ReadData("ab").equals("ab") is true. The reverse comparison is not symmetric, and hashCode
	 * is not overridden to match.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean retval = false;
		
		if( null != o && o instanceof ReadData )
		{
			o = ((ReadData)o).getData();
		}
		else if( o != null )
		{
			o = o.toString();
		}
		
		if( null != o && o instanceof String )
		{
			String s1 = getData();
			String s2 = (String) o;
			if( null != s1 )
			{
				retval = s1.equals(s2);
			}
		}
		return retval;
		
	}

}
