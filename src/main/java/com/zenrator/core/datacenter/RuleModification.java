package com.zenrator.core.datacenter;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.util.List;
import java.util.Vector;

/**
 * <li>Title: RuleModification</li>
 * <li>Description: RuleModification is an object used to transmit the addition or
 * an subtraction of rules.</li>
 */
public class RuleModification
    implements StorableUdl
{
    // xml tags used in the toUdl method
    public static final String RULE_SUBSCRIPTIONS = "ruleinformation";
    public static final String ADD                = "add";
    public static final String REMOVE             = "remove";
    public static final String UNIQUE_ID          = "uniquename";
    public static final String DISPLAY_NAME       = "name";
    public static final String TRUNCATE           = "truncate";

    /**
     * One lock guards both list pairs, so a uid and its name are always appended together and
     * toUdl never sees the two lists at different lengths.
     */
    private Object       _semephore      = new Object();
    /**
     * Stays null until the first add call; callers of the getters must handle null as well as
     * empty.
     */
    private List<Long>   _addUids        = null;
    private List<String> _addNames       = null;
    private List<Long>   _removeUids     = null;
    private List<String> _removeNames    = null;
    private boolean      _truncate       = false;

    public RuleModification()
    {

    }

    /**
     * Adds a rule specification to the modification list.  Unique identifier, and recognizable name.
     * @param uniquename The rules unique detection series id.
     * @param name
     */
    public void add(long uniquename, String name)
    {
        synchronized(_semephore) {
            // Both lists are created together, so the names list is non-null whenever the uids
            // list is.
            if (null == _addUids) {
                _addUids   = new Vector<Long>();
                _addNames = new Vector<String>();
            }
            _addUids.add(uniquename);
            _addNames.add(name);
        }
    }

    /**
     * Adds a rule specification to the removal list.  Unique identifier, and recognizable name.
     * @param uniquename The rules unique detection series id.
     * @param name
     */
    public void remove(long uniquename, String name)
    {
        synchronized(_semephore) {
            if (null == _removeUids) {
                _removeUids   = new Vector<Long>();
                _removeNames = new Vector<String>();
            }
            _removeUids.add(uniquename);
            _removeNames.add(name);
        }
    }

    /**
     * This method flags the active rules in a ruleset racine to be truncated, or dropped.
     */
    public boolean setTruncate()
    {
        // Assigns true and returns it, so the result is always true; there is no way to clear the
        // flag once set.
        return (_truncate = true);
    }

    /**
     * Get the list of rules to be added.
     */
    public List<Long> getAddUidsList()
    {
        // Returns the live list, not a copy, and null when nothing was added.
        return _addUids;
    }

    /**
     * Get the list for the add rule names.
     */
    public List<String> getAddNamesList()
    {
        return _addNames;
    }

    /**
     * Get the list of rules to be removed.
     */
    public List<Long> getRemoveUidsList()
    {
        return _removeUids;
    }

    /**
     * Get the list for the remove rule names.
     */
    public List<String> getRemoveNamesList()
    {
        return _removeNames;
    }

    /**
     * This method returns true if all loaded rules are to be truncated.
     */
    public boolean getTruncate()
    {
        return _truncate;
    }

    /**
     * Emits the truncate element first, then every add, then every remove, each add/remove
     * carrying the uid and display name at the same index.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(RULE_SUBSCRIPTIONS);
        int size;

        // Holding the lock keeps add and remove from appending while the lists are walked.
        synchronized(_semephore) {
            if (_truncate) {
                Udl element = new Udl(TRUNCATE);
                udl.addElement(element);
            }
            if (null != _addUids) {
                size = _addUids.size();
                for (int i = 0; i < size; i++) {
                    Udl element = new Udl(ADD);
                    element.addAttribute(UNIQUE_ID,  _addUids.get(i).longValue());
                    element.addAttribute(DISPLAY_NAME, _addNames.get(i));
                    udl.addElement(element);
                }
            }
            if (null != _removeUids) {
                size = _removeUids.size();
                for (int i = 0; i < size; i++) {
                    Udl element = new Udl(REMOVE);
                    element.addAttribute(UNIQUE_ID,  _removeUids.get(i).longValue());
                    element.addAttribute(DISPLAY_NAME, _removeNames.get(i));
                    udl.addElement(element);
                }
            }
        }
        return udl;
    }
}
