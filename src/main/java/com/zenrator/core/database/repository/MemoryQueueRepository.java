/*
 * Keeps posted Udl records in one in-memory Udl named by the configuration's repositoryName, so
 * the queue lives only as long as this object. setupRepository must succeed before posting or
 * querying: it stores the configuration and creates the container, which postData appends clones
 * to and executeQuery returns a clone of. Errors are kept in sLastError for getLastError instead
 * of being logged.
 */
package com.zenrator.core.database.repository;

import com.zenrator.util.database.RepositoryConfiguration;
import com.zenrator.util.database.RepositoryInterface;
import com.zenrator.util.database.RepositoryQuery;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlIterator;

import java.util.ResourceBundle;

public class MemoryQueueRepository implements RepositoryInterface {
    /**
     * Container for every posted record; null until setupRepository succeeds, and renamed only
     * when it is rebuilt.
     */
    Udl data = null;
    RepositoryConfiguration config = null;

    private ResourceBundle res = ResourceBundle.getBundle(Res.class.getName());
    private String sLastError = null;

    public RepositoryConfiguration queryRepository() {
        return config;
    }

    public boolean postData(Udl newData) {
        if (this.config == null) {
            this.sLastError = res.getString("MQnoConfig");
            return false;
        }

        if (newData == null) {
            this.sLastError = res.getString("MQbadData");
            return false;
        }

        Boolean alwaysOverwrite = (Boolean) config.get("alwaysOverwrite");
        if (alwaysOverwrite == null)
            alwaysOverwrite = Boolean.FALSE;
        // With alwaysOverwrite the queue is rebuilt empty before the append, so it ends up holding
        // only the newest record; setupRepository cannot fail here because config already passed
        // its name check.
        if (alwaysOverwrite) {
            data = null;
            setupRepository(this.config);
        }

        // A clone is stored so later changes by the caller do not reach the queue.
        data.addElement(newData.clone());
        return true;
    }

    public Udl executeQuery(RepositoryQuery query) {
        if (config == null) {
            sLastError = res.getString("MQnoConfig");
            return null;
        }
        // A clone is returned so the caller cannot change what the queue holds.
        return data.clone();
    }

    public boolean setupRepository(RepositoryConfiguration config) {

        if (config == null) {
            sLastError = res.getString("MQnoConfig");
            return false;
        }
        String tempName = (String) config.get("repositoryName");
        if (tempName == null) {
            this.sLastError = res.getString("MQnoName");
            return false;
        }
        this.config = config;

        Boolean chk = (Boolean) config.get("createNewRepository");
        if (chk == null)
            chk = Boolean.FALSE;

        // Re-running setup without createNewRepository keeps the existing records, so only the
        // first call (data still null) or an explicit create starts an empty queue.
        if (chk || data == null) {
            data = new Udl(tempName);
        }

        return true;
    }

    public boolean consolidate() {
        return false;
    }

    public String getLastError() {
        String err = sLastError;
        sLastError = null;
        return err;
    } // end getLastError method

    public UdlIterator getIterator(RepositoryQuery rq) {
        return null;
    }

    public boolean isDeactivated() {
        return false;
    }

    public void deactivate() {
    }
}
