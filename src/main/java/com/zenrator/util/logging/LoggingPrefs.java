package com.zenrator.util.logging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class LoggingPrefs extends TreeMap<Object, Integer> {
	// Log level constants
    public static final class LVNAMES {

        private LVNAMES() {
            super();
        }

	public static final String EMERG0 = "EMERG";
	public static final String ALERT1 = "ALERT";
	public static final String CRIT2 = "CRIT";
	public static final String ERR3 = "ERR";
	public static final String EE = "EE";
	public static final String WARNING4 = "WARNING";
	public static final String WW = "WW";
	public static final String NOTICE5 = "NOTICE";
	public static final String INFO6 = "INFO";
	public static final String II = "II";
	public static final String DEBUG7 = "DEBUG";
	public static final String MODE8 = "DEBUG MODE";
	public static final String MODE = "MODE";
	public static final String TASK9 = "DEBUG TASK";
	public static final String TASK = "TASK";
	public static final String MESSAGE10 = "DEBUG MESSAGE";
	public static final String MESSAGE = "MESSAGE";
	public static final String EVENT11 = "DEBUG EVENT";
	public static final String EVENT = "EVENT";
	public static final String DD = "DD";
	public static final String METHOD12 = "DEBUG METHOD";
	public static final String METHOD = "METHOD";
	public static final String RETURN13 = "DEBUG RETURN";
	public static final String RETURN = "RETURN";
	public static final String BRANCH14 = "DEBUG BRANCH";
	public static final String BRANCH = "BRANCH";
	public static final String TT = "TT";
	};

    public static final class LEVEL {

        private LEVEL() {
            super();
        }

	public static final int EMERG0 = 0;
	public static final int ALERT1 = 1;
	public static final int CRIT2 = 2;
	public static final int ERR3 = 3;
	public static final int WARNING4 = 4;
	public static final int NOTICE5 = 5;
	public static final int INFO6 = 6;
	public static final int DEBUG7 = 7;
	public static final int MODE8 = 8;
	public static final int TASK9 = 9;
	public static final int MESSAGE10 = 10;
	public static final int EVENT11 = 11;
	public static final int METHOD12 = 12;
	public static final int RETURN13 = 13;
	public static final int BRANCH14 = 14;
    public static final int DEFAULT = INFO6;
    };
    public static final int LEGACY = LEVEL.ERR3;

    private final PrefsObservable _changeWatcher =
	new PrefsObservable();
    private final PrefsCache<Object, Integer> _prefsCache =
	new PrefsCache<Object, Integer>(1000);

    @SuppressWarnings("serial")
    static class PrefsObservable extends Observable implements Serializable {

        public PrefsObservable() {
            super();
        }

	public void update() {
	    setChanged();
	}
	
    }

    class PrefsCache<K, V> extends ConcurrentHashMap implements Observer {

        public PrefsCache(int size) {
            super(size);
        }

	public void update(Observable observed, Object arg) {
	    clear();
	}
	public V get(Object key) {
          if (null == key) {
        		return null;
          }
          return (V) super.get(key);
	}
	
    }

    public LoggingPrefs() {
	super();
	_changeWatcher.addObserver(_prefsCache);
    }

    public void addObserver (Observer observer) {
	_changeWatcher.addObserver(observer);
    }
    public void removeObserver (Observer observer) {
	_changeWatcher.deleteObserver(observer);
    }
    public Observable observable() {
	return _changeWatcher;
    }

    public Integer put(Object key, Integer value) {
        if ((key instanceof String)) {
	    _changeWatcher.update();
	    Integer previous = super.put(key, value);
	    _changeWatcher.notifyObservers();
	    return previous;
        } else {
    	    throw new IllegalArgumentException("LoggingPrefs requires value as Integer and key as String");
        }
    }

    public String resolve(Object key) {
      if (null == key) {
    		return null;
      }
      String pack = null;
      Integer pakInt = null;
	if (key instanceof String) {
		pack = (String)key;
	} else if (key instanceof Class) {
		pack = ((Class<?>)key).getName();
	} else {
		pack = key.getClass().getName();
	}
	Integer curInt = null;
	SortedMap tm = headMap(pack+'\u0000');
	String current = null;
	if (tm.size() < 1) current = null;
	else current = (String)tm.lastKey();
	while (current != null) {
		if (pack.startsWith(current)) {
			curInt = super.get(current);
			if (pakInt == null || curInt >= pakInt) {
				pakInt = curInt;
				pack = current;
			}
		} else {
			int i = pack.lastIndexOf('.');
			if (i > 0) {
				pack = pack.substring(0, i);
				tm = tm.headMap(pack+'\u0000');
				if (tm.size() < 1) current = null;
				else current = (String)tm.lastKey();
				continue;
			}
		}
		// can't continue if it begins with the string we have already tested
		if (current.compareTo(pack) > 0 && tm.containsKey(current)  ) {
			tm = tm.headMap(current);
			if (tm.size() < 1) current = null;
			else current = (String)tm.lastKey();
		} else {
			current = null;
		}
	}
	Integer def = super.get("*");
	if (def != null && (pakInt == null || def > pakInt)) {
		return "*";
	}
	return pack;
    }
    
    public Integer get(Object key) {
      if (null == key) {
        return null;
      }
	if (key instanceof String) {
		return super.get(key);
	}

	key = resolve(key);
	if (key == null) {
		return null;
	}
	return super.get(key);
    }
	
    public boolean testLog (Object target, int level) {
    boolean result = false;
	Integer i = _prefsCache.get(target);
	if (i == null) {
	    i = this.get(target);
	    if (i != null)
		_prefsCache.put(target, i);
	}
	if (i == null || i >= level) result = true;

	return result;
    }

    public void load(Reader rdr)
	    throws IOException {

        BufferedReader input;
        if (rdr instanceof BufferedReader) {
            input = (BufferedReader) rdr;
        } else {
            input = new BufferedReader(rdr);
        }
	boolean  changed = false;
	int i;
	while (input.ready()) {
	    String line = input.readLine();
	    if ( line == null ) continue;
	    if ( line.startsWith("#") ) continue ;
	    i = line.indexOf('=');
	    if ( i > -1 && i < line.length()-1 ) {
		String name = line.substring(0, i);
		String tag = line.substring(i+1);
		int x = Integer.MIN_VALUE;
		try {
		    x = Integer.parseInt(tag);
		} catch (NumberFormatException e) {
		    x = stringToLevelSafe(tag);
		}
        	if (x > Integer.MIN_VALUE) {
		    super.put(name, x);
		    changed = true;
	    	}

	    }
	}
	if (changed) {
	    _changeWatcher.update();
	    _changeWatcher.notifyObservers();
	}
    }

    public void store(Writer wtr)
        throws IOException {

        PrintWriter output;
        if (wtr instanceof PrintWriter) {
         output = (PrintWriter) wtr;
        } else if (wtr instanceof BufferedWriter) {
            output = new PrintWriter(wtr);
        } else {
            output = new PrintWriter(new BufferedWriter(wtr));
        }

	for ( Map.Entry entry : entrySet() ) {
	    output.print( entry.getKey() );
	    output.print('=');
	    output.println(levelToString(((Integer)entry.getValue()).intValue()));
	}
	output.flush();
    }

	public static final String levelToPrefix(int level) {
		switch (level) {
		case LEVEL.EMERG0:
		case LEVEL.ALERT1:
		case LEVEL.CRIT2:
		case LEVEL.ERR3:
			 return "EE";
		case LEVEL.WARNING4:
			 return "WW";
		case LEVEL.DEBUG7:
		case LEVEL.MODE8:
		case LEVEL.TASK9:
		case LEVEL.MESSAGE10:
		case LEVEL.EVENT11:
			 return "DD";
		case LEVEL.METHOD12:
		case LEVEL.RETURN13:
		case LEVEL.BRANCH14:
			 return "TT";
		default:
			 return "II";
		}
	}

    public static final String levelToString(int level) {
        switch (level) {
	    case 0: return "EMERG";
	    case 1: return "ALERT";
	    case 2: return "CRIT";
	    case 3: return "ERR";
	    case 4: return "WARNING";
	    case 5: return "NOTICE";
	    case 6: return "INFO";
	    case 7: return "DEBUG";
	    case 8: return "DEBUG MODE";
	    case 9: return "DEBUG TASK";
	    case 10: return "DEBUG MESSAGE";
	    case 11: return "DEBUG EVENT";
	    case 12: return "DEBUG METHOD";
	    case 13: return "DEBUG RETURN";
	    case 14: return "DEBUG BRANCH";
	default:
	    return levelToString(LEVEL.INFO6);
	}
    }
    
    public static final int stringToLevelSafe(String levelName) {
      try{
	return stringToLevel(levelName);
      } catch (IllegalArgumentException e) {
	return LEVEL.INFO6;
      }
    }

    /* Accepts full level names as well as their short aliases. */
    public static final int stringToLevel(String levelName) throws IllegalArgumentException {
        levelName = levelName.toUpperCase();
        if (levelName.startsWith(LVNAMES.EE)) return 3;
        if (levelName.startsWith(LVNAMES.WW)) return 4;
        if (levelName.startsWith(LVNAMES.II)) return 6;
        if (levelName.startsWith(LVNAMES.DD)) return 11;
        if (levelName.startsWith(LVNAMES.TT)) return 14;
        if (levelName.startsWith(LVNAMES.ALERT1)) return 1;
	if (levelName.startsWith(LVNAMES.BRANCH14)) return 14;
	if (levelName.startsWith(LVNAMES.BRANCH)) return 14;
	if (levelName.startsWith(LVNAMES.CRIT2)) return 2;
	if (levelName.startsWith(LVNAMES.EMERG0)) return 0;
	if (levelName.startsWith(LVNAMES.ERR3)) return 3;
	if (levelName.startsWith(LVNAMES.EVENT11)) return 11;
	if (levelName.startsWith(LVNAMES.EVENT)) return 11;
	if (levelName.startsWith(LVNAMES.INFO6)) return 6;
	if (levelName.startsWith(LVNAMES.MESSAGE10)) return 10;
	if (levelName.startsWith(LVNAMES.MESSAGE)) return 10;
	if (levelName.startsWith(LVNAMES.METHOD12)) return 12;
	if (levelName.startsWith(LVNAMES.METHOD)) return 12;
	if (levelName.startsWith(LVNAMES.MODE8)) return 8;
	if (levelName.startsWith(LVNAMES.MODE)) return 8;
	if (levelName.startsWith(LVNAMES.NOTICE5)) return 5;
	if (levelName.startsWith(LVNAMES.RETURN13)) return 13;
	if (levelName.startsWith(LVNAMES.RETURN)) return 13;
	if (levelName.startsWith(LVNAMES.TASK9)) return 9;
	if (levelName.startsWith(LVNAMES.TASK)) return 9;
	if (levelName.startsWith(LVNAMES.WARNING4)) return 4;
	if (levelName.startsWith(LVNAMES.DEBUG7)) return 7;
        if (levelName.startsWith("MAX")) return 14;
        throw new IllegalArgumentException("Unknown log level alias: "+levelName);
    }
}
