package com.zenrator.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Replaces dynamic or static variables in a string with their values.
 * It can operate on prefixed or non-prefixed variables; without a prefix
 * the set of variable names is static.
 */
public class StringReplacer {
    /**
     * Null or empty means static mode, where names are matched without a shared prefix.
     */
    String _prefix;
    /**
     * Sorted order is required: StaticVarMap finds keys by binary search, and the replace loops
     * scan from the end so a longer key beats a shorter key it starts with.
     */
    String[] _names; // Sorted variable names.
    /**
     * Non-null only in static mode. It runs parallel to _names, so it is sorted too and can be
     * binary searched.
     */
    char[] _range = null; // The first character of each key: the character range.
    static final String ERR_NO_REMOV = "StringReplacer static variable map does not allow key removal.";
    static final String ERR_NO_ADD = "StringReplacer static variable map does not allow key addition.";

    /**
     * Constructor that takes a key prefix and variable names as objects. 
     * @param prefix The prefix of all the variable keys, or null for static variable names.
     * @param defaultNames The list of variable keys. Elements must be Strings.
     * @throws IllegalArgumentException When a name is null or does not start with the given 'prefix'.
     * @throws ArrayStoreException When 'defaultNames' do not contain only String elements.
     */
    @SuppressWarnings("unchecked")
    public StringReplacer(String prefix, List defaultNames) throws IllegalArgumentException, ArrayStoreException {
        _prefix = prefix;
        _names = new String[defaultNames.size()];
        // toArray fills the given array when it fits. A non-String element raises
        // ArrayStoreException here.
        _names = (String[]) defaultNames.toArray(_names);
        // Sorting puts a key after any key that is its prefix, for example "\r" before "\r\n".
        // Scanning backward then tries the longer key first.
        Arrays.sort(_names);
        checkNames();
    }

    /**
     * Constructor that takes all variable names as a List object.
     * @param staticNames The full list of variable names.
     * @throws ArrayStoreException When the given elements are not of type String. 
     */
    public StringReplacer(List staticNames) throws ArrayStoreException {
        this(null, staticNames);
    }
    
    /**
     * Constructor that takes a key prefix and variable names as objects.
     * @param prefix The prefix of all the variable keys.
     * @param defaultNames The list of variable keys, all of which must start with 'prefix'.
     * @throws IllegalArgumentException When a name is null or does not start with the prefix.
     */
    public StringReplacer(String prefix, String[] defaultNames) throws IllegalArgumentException {
        _prefix = prefix;
        _names = new String[defaultNames.length];
        // Copies the names, so later changes to the caller's array do not reorder or alter _names.
        System.arraycopy(defaultNames, 0, _names, 0, defaultNames.length);
        Arrays.sort(_names);
        checkNames();
    }

    /**
     * Constructor that takes all variable names as an array.
     * @param staticNames The String array of variable names.
     */
    public StringReplacer(String[] staticNames) {
        this(null, staticNames);
    }

    /**
     * Makes sure all key names start with the prefix, or records their first
     * characters when there is no prefix.
     * @throws IllegalArgumentException If any variable name is null or does not start with the prefix.
     */
    private void checkNames() {
        if (_prefix == null || _prefix.length() == 0) {
            // An empty prefix is treated like null, so this replacer becomes static.
            _range = new char[_names.length];
        }
        for (int i = _names.length - 1; i >= 0; i--) {
            if (_names[i] == null) {
                throw new IllegalArgumentException("Null variable name.");
            }
            if (_range != null) {
                 // An empty name makes charAt(0) throw StringIndexOutOfBoundsException.
                 _range[i] = _names[i].charAt(0);
            } else if (!_names[i].startsWith(_prefix)) {
                throw new IllegalArgumentException("Variable name '"+_names[i]+"' does not match prefix '"+_prefix+"'.");
            }
        }
    }

    /**
     * Get an implementation of a VariableMap that implements the static
     * subset if possible.
     * @return A dynamic or static variable map depending on the defined sub-set.
     */
    public SortedMap getVariableMap() {
        if (isStatic()) {
            return new StaticVarMap();
        } 
        // Each name starts with a null value, which replace treats as "leave the key text
        // unchanged". Entries may be added or removed freely.
        SortedMap m = new TreeMap();
        for (int i = 0; i < _names.length; i++) {
            m.put(_names[i], null);
        }
        return m;
    }

    /**
     * Get a VariableMap that implements the full set of static variables.
     * @return A static variable map.
     */
    public SortedMap getStaticVariableMap() {
        return new StaticVarMap();
    }

    /**
     * Find out if the variable map is static, such that there are no variable
     * names added or removed.
     * @return True if the variable map contains a static set of variable names.
     */
    public boolean isStatic() {
        return _range != null;
    }

    /**
     * Get the variable key prefix.
     * @return The variable key prefix or null if there is no prefix. 
     */
    public String getPrefix() {
        return _prefix;
    }

