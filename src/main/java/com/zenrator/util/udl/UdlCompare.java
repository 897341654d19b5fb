/*
 * Tests two Udl trees for structural equality and also orders them as a Comparator. The static
 * equals checks name, type and typed data, then attributes key by key in iteration order, then
 * child elements matched in any order, recursing into both. compare walks name, data string,
 * attribute count and attributes, recursing on attributes, and UdlParse sorts attributes with it
 * before writing XML.
 */
package com.zenrator.util.udl;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class UdlCompare implements Comparator {
    /**
     * Starts from true; each failed check clears rtnBool, and the attribute and child stages run
     * only while it is still true, so the first mismatch decides.
     */
    public static boolean equals(Udl base, Udl target) {
        boolean rtnBool = true;

        if (base != null && target != null) {
            // Names must match before types are consulted, and differing types go straight to
            // false.
            if (!base.getName().equals(target.getName())) {
                rtnBool = false;
            } else if (base.getType().equals(target.getType())) {
                // Data comparison branches on the type code; a type outside these cases falls to
                // default, leaving only name, attributes and children to decide.
                switch (UdlTypes.determineUdlType(base.getType())) {
                case UdlTypes._INT: // Integer
                    if (base.getDataAsInt() != target.getDataAsInt()) {
                        rtnBool = false;
                    }

                    break;
                case UdlTypes._LONG: // Long
                    if (base.getDataAsLong() != target.getDataAsLong()) {
                        rtnBool = false;
                    }

                    break;
                case UdlTypes._DOUBLE: // Double
                    // Primitive != on doubles means NaN data never matches itself, while 0.0 and
                    // -0.0 match.
                    if (base.getDataAsDouble() != target.getDataAsDouble()) {
                        rtnBool = false;
                    }

                    break;
                case UdlTypes._STRING: // String
                case UdlTypes._TIMESTAMP: // just compare the string representations
                    if (!base.getDataAsString().equals(target.getDataAsString())) {
                        rtnBool = false;
                    }

                    break;
                case UdlTypes._BYTECODE: // byte[]
                    byte[] baseData = base.getDataAsBytes();
                    byte[] targetData = target.getDataAsBytes();

                    // Byte data matches only with equal length and equal bytes at every index, and
                    // the loop stops at the first difference.
                    if (baseData.length != targetData.length) {
                        rtnBool = false;
                    } else { // See if the actual data is the same
                        for (int i = 0; i < baseData.length; i++) {
                            if (baseData[i] != targetData[i]) {
                                rtnBool = false;

                                break;
                            }
                        }
                    }

                    break;
                case UdlTypes._BOOLEAN: // boolean
                    if (base.getDataAsBoolean() != target.getDataAsBoolean()) {
                        rtnBool = false;
                    }
                    break;
                case UdlTypes._VECTOR: // vector
                    Vector bv = base.getDataAsVector();
                    Vector tv = target.getDataAsVector();
                    if (bv.size() != tv.size()) {
                        rtnBool = false;
                    } else { // See if the elements are the same
                        int len = bv.size();
                        for (int i=0; i < len; i++) {
                            Object bo = bv.get(i);
                            Object to = tv.get(i);
                            // Vector elements must share a runtime class and a toString result, so
                            // Integer 1 and Long 1 differ even though both print "1".
                            if (bo.getClass() != to.getClass()) {
                                rtnBool = false;
                                break;
                            } else {
                                if (!bo.toString().equals(to.toString())) {
                                    rtnBool = false;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            } else {
                rtnBool = false;
            }

            if (rtnBool) {
                // compare the attributes
                Set bset = base.attributeKeys();
                Set tset = target.attributeKeys();

                // Both key sets are walked in lockstep, so the same attributes in a different
                // iteration order still give false.
                if (bset.size() == tset.size()) {
                    int len = bset.size();
                    Iterator bit = bset.iterator();
                    Iterator tit = tset.iterator();

                    for (int i = 0; i < len; i++) {
                        String batr = (String) bit.next();
                        String tatr = (String) tit.next();

                        // this enforces attribute ordering
                        if (!batr.equals(tatr)) {
                            rtnBool = false;
                            break;
                        } else {
                            // check the attribute
                            Udl bat = base.getAttribute(batr);
                            Udl tat = target.getAttribute(tatr);
                            // Recursing applies the full name, type, data, attribute and child
                            // check to each attribute Udl.
                            rtnBool = equals(bat, tat);

                            if (!rtnBool) {
                                break;
                            }
                        }
                    }
                } else {
                    rtnBool = false;
                }
            }

            if (rtnBool) { // check the sub elements
                Vector bev = (Vector) base.elements();
                // The shallow clones let matched children be removed from the target copy without
                // touching either Udl's own element list.
                bev = (Vector) bev.clone();
                Vector tev = (Vector) target.elements();
                tev = (Vector) tev.clone();

                if (bev.size() == tev.size()) {
                    int len = bev.size();

                    for (int i = 0; i < len; i++) {
                        Udl belem = (Udl) bev.get(i);
                        boolean found = false;

                        // Children match regardless of order: each base child takes the first
                        // equal target child, which is then removed so it can't match twice. Base
                        // [a, a] against target [a, b] fails on the second a, while [a, b] against
                        // [b, a] succeeds.
                        for (int j = 0; j < tev.size(); j++) {
                            Udl telem = (Udl) tev.get(j);

                            if (equals(belem, telem)) {
                                tev.remove(j);
                                found = true;
                                belem = null;

                                break;
                            }
                        }

                        if (!found) {
                            rtnBool = false;

                            break;
                        }
                    }
                } else {
                    rtnBool = false;
                }
            }

            return rtnBool;
        } else if (base == target) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Orders by name, then data string, then attribute count, then attributes pairwise; type and
     * child elements are never consulted, so Udls that equals() tells apart can compare as 0.
     */
    public int compare(Object obj, Object obj1) {
        int rtnInt = 0;
        Udl u1 = (Udl) obj;
        Udl u2 = (Udl) obj1;

        // lets get rid of the trivial case
        if (u1 == u2) {
            if (u1 == null) {
                // both are null
                return 0;
            } else {
                // both are the same non-null object
            }
        } else {
            // A null first argument returns Integer.MAX_VALUE and a null second returns
            // Integer.MIN_VALUE, placing null Udls after non-null ones when sorting.
            if (u1 == null) {
                // while u2 is not null
                return Integer.MAX_VALUE;
            } else if (u2 == null) {
                // while u1 is not null
                return Integer.MIN_VALUE;
            } else {
                // starting with non-trivial cases
            }
        }

        // check the Names
        if (u1.getName() == u2.getName()) {
            // either both null or both same object
        } else {
            // Null names likewise sort after named Udls, using values one step inside the null-Udl
            // extremes.
            if (u1.getName() == null) {
                // as above, this accounts for Integer.MAX_VALUE
                return Integer.MAX_VALUE-1;
            } else if (u2.getName() == null) {
                return Integer.MIN_VALUE+1;
            } else {
                // ok, now strings are significantly non-trivial
                rtnInt = u1.getName().compareTo(u2.getName());

                if (rtnInt != 0) {
                    return rtnInt;
                }
            }
        }

        // check the DataAsString
        String s1 = u1.getDataAsString();
        String s2 = u2.getDataAsString();

        if (s1 == s2) {
            // either both null or both same object
        } else {
            // Unlike names, null data sorts first: a null s1 yields a large negative result.
            if (s1 == null) {
                return Integer.MIN_VALUE+2;
            } else if (s2 == null) {
                return Integer.MAX_VALUE-2;
            } else {
                // ok, now strings are significantly non-trivial
                rtnInt = s1.compareTo(s2);

                if (rtnInt != 0) {
                    return rtnInt;
                }
            }
        }

        // check how many attributes each has
        Collection c1 = u1.attributes();
        Collection c2 = u2.attributes();
        // Reversed subtraction puts the Udl with more attributes first: u1 with 3 and u2 with 1
        // give 1 - 3 = -2.
        rtnInt = c2.size() - c1.size();

        if (rtnInt != 0) {
            return rtnInt;
        }

        // Now compare the attributes
        Enumeration e1 = u1.getAttributes();
        Enumeration e2 = u2.getAttributes();

        while (e1.hasMoreElements() && e2.hasMoreElements()) {
            Udl su1 = (Udl) e1.nextElement();
            Udl su2 = (Udl) e2.nextElement();
            // Attributes are compared pairwise in enumeration order by recursing, and the first
            // nonzero result wins.
            rtnInt = compare(su1, su2);

            if (rtnInt != 0) {
                return rtnInt;
            }
        }

        return 0;
    }

    public boolean equals(Object obj) {
        // Any UdlCompare equals any other, since the comparator keeps no state.
        return obj.getClass().equals(this.getClass());
    }
}
