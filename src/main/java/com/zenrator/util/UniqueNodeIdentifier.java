/*
 * Holds four identifying values for a node, three strings and a long, and turns them into a Udl
 * record named UniqueNodeIdentifier through toUdl, as StorableUdl asks. The uuid can be given as a
 * long or as decimal text; the text forms go through Long.parseLong, which throws
 * NumberFormatException on null or non-numeric input.
 */
package com.zenrator.util;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

public class UniqueNodeIdentifier implements StorableUdl {
    private String _name = null;
    private String _uniqueId = null;
    private String _manager = null;
    private long _uuid = 0;

    /**
     * Starts the three strings as empty rather than null and the uuid at zero, so toUdl on a fresh
     * instance writes empty strings.
     */
    public UniqueNodeIdentifier() {
        _name = "";
        _uniqueId = "";
        _manager = "";
        _uuid = 0;
    }

    public UniqueNodeIdentifier(final String name, final String uniqueId, final String manager, final String uuid) {
        _name = name;
        _uniqueId = uniqueId;
        _manager = manager;
        _uuid = Long.parseLong(uuid);
    }

    public UniqueNodeIdentifier(final String name, final String uniqueId, final String manager, final long uuid) {
        _name = name;
        _uniqueId = uniqueId;
        _manager = manager;
        _uuid = uuid;
    }

    public String getName() {
        return _name;
    }

    public String getUniqueId() {
        return _uniqueId;
    }

    public String getManager() {
        return _manager;
    }

    public long getUuid() {
        return _uuid;
    }

    public void setName(final String name) {
        _name = name;
    }

    public void setUniqueId(final String uniqueId) {
        _uniqueId = uniqueId;
    }

    public void setManager(final String manager) {
        _manager = manager;
    }

    public void setUuid(final String uuid) {
        _uuid = Long.parseLong(uuid);
    }

    @Override
    public Udl toUdl() {
        final Udl temp = new Udl("UniqueNodeIdentifier");

        temp.addAttribute("Name", _name);
        temp.addAttribute("UniqueId", _uniqueId);
        temp.addAttribute("Manager", _manager);
        // The long is stored under the key uuid_, which differs in case and suffix from the other
        // three keys, so anything reading the record must use that exact spelling.
        temp.addAttribute("uuid_", _uuid);

        return temp;
    }
}
