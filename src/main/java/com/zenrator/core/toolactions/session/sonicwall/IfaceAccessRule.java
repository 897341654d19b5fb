package com.zenrator.core.toolactions.session.sonicwall;

import com.zenrator.util.IpAddressByteArray;
import com.zenrator.util.MalformedIpAddressException;

public class IfaceAccessRule
{
    private IpAddressByteArray _startIp;
    private IpAddressByteArray _endIp;
    private String _iface;

    public IfaceAccessRule(IpAddressByteArray start, IpAddressByteArray end, String iface)
    {
        _startIp = start;
        _endIp = end;
        _iface = iface;
    }

    /* SonicWall rules look like:
     * 203.0.113.10 - 203.0.113.13 (X0 Subnet)
     * All (X1 Subnet)
     * 2001:db8:12:3456::8 (WAN)
     * All IPv6 (LAN)
     */
    public IfaceAccessRule(String rule) throws MalformedIpAddressException
    {
        // Parses one rule as shown above; text without a closing parenthesis, such as "All IPv6",
        // becomes an interface-only rule with both addresses null.
        int dashIdx;
        int parenIdx;
        int parenIdx2;
        if (rule.endsWith(")"))
        {
            dashIdx = rule.indexOf(" - ");
            parenIdx = rule.indexOf(" (");
            parenIdx2 = rule.indexOf(')');
            // A rule that ends with ")" but has no " (" is rejected here rather than failing later
            // in substring.
            if (parenIdx < 0 || parenIdx2 < 0)
            {
                throw new IllegalArgumentException("error parsing \"" + rule + '"');
            }
            // No " - " means a single address, stored as start with a null end; getEndIp then
            // reports the start address.
            if (dashIdx < 0)
            {
                String ipAddress = rule.substring(0, parenIdx);
                IpAddressByteArray ipa = "All".equals(ipAddress) ? null : IpAddressByteArray.valueOf(ipAddress);
                if (ipa == null && !"All".equals(ipAddress))
                {
                    throw new MalformedIpAddressException("IP address can only be set by valid IP strings: " + ipAddress);
                }
                _startIp = ipa;
                _endIp = null;
            }
            else
            {
                String ipAddress = rule.substring(0, dashIdx);
                IpAddressByteArray ipa = IpAddressByteArray.valueOf(ipAddress);
                if (ipa == null)
                {
                    throw new MalformedIpAddressException("IP address can only be set by valid IP strings: " + ipAddress);
                }
                _startIp = ipa;

                String ipAddress2 = rule.substring(dashIdx + 3, parenIdx);
                IpAddressByteArray ipa2 = IpAddressByteArray.valueOf(ipAddress2);
                if (ipa2 == null)
                {
                    throw new MalformedIpAddressException("IP address can only be set by valid IP strings: " + ipAddress2);
                }
                _endIp = ipa2;
            }
            // The interface name begins just after " ("; for "All (X1 Subnet)" that is index 5,
            // giving "X1 Subnet".
            dashIdx = parenIdx + 2;
        }
        else
        {
            _startIp = null;
            _endIp = null;
            dashIdx = 0;
            parenIdx2 = rule.length();
        }
        // parenIdx2 is the first ')', so an interface name that itself holds ')' is cut short at
        // it.
        _iface = rule.substring(dashIdx, parenIdx2);
    }

    /**
     * Only fields that are non-null on this side are compared, so a null field here matches
     * anything and a.equals(b) need not equal b.equals(a); hashCode is not overridden.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof IfaceAccessRule))
        {
            return false;
        }
        IfaceAccessRule i = (IfaceAccessRule) o;
        if (_startIp != null && !_startIp.equals(i._startIp))
        {
            return false;
        }
        if (_endIp != null && !_endIp.equals(i._endIp))
        {
            return false;
        }
        if (_iface != null && !_iface.equals(i._iface))
        {
            return false;
        }
        return true;
    }

    public String toString()
    {
        if (_endIp != null)
        {
            return _startIp.getStringValue() + " - " + _endIp.getStringValue() + " (" + _iface + ')';
        }
        if (_startIp != null)
        {
            return _startIp.getStringValue() + " (" + _iface + ')';
        }
        return _iface;
    }

    public IpAddressByteArray getStartIp()
    {
        return _startIp;
    }

    public IpAddressByteArray getEndIp()
    {
        if (_endIp == null)
        {
            return _startIp;
        }
        return _endIp;
    }

    public String iface()
    {
        return _iface;
    }
}
