package com.zenrator.core.toolactions.session.sonicwall;

import com.zenrator.util.MalformedIpAddressException;

public class SonicWallAccessRule
{
    public static final int ACTION_ALLOW = 1;
    public static final int ACTION_DENY  = 2;

    private int             _priority;
    private String          _action;
    private String          _service;
    private IfaceAccessRule _source;
    private IfaceAccessRule _destination;
    private boolean         _enabled;

    /**
     * Throws NumberFormatException for a non-numeric priority and MalformedIpAddressException for
     * a bad source or destination address.
     */
    public SonicWallAccessRule(String pri, String action, String service, String src, String dst) 
    	throws MalformedIpAddressException, NumberFormatException
    {
        _priority = Integer.parseInt(pri);
        _action = action;
        _service = service;
        _source = new IfaceAccessRule(src);
        _destination = new IfaceAccessRule(dst);
        _enabled = true;
    }

    public SonicWallAccessRule(int priority, String action, String service, IfaceAccessRule source,
                               IfaceAccessRule destination, boolean enabled)
    {
        _priority = priority;
        _action = action;
        _service = service;
        _source = source;
        _destination = destination;
        _enabled = enabled;
    }

    /**
     * Builds a rule with the opposite action for the given source, the same service and
     * destination, priority -1 and enabled; returns null when the action is neither "allow" nor
     * "deny", ignoring case.
     */
    public SonicWallAccessRule ruleException(IfaceAccessRule source)
    {
        if (_action.equalsIgnoreCase("allow"))
        {
            return new SonicWallAccessRule(-1, "deny", _service, source, _destination, true);
        }
        else if (_action.equalsIgnoreCase("deny"))
        {
            return new SonicWallAccessRule(-1, "allow", _service, source, _destination, true);

        }
        return null;
    }

    public String toString()
    {
        // Always returns null, so string concatenation shows "null" and direct calls on the result
        // throw.
        return null;
    }

    public int getPriority()
    {
        return _priority;
    }

    public String getAction()
    {
        return _action;
    }

    public String getService()
    {
        return _service;
    }

    public IfaceAccessRule getSource()
    {
        return _source;
    }

    public IfaceAccessRule getDestination()
    {
        return _destination;
    }

    public boolean getEnabled()
    {
        return _enabled;
    }
}
