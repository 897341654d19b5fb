package com.zenrator.util.database;

import java.util.ListResourceBundle;

/**
 * Messages are looked up by key; the trailing ": " of SSdupRepo and SSnoCreate must stay, or the
 * appended name or cause runs into the text.
 */
public class Res extends ListResourceBundle {

    /**
     * Messages of SilverStorage; some are followed by the repository name or the cause.
     */
    static final Object[][] contents = new String[][]{
            {"SSbadName", "SS: No repository name given"},
            {"SSbadData", "SS: Cannot post NULL"},
            {"SSbadConfig", "SS: No configuration object present"},
            {"SSbadRepoName", "SS: The configuration has no repository name"},
            {"SSdupRepo", "SS: Repository already exists: "},
            {"SSnoCreate", "SS: Could not create the repository: "},
            {"SSnoRepo", "SS: No such repository"},
    };

    protected Object[][] getContents() {
        return contents;
    }

}
