/*
 * Keeps a Properties table loaded from one file and writes it back once edits settle. Typed
 * getters parse the stored strings and return the caller's default when a key is missing or its
 * value does not parse. setProperty and remove stamp the change time and notify the listeners
 * registered for that key. A background task started in the constructor checks that time every
 * second and saves the file once more than DELTA_MAX ms have passed. fileChanged reloads the file
 * and pushes the differences through setProperty and remove, so listeners also hear about edits
 * made outside the program.
 */
package com.zenrator.util.properties;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.file.FileChangedEvent;
import com.zenrator.util.file.IFileListener;
import com.zenrator.util.logging.Log;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Properties backed by a file; changes are saved to the file shortly after
 * they are made and listeners are notified per key.
 */
public class DynamicProperties extends Properties implements CvsVersionInterface, IFileListener
{
	public static final String  CVS_INFO = "$Id: DynamicProperties.java 24558 2011-08-18 18:18:47Z devuser $";
	
	public static final CvsInfo VERSION = new CvsInfo(CVS_INFO);
	
	public static final String MODULE = DynamicProperties.class.getName();
	private static final String DEFAULT_COMMENT="Dynamc Persistent Settings";
	
	@Override
	public CvsInfo version() {
		return VERSION;
	}
	@Override
	public String module() {
		return MODULE;
	}
	/**
	 * Milliseconds that must pass after the last change before the check task saves the file.
	 */
	private static int DELTA_MAX=1000;
	/**
	 * Maps each key to its listeners; every read or change of the table or its lists is done while
	 * synchronized on the table itself.
	 */
	private final Hashtable<String, List<IDynamicPropertiesListener>> listeners=
		new Hashtable<String, List<IDynamicPropertiesListener>>();
	private final ScheduledExecutorService _exec=
		Executors.newSingleThreadScheduledExecutor();
	private final ScheduledFuture<?> _checkTask;
	/**
	 * Runs every second and saves only when a change is pending and is older than DELTA_MAX. With
	 * a change at t, the save happens at the first check after t+1000 ms, so about 1 to 2 s later.
	 * Exceptions are logged rather than thrown, because a throwing run would stop
	 * scheduleAtFixedRate from running the task again.
	 */
	private final Runnable CHECK_RUNNABLE=new Runnable() {
		@Override
		public void run() {
			try {
				long lastChangeTime=lastPropertyChangeTime.get();
				if (lastChangeTime!=0){
					long delta=System.currentTimeMillis()-lastChangeTime;
					if (delta>DELTA_MAX){
						save();
					}
				}
				
			} catch (Exception e){
				Log.err(DynamicProperties.this,e);
			}
		}
	};
	/**
	 * Time in ms of the newest unsaved change; 0 means nothing is waiting to be saved.
	 */
	private final AtomicLong lastPropertyChangeTime = new AtomicLong(0);
	private final File file;

	public DynamicProperties(File file)
	{								
		this.file=file;
		load();
		// The table is loaded before the task starts. The first check runs after 10 s and then
		// every second.
		_checkTask=_exec.scheduleAtFixedRate(CHECK_RUNNABLE, 10, 1, TimeUnit.SECONDS);
	}
	
	private void save() throws FileNotFoundException, IOException{
		// The stamp is cleared before writing, so a change made while store runs sets a new time
		// and leads to another save.
		lastPropertyChangeTime.set(0);
		final FileOutputStream out=new FileOutputStream(file);
		try {
			store(out, DEFAULT_COMMENT);
		} finally {
			out.close();
		}
	}
	private void load(){
		// If the file is missing, the table starts empty; read errors are logged and ignored.
		if (file.exists()){
			try {
				load(new FileInputStream(file));
			} catch (Exception e){
				Log.err(this, e);
			}
		}
		
	}

	/**
	 * Expects "Name:Size", such as "Serif:14". The name must equal an installed font's name
	 * exactly, and the size must be a whole number, which is then used as a float point size. Any
	 * other form returns missing.
	 */
	public Font getPropertyFont(String key, Font missing)
	{
		Font retVal = missing;
		final String s = getProperty(key);
		if(s != null)
		{
			final String[] segs = s.split(":");
			if(segs.length == 2)
			{
				final String name = segs[0];
				final Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
				for (Font f : allFonts)
				{
					if (name.equals(f.getName()))
					{
						try 
						{
							// When the size does not parse, retVal keeps its earlier value.
							retVal = f.deriveFont((float)Integer.parseInt(segs[1]));
						} catch (NumberFormatException ex) {}	
					}
				}
			}
		}
		return retVal;
	}
	
	public long getPropertyLong(String key, long missing)
	{
		long retVal = missing;
		final String s = getProperty(key);
		if(s != null)
		{
			try 
			{
				// Accepts the '*' product form, so "60*1000" gives 60000.
				retVal = propStringToLong(s);
			} catch (NumberFormatException ex) {}			
		}
		return retVal;
	}
	
	
	public float getPropertyFloat(String key, float missing)
	{
		float retVal = missing;
		final String s = getProperty(key);
		if(s != null)
		{
			try 
			{	
				// Unlike the int and long getters, no '*' products are accepted here.
				retVal = Float.parseFloat(s);
			} catch (NumberFormatException ex) {}			
		}
		return retVal;
	}	
	
	/**
	 * Parses a long; values separated by '*' are multiplied together.
	 */
	public static long propStringToLong(String s)
	{
		long retVal;			
		// "60 * 1000" splits into "60 " and " 1000"; each part is trimmed and multiplied, giving
		// 60000. Without '*', the whole string is parsed untrimmed, so surrounding spaces throw
		// NumberFormatException. Overflow wraps silently.
		if (s.contains("*"))
		{
			String[] sArray = s.split("\\*");
			retVal = Long.parseLong(sArray[0].trim());
			for (int i = 1; i < sArray.length; i++)
			{
				retVal *= Long.parseLong(sArray[i].trim());
			}
		}
		else
		{
			retVal = Long.parseLong(s);
		}	
		return retVal;
	}
	
