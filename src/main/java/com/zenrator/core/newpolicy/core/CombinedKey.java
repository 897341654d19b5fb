/*
 * Composite key built from an array of parts, so that the same parts given in a different order
 * make an equal key with the same hash. The constructor keeps a copy sorted by hashCode and XORs
 * the non-null hash codes, which gives the same result in any order. equals then compares the two
 * sorted arrays slot by slot.
 */
package com.zenrator.core.newpolicy.core;

public class CombinedKey {

    private Object[]        _keyList    =       null;
    private int             _hashed     =       0;


    public CombinedKey( Object keyList[] ) {
        _keyList = orderKeys(keyList);
        for(int i = 0;i < keyList.length;i++) {
            if(keyList[i] != null)
                _hashed ^= keyList[i].hashCode();
        }
    }

    /**
     * Insertion pass: each value walks the output array. An empty slot takes it; otherwise, if the
     * carried value's hash is smaller, the two swap and the larger value carries on. Hashes 5, 2,
     * 7 give [5], then [2,5], then [2,5,7]. Ties keep arrival order. A null slot counts as free,
     * so null parts end up in the trailing slots.
     */
    private Object[] orderKeys(Object keyList[]) {
        Object[] returnvalue = new Object[keyList.length];
        for(int i = 0;i < keyList.length;i++) {
            Object newvalue = keyList[i];
            for(int j = 0;j < returnvalue.length;j++) {
                if(returnvalue[j] == null) {
                    returnvalue[j] = newvalue;
                    break;
                } else {
                    if(newvalue != null) {
                        if(newvalue.hashCode() < returnvalue[j].hashCode()) {
                            Object tmp = returnvalue[j];
                            returnvalue[j] = newvalue;
                            newvalue = tmp;
                        }
                    }
                }
            }
        }
        return returnvalue;
    }

    public String toString() {
        String retVal = "(";
        for(int i = 0; i < _keyList.length; i++){
            Object val = _keyList[i];
            retVal = retVal + val.toString();
            if(i < _keyList.length -1)
                retVal = retVal + ", ";
        }
        retVal = retVal + ")" ;
        return retVal;
    }

    /**
     * Keys of equal length match only if each slot pair is equal or both null. Two zero-length
     * keys never set retval, so they compare unequal.
     */
    public boolean equals(Object obj) {
        boolean retval  = false;
        if(obj instanceof CombinedKey ) {
            CombinedKey ck = (CombinedKey) obj;
            if(ck._keyList.length == _keyList.length) {
                for( int i=0;i< _keyList.length ;i++) {
                    if( null == _keyList[i] && null == ck._keyList[i])
                        retval = true;
                    else if(null == _keyList[i] || (!_keyList[i].equals(ck._keyList[i]))) {
                        retval = false;
                        break;
                    } else {
                        retval = true;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * XOR of the part hashes, so order does not matter: parts with hashes 6 and 3 give 5 in either
     * order.
     */
    public int hashCode() {
        return _hashed;
    }

}