    /**
     * Replace variable keys in the data with their corresponding values from the variable map. When static
     * it is assumed that all keys must be represented in the 'values' map.
     * @param data The string text that may or may not contain variable names.
     * @param values The variable map that must be compatible with the data being replaced.
     * @return A string with variables names replaced by actual variable values.
     * @throws IllegalArgumentException If the variable map is static and does not have a complete set
     * of keys in it.
     */
    public String replace(String data, SortedMap values) throws IllegalArgumentException {
        // An empty map returns the data unchanged, even in static mode, where the key check is
        // skipped.
        if (data == null || data.length() == 0 || values == null || values.size() == 0) {
            return data;
        }
        String[] keys = null;
        if (values instanceof StaticVarMap) {
            StaticVarMap svm = (StaticVarMap) values;
            // A StaticVarMap hands back the same sorted _names array it was built from. That lets
            // the Arrays.equals check below pass for maps made by this replacer.
            keys = svm.getKeys();
        } else {
            keys = new String[values.size()];
            keys = (String[]) values.keySet().toArray(keys);
        }        
        // Prefix mode matches on the map's own keys, not _names, so keys added to the map are
        // replaced too.
        if (!isStatic()) { // Don't even check the keys...
            return tagReplace(data, _prefix, keys, values);
        } else if (!Arrays.equals(_names, keys)) { // Confirm static variable keys...
            throw new IllegalArgumentException("Variable names do not match. Dynamic variable names require constant prefix key.");
        }
        return generalReplace(data, _range, _names, values);
    }

    /**
     * A general replacement routine for non-prefixed variable names.
     * @param data A non-null and non-empty data string
     * @param range A non-null and sorted character array of lenth > 0.
     * @param keys A non-null array of key Strings with the same number of elements as range.
     * @param values A non-null map of key-value pairs.
     * @return The data with all found keys replaced by their values.
     */
    private String generalReplace(String data, char[] range, String[] keys, Map values) {
        StringBuffer head = new StringBuffer(data.length());
        String tail = data;
        int start = 0, x = 0, current = 0, i = 0;
        do {
            for (x=-1, current = -1, i=start; i < tail.length(); i++) {
                // With duplicate first characters, binarySearch may land on any one of them. The
                // loop below moves to the last so the backward scan covers them all.
                x = Arrays.binarySearch(range, tail.charAt(i));
                if (x > -1) {
                    // Move to the last key starting with this character
                    while (x+1 < range.length && range[x+1] == tail.charAt(i)) {
                        x++;
                    }
                    current = i;
                    break;
                }
            }
            if (current >= 0) {
                String key = null;                
                // Tries every key sharing this first character, longest-sorting first, and stops
                // at the first one present at 'current'.
                while (x > -1 && range[x] == tail.charAt(current)) {
                    key = keys[x];
                    if (tail.startsWith(key, current)) {
                        break;
                    }
                    key = null;
                    x--;                    
                }
                if (key != null) {
                    String val = (String) values.get(key);
                    // A null value keeps the key text itself in the output.
                    if (val == null) {
                        val = key;
                    }
                    head.append(tail.substring(start, current)); 
                    head.append(val);
                    start = current + key.length();
                } else {
                    // No key matched, so copy one character and move past it. This guarantees the
                    // loop always advances.
                    head.append(tail.substring(start, current+1));
                    start = current + 1;
                }
            } else {
                // No key character is left in the rest of the data; copy the remainder and finish.
                head.append(tail.substring(start));
                start = tail.length();
            }            
        } while (start < tail.length());
        return head.toString();
    }

    /**
     * A general replacement routine for prefixed variable names.
     * @param data A non-null and non-empty data string
     * @param tag The non-null and non-empty prefix string. 
     * @param keys A non-null sorted array of key Strings.
     * @param values A non-null map of key-value pairs.
     * @return The data with all found keys replaced by their values.
     */
    private String tagReplace(String data, String tag, String[] keys, Map values) {
        StringBuffer head = new StringBuffer(data.length());
        String tail = data;
        int start = 0, current = 0;
        do {
            // Only positions where the prefix occurs are candidates, for example each "$".
            current = tail.indexOf(tag, start);
            if (current >= 0) {
                String key = null;                
                // Keys are sorted, so going backward tries "$10" before "$1" when both could
                // match.
                for (int x=keys.length-1; x >= 0; x--) {
                   key = keys[x];
                   if (tail.startsWith(key, current)) {
                       break;
                   }
                   key = null;
                }
                if (key != null) {
                    String val = (String) values.get(key);
                    if (val == null) {
                        val = key;
                    }                    
                    head.append(tail.substring(start, current));
                    head.append(val);
                    start = current + key.length();
                } else {
                    // The prefix is not followed by a known key. Keep it literally and search
                    // again one character later.
                    head.append(tail.substring(start, current+1));
                    start = current + 1;
                }
            } else {
                head.append(tail.substring(start));
                start = tail.length();
            }            
        } while (start < tail.length());
        return head.toString();
    }