	public int getPropertyInt(String key, int missing)
	{
		int retVal = missing;
		final String s = getProperty(key);
		if(s != null)
		{
			try 
			{	
				retVal = propStringToInt(s);				
			} catch (NumberFormatException ex) {}			
		}
		return retVal;
	}
	
	/**
	 * Same rules as propStringToLong, but uses int arithmetic, so products above Integer.MAX_VALUE
	 * wrap.
	 */
	public int propStringToInt(String s)
	{
		int retVal;
		if (s.contains("*"))
		{
			String[] sArray = s.split("\\*");
			retVal = Integer.parseInt(sArray[0].trim());
			for (int i = 1; i < sArray.length; i++)
			{
				retVal *= Integer.parseInt(sArray[i].trim());
			}
		}
		else
		{
			retVal = Integer.parseInt(s);
		}
		return retVal;
	}
	
	public void setPropertyInt(String key, int value)
	{
		setProperty(key, Integer.toString(value));
	}
	
	public boolean getPropertyBool(String key, boolean defaultValue)
	{
		String s = getProperty( key, null);
		if(s != null)
		{
			s = s.toLowerCase();
			// The match ignores case, and a present value other than true, 1 or yes gives false
			// rather than defaultValue.
			return (s.equals("true") || s.equals("1") || s.equals("yes"));
		}
		return defaultValue;
	}	
	/*
	 *(non-Javadoc)
	 * @see java.util.Properties#setProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public Object setProperty(String key, String value)
	{
			
		final Object retVal=super.setProperty(key,value);
		// Stamps the change time and notifies listeners only when the value differs from the
		// previous one; writing "5" over "5" changes nothing else.
		if (retVal!=value && value!=null && !value.equals(retVal))
		{
			lastPropertyChangeTime.set(System.currentTimeMillis());		
			firePropertyChanged(key, value);
		}
		
		
		return retVal;
	}
	public Object remove(String key){
		final Object retVal=super.remove(key);
		
		// A non-null result means the key existed, so only a real removal is saved and announced.
		if ( retVal!=null)
		{
			lastPropertyChangeTime.set(System.currentTimeMillis());		
			firePropertyRemoved(key);
			
		}
		
		return retVal;
		
	}
	private void firePropertyChanged(final String key, final String value){
		// Callbacks run on the caller's thread while the table lock is held, so a listener must
		// not add or remove listeners for the same key during the callback, since that list is
		// being iterated.
		synchronized (listeners)
		{
			final List<IDynamicPropertiesListener> list=listeners.get(key);
			if (list!=null)
			{
				for (final IDynamicPropertiesListener l:list)
				{
					l.propertyChanged(key, value);
				}
			}
			
		}
	}
	private void firePropertyRemoved(final String key){
		synchronized (listeners)
		{
			final List<IDynamicPropertiesListener> list=listeners.get(key);
			if (list!=null)
			{
				for (final IDynamicPropertiesListener l:list)
				{
					l.propertyRemoved(key);
				}
			}
			
		}
	}
	public void addListener (final IDynamicPropertiesListener listener,final String key){
		synchronized (listeners)
		{
			List<IDynamicPropertiesListener> list=listeners.get(key);
			if (list==null){
				list=new LinkedList<IDynamicPropertiesListener>();
				listeners.put(key, list);
			
			}
			// Registering the same listener twice for one key has no effect.
			if (!list.contains(listener)){
				list.add(listener);
			}
		}
		
	}
	public void removeListener (final IDynamicPropertiesListener listener,final String key){
		synchronized (listeners)
		{
			final List<IDynamicPropertiesListener> list=listeners.get(key);
			if (list!=null){
				list.remove(listener);
			}
		}
		
	}
	/**
	 * Removes listener entirely from listener table
	 * @param listener
	 */
	public void removeListener(final IDynamicPropertiesListener listener){
		synchronized (listeners)
		{
			// Lists left empty stay in the table.
			for (final Map.Entry<String, List<IDynamicPropertiesListener>> e:listeners.entrySet()){
				
				e.getValue().remove(listener);
			}
		}
	}

	@Override
	public void fileChanged(FileChangedEvent event) {
		// Only statuses 2 and 4 trigger a reload; other events are ignored.
		if (event.getStatus()==2||event.getStatus()==4){
			final Properties p=new Properties();
			try {
				final FileInputStream in=new FileInputStream(file);
				try {
					p.load(in);
				} finally {
					in.close();
				}
				// Changed or new keys go through setProperty, which notifies listeners and stamps
				// the change time, so a reload is later written back to the file.
				for (final Map.Entry<Object, Object> entry:p.entrySet()){
					final String key=entry.getKey().toString();
					final String newValue=entry.getValue().toString();
					final String oldValue=getProperty(key);
					if (!newValue.equals(oldValue)){
						setProperty(key, newValue);
					}
				}
				// Keys missing from the file are collected first and removed after the loop,
				// because removing while iterating entrySet would break the iteration.
				final List<String> keysToRemove=new LinkedList<String>();
				for (final Map.Entry<Object, Object> entry:entrySet()){
					final String key=entry.getKey().toString();
					entry.getValue().toString();
					if (p.getProperty(key)==null){
						keysToRemove .add(key);
					}
				}
				for (final String key:keysToRemove){
					remove(key);
					firePropertyRemoved(key);
				}
				
			} catch (Exception e){
				Log.err(this, e);
			}
		}
		
	}

}
