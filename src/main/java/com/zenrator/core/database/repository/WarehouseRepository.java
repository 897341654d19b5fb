package com.zenrator.core.database.repository;

import com.zenrator.util.Log;
import com.zenrator.util.database.RepositoryConfiguration;
import com.zenrator.util.database.RepositoryInterface;
import com.zenrator.util.database.RepositoryQuery;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlIterator;

public class WarehouseRepository implements RepositoryInterface {
    private String MODULE = "WarehouseRepository";
    private static final int DEBUG_5 = 5;

    RepositoryConfiguration _rc;

    /**
     * {@inheritDoc}
     */
    public boolean postData(Udl localUdl) {
        // The level check avoids building the message string, which includes the whole Udl, when
        // debug output is off.
        if (DEBUG_5 <= Log.getOutputLevel()) {
            Log.debug(MODULE, "Something attempted to post data to the warehouse db but it is offline." +
                    "Valid if this is a repository summary: " + localUdl, DEBUG_5);
        }
        // Every post reports success without storing anything, so callers keep working while this
        // repository is disabled.
        return true;    //just return true to ignore queries.  This repository is disabled.
    }   //end postData method


    /**
     * {@inheritDoc}
     */
    public Udl executeQuery(RepositoryQuery rq) {
        return null;
    }   //end executeQuery method

    /**
     * {@inheritDoc}
     */
    public boolean setupRepository(RepositoryConfiguration rc) {
        // The configuration is only kept for queryRepository; setup always succeeds.
        _rc = rc;
        return true;
    }   //end setupRepository method

    public UdlIterator getIterator(RepositoryQuery rq) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getLastError() {
        return null;
    }   //end getLastError method

    /**
     * {@inheritDoc}
     */
    public boolean consolidate() {
        return false;
    } //end consolidate method

    /**
     * {@inheritDoc}
     */
    public RepositoryConfiguration queryRepository() {
        return _rc;
    } //end queryRepository method

    public boolean isDeactivated() {
        return false;
    }  //no need in this implementation

    public void deactivate() {
        // no need in this implementation
    }
}
