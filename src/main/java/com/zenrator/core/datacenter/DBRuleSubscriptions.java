/*
 * Collects pending subscription changes as pairs of user and rule ids, with one pair of lists for
 * additions and one for removals, plus a truncate flag, and serialises them all into one Udl. add
 * and remove append under a shared lock, and toUdl reads under the same lock, so toUdl never sees
 * a pair half-written.
 */
package com.zenrator.core.datacenter;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.util.List;
import java.util.Vector;

/**
 * Pending additions and removals of user/rule subscriptions.
 */
public class DBRuleSubscriptions implements StorableUdl
{
    /**
     * The static strings for udl field names.
     */
    public static final String RULE_SUBSCRIPTIONS = "rulesubscriptions";
    public static final String ADD = "add";
    public static final String REMOVE= "remove";
    public static final String USER = "user";
    public static final String RULE = "rule";
    public static final String TRUNCATE = "truncate";

    /**
     * Guards creation of and appends to the four lists, as well as toUdl's reads of them.
     */
    private Object _semephore = new Object();

    private List<Long> _addUser = null;
    private List<Long> _addRule = null;
    private List<Long> _removeUser = null;
    private List<Long> _removeRule = null;

    private boolean _truncate = false;


    /**
     * Only the lists count here; a set truncate flag with no pairs still reports empty.
     */
    public boolean isEmpty()
    {
        for (List l : new List[]{_addUser, _addRule, _removeUser, _removeRule })
        {
            if ( l != null && false == l.isEmpty() )
                return false;
        }
        return true;
    }


    public void add( long user, long rule )
    {
        synchronized( _semephore )
        {
            // The user and rule lists are created together and appended together, which keeps them
            // the same length so index i pairs user i with rule i.
            if ( _addUser == null )
            {
                _addUser = new Vector< Long >();
                _addRule = new Vector< Long >();
            }
            _addUser.add( user );
            _addRule.add( rule );
        }
    }

    public void remove( long user, long rule )
    {
        synchronized( _semephore )
        {
            if ( _removeUser == null )
            {
                _removeUser = new Vector< Long >();
                _removeRule = new Vector< Long >();
            }
            _removeUser.add( user );
            _removeRule.add( rule );
        }
    }

    /**
     * Always returns true, the value of the assignment; nothing in this class clears the flag
     * again.
     */
    public boolean setTruncate()
    {
        return _truncate = true;
    }

    /**
     * Returns the live list itself, or null before the first add.
     */
    public List<Long> getAddUserList()
    {
        return _addUser;
    }

    public List<Long> getAddRuleList()
    {
        return _addRule;
    }

    public List<Long> getRemoveUserList()
    {
        return _removeUser;
    }
        
    public List<Long> getRemoveRuleList()
    {
        return _removeRule;
    }

    public boolean getTruncate()
    {
        return _truncate;
    }

    /**
     * Output order is a truncate element first if the flag is set, then adds, then removes, each
     * in call order; after add(5,9), add(5,10) and remove(7,9) it holds add 5/9, add 5/10, remove
     * 7/9.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(RULE_SUBSCRIPTIONS);

        synchronized( _semephore )
        {
            if ( _truncate )
            {
                Udl element = new Udl( TRUNCATE );
                udl.addElement( element );
            }
            if ( _addUser != null )
            {
                for( int i = 0, iEnd = _addUser.size(); i < iEnd; i++ )
                {
                    Udl element = new Udl( ADD );
                    element.addAttribute( USER, _addUser.get( i ).longValue() );
                    element.addAttribute( RULE, _addRule.get( i ).longValue() );
                    udl.addElement( element );
                }
            }
            if ( _removeUser != null )
            {
                for( int i = 0, iEnd = _removeUser.size(); i < iEnd; i++ )
                {
                    Udl element = new Udl( REMOVE );
                    element.addAttribute( USER, _removeUser.get( i ).longValue() );
                    element.addAttribute( RULE, _removeRule.get( i ).longValue() );
                    udl.addElement( element );
                }
            }
        }

        return udl;
    }

}