   /** 
     * An implementation of the variable map when the set of variable
     * keys is static.  Does not support adding or removing key.
     */
    @SuppressWarnings("unchecked")
    private class StaticVarMap implements SortedMap {
        String[] _values;
        
        StaticVarMap() {
            _values = new String[_names.length];
        }
        public int size() {
            return _values.length;
        }

        public boolean isEmpty() {
            return _values.length == 0;
        }

        private int findKey(Object key) {
            String s = key.toString();
            // The key's string form is looked up, so non-String keys match by their text. A
            // negative index means the key is unknown.
            return Arrays.binarySearch(_names, s);
        }

        public boolean containsKey(Object key) {
            if (key instanceof String) {
                return findKey(key) > -1;
            }
            return false;
        }

        public boolean containsValue(Object value) {
            if (value == null) {
                return false;
            }
            if (value instanceof String) {
                for (int i=0; i<_values.length; i++) {
                    if (_values[i] != null && _values[i].equals(value)) {
                        return true;
                    }
                }
            }            
            return false;
        }

        public Object get(Object key) {
            int i = findKey(key);
            if (i < 0) {
                return null;
            }
            return _values[i];
        }

        public Object put(Object key, Object value) {
            int i = findKey(key);
            if (i < 0) {
                // Keys outside the fixed set cannot be added.
                throw new IllegalArgumentException(ERR_NO_ADD); 
            }            
            String s = _values[i];
            // Stores the value's string form, not the object.
            _values[i] = value == null ? null : value.toString(); 
            return s;
        }

        public Object remove(Object key) {
            return put(key, null);
        }

        /**
         * Entries whose keys are not in the fixed set are skipped without an error.
         */
        public void putAll(Map t) {
            Iterator i = t.entrySet().iterator();
            while (i.hasNext()) {
                try {
                    Map.Entry e = (Map.Entry) i.next();
                    put(String.valueOf(e.getKey()), e.getValue());
                } catch (IllegalArgumentException e) {
                }
            }
        }

        public void clear() {
            throw new UnsupportedOperationException(ERR_NO_REMOV);
        }

        public Set keySet() {
            // Returns a new set each call; changing it does not affect this map.
            return new TreeSet(Arrays.asList(_names));
        }

        public Collection values() {
            // Arrays.asList is backed by _values: writes through set() show up in the map, and the
            // list cannot change size.
            return Arrays.asList(_values);
        }

        public Set entrySet() {
            throw new UnsupportedOperationException("VariableMap has no entrySet.");            
        }

        private String getPrefix() {
            return _prefix;
        }

        private String[] getKeys() {
            return _names;
        }
        
        /* (non-Javadoc)
         * @see java.util.SortedMap#comparator()
         */
        public Comparator comparator() {
            // A null comparator means natural String order, the same order Arrays.sort gave
            // _names.
            return null;
        }

        /* (non-Javadoc)
         * @see java.util.SortedMap#subMap(java.lang.Object, java.lang.Object)
         */
        public SortedMap subMap(Object fromKey, Object toKey) {
            throw new UnsupportedOperationException("Method headMap() not yet implemented.");
        }

        /* (non-Javadoc)
         * @see java.util.SortedMap#headMap(java.lang.Object)
         */
        public SortedMap headMap(Object toKey) {
            throw new UnsupportedOperationException("Method headMap() not yet implemented.");
        }

        /* (non-Javadoc)
         * @see java.util.SortedMap#tailMap(java.lang.Object)
         */
        public SortedMap tailMap(Object fromKey) {
            throw new UnsupportedOperationException("Method tailMap() not yet implemented.");
        }

        /* (non-Javadoc)
         * @see java.util.SortedMap#firstKey()
         */
        public Object firstKey() {
            // Throws ArrayIndexOutOfBoundsException when there are no names.
            return _names[0];
        }

        /* (non-Javadoc)
         * @see java.util.SortedMap#lastKey()
         */
        public Object lastKey() {
            return _names[_names.length-1];
        }        
    }

    /**
     * Just a quick test to make sure everything works.
     * @param argv Ignored.
     */
    public static void main(String[] argv) {
        StringReplacer sr = new StringReplacer("$", new String[] {"$1", "$2", "$3"});
        SortedMap vm = sr.getVariableMap();
        vm.put("$1", "Hello");
        vm.put("$2", "Ted");
        System.out.println(sr.replace("$1, my name is $2. Uh $3.", vm));
        sr = new StringReplacer(null, new String[] {"\n", "\r", "\r\n", "|", "\t"});
        vm = sr.getVariableMap();
        vm.put("\r", " ");
        vm.put("\n", " ");
        vm.put("\t", " ");
        vm.put("\r\n", " ");
        System.out.println(sr.replace("BL\tAH\nbl|ast\nb\r\noo\nb\rleh|.", vm));
    }
}
