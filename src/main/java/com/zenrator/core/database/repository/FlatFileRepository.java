package com.zenrator.core.database.repository;

import com.zenrator.util.Log;
import com.zenrator.util.database.RepositoryConfiguration;
import com.zenrator.util.database.RepositoryInterface;
import com.zenrator.util.database.RepositoryQuery;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlIterator;
import com.zenrator.util.udl.UdlParse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ResourceBundle;

/**
 * An implementation of the RepositoryInterface which stores the Udls in a flat file.  Each
 * bit of data is appended to the end of the file.</p>
 * <p/>
 * <i>Configuration Requirements</i></p>
 * The configuration object needs the following elements:
 * <table>
 * <tr>
 * <td>fileName</td><td>String</td><td>The absolute path of the file to be used</td>
 * </tr>
 * </table>
 */

public class FlatFileRepository implements RepositoryInterface {
    private static final int FILE_BUFFSZ = 16384;
    private static final String LOG_MODULE = "Flat File Repository";
    private static final String NAME = "FlatFile";
    private static final String QUERY_RESULTS = "QueryResults";
    private ResourceBundle res = ResourceBundle.getBundle(Res.class.getName());
    private String sLastError = null;

    RepositoryConfiguration config = null;

    public FlatFileRepository() {
        super();
    }

    /**
     * Returns the configuration given to setupRepository, or null before setup.
     */
    public RepositoryConfiguration queryRepository() {
        return config;
    }

    /**
     * {@inheritDoc}
     */
    public boolean postData(Udl data) {
        if (data == null) {
            this.sLastError = res.getString("FFbadData");
            Log.error(LOG_MODULE, sLastError);
            return false; // bad data
        } // end if

        Udl u = null;
        if (config != null) {
            RandomAccessFile raf = null;
            Writer fos = null;
            // A missing "alwaysOverwrite" entry means append mode.
            Boolean alwaysOverwrite = (Boolean) config.get("alwaysOverwrite");
            if (alwaysOverwrite == null)
                alwaysOverwrite = Boolean.FALSE;
            String fname = getFileName();
            try {
                // Overwrite mode writes a temporary file beside the target and then renames it
                // over the target, so the old contents are replaced only after the new file is
                // fully written.
                if (alwaysOverwrite) {
                    File dst = new File(fname).getAbsoluteFile();
                    File src = File.createTempFile(dst.getName(), ".tmp", dst.getParentFile());
                    fos = new BufferedWriter(new FileWriter(src), FILE_BUFFSZ);
                    u = new Udl(NAME);
                    u.addElement(data);
                    UdlParse.writeXml(u, fos);
                    fos.flush();
                    fos.close();
                    fos = null;
                    // The target is deleted first because renameTo may fail when the destination
                    // exists on some platforms.
                    dst.delete();
                    if (!src.renameTo(dst)) {
                        Log.error("HierarchyTree", "Failed to rename file to " + dst.getAbsolutePath());
                        return false;
                    }
                } else {
                    raf = new RandomAccessFile(new File(fname), "rw");
                    // A zero-length file has no root element yet, so one is written around the
                    // data instead of seeking back over a closing tag.
                    if (raf.length() == 0l) {
                        // Empty file - write the root element holding the data
                        u = new Udl(NAME);
                        u.addElement(data);
                        raf.write(u.toString().getBytes());
                        raf.close();
                    } else {
                        // The closing tag "</FlatFile>" is NAME.length() + 3 bytes long (8 + 3 =
                        // 11), so this seeks to its start and the new element overwrites it before
                        // the tag is written back. This only holds if the file ends exactly in
                        // that tag with no trailing newline.
                        raf.seek(raf.length() - NAME.length() - 3l);
                        raf.write(data.toString().getBytes());
                        raf.write(("</" + NAME + ">").getBytes());
                        raf.close();
                    }
                    raf = null;
                }
                u = null;
                return true;
            } catch (IOException ioe) {
                try {
                    if (raf != null) {
                        raf.close();
                        raf = null;
                    }
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                    // A file shorter than the closing tag makes the seek above fail with a
                    // negative position, so the file is rebuilt from scratch holding only this
                    // element, as in the overwrite branch.
                    if (ioe.toString().indexOf("negative pos in seek") != -1) {
                        File dst = new File(fname).getAbsoluteFile();
                        File src = File.createTempFile(dst.getName(), ".tmp", dst.getParentFile());
                        fos = new BufferedWriter(new FileWriter(src), FILE_BUFFSZ);
                        u = new Udl(NAME);
                        u.addElement(data);
                        UdlParse.writeXml(u, fos);
                        fos.flush();
                        fos.close();
                        fos = null;
                        dst.delete();
                        if (!src.renameTo(dst))
                            Log.error("HierarchtTree", "Failed to rename file to " + dst.getAbsolutePath());
                    } else if (ioe.toString().indexOf("No space left on device") == -1) {
                        this.sLastError = res.getString("FFioError") + ":" + ioe.getMessage();
                        Log.exception(LOG_MODULE, ioe);
                    }
                } catch (Exception ex1) {
                    try {
                        if (raf != null) {
                            raf.close();
                            raf = null;
                        }
                        if (fos != null) {
                            fos.close();
                            fos = null;
                        }
                    } catch (Exception ex2) {
                    }
                }
            } catch (UdlException udle) {
                this.sLastError = res.getString("FFudlEx") + ":" + udle.getMessage();
                Log.exception(LOG_MODULE, udle);
            }
        } else {
            this.sLastError = res.getString("FFnoConfig");
            Log.error(LOG_MODULE, sLastError);

        } // end if
        u = null;
        return false;
    } // End postData method

    /**
     * {@inheritDoc}
     * This method in the FlatFileRepository ignores the conditions given in the RepositoryQuery and returns
     * a Udl of all of the contents of the file. </p>
     * <p/>
     * <i>Note:</i>  The returned Udl is renamed "QueryResults", so this is
     * not the name of the collection of Udls; it is simply an arbitrary string used to satisfy the paging Udl
     * requirements.  If any of this Udl's elements are collections, the correct collection name will be present.
     */
    public Udl executeQuery(RepositoryQuery query) {

        Udl udl = null;

        if (config == null) {
            this.sLastError = res.getString("FFnoConfig");
            Log.error(LOG_MODULE, sLastError);
            return null;
        }

        byte fileContents[] = null;
        String filename = null;
        FileInputStream fis = null;
        File file = null;
        try {
            filename = getFileName();
            if (filename == null) {
                this.sLastError = res.getString("FFnoFilename");
                Log.error(LOG_MODULE, sLastError);
                return null;
            }
            file = new File(filename);
            // The buffer is sized from the current file length, and a single read is expected to
            // fill it.
            fileContents = new byte[(int) file.length()];
            fis = new FileInputStream(filename);
            fis.read(fileContents);
            fis.close();
            udl = UdlParse.fromXml(new String(fileContents));
            // The root is renamed so callers see "QueryResults" rather than the stored root name.
            udl.setName(QUERY_RESULTS);

        } catch (IOException ioe) {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
                if (ioe.toString().indexOf("No space left on device") == -1) {
                    this.sLastError = res.getString("FFioError") + ":" + ioe.getMessage();
                    Log.exception(LOG_MODULE, ioe);
                }
                udl = null;
            } catch (Exception ex2) {
                udl = null;
            }
        } catch (UdlException ue) {
            // A parse failure with this message is taken to mean an empty file; only when the file
            // length is zero is the basic file written and read again. Any other case leaves the
            // result null without storing an error.
            if (ue.toString().indexOf("No valid matching > in xml substring()") != -1) {
                // Unable to parse XML - should be due to empty file
                if (file != null) {
                    if (file.length() <= 0l) {
                        // Empty file found...write it out with basic XML
                        Log.info(LOG_MODULE, "Writing out a new " + filename);

                        // Write empty file

                        writeBasicFile();

                        try {
                            file = new File(filename);
                            fileContents = new byte[(int) file.length()];
                            fis = new FileInputStream(filename);
                            fis.read(fileContents);
                            fis.close();
                            udl = UdlParse.fromXml(new String(fileContents));
                            udl.setName(QUERY_RESULTS);
                        } catch (IOException ioe) {
                            try {
                                if (fis != null) {
                                    fis.close();
                                    fis = null;
                                }
                            } catch (Exception ex4) {
                            }
                            udl = null;
                        } catch (Exception ex3) {
                            udl = null;
                        }
                    }
                }
            } else {
                this.sLastError = res.getString("FFudlEx") + ":" + ue.getMessage();
                Log.exception(LOG_MODULE, ue);
                udl = null;
            }
        }
        return udl;
    }

    /**
     * {@inheritDoc}
     */
    public boolean setupRepository(RepositoryConfiguration config) {
        // A null config re-initialises the current repository by truncating its file to the empty
        // root; it fails only when no config was ever set.
        if (config == null) {
            if (this.config != null) {
                writeBasicFile();
                return true;
            } else {
                this.sLastError = res.getString("FFsetConfigNull");
                Log.error(LOG_MODULE, sLastError);
                return false; // can't setup a repository with a null config
            }
        } // end if
        this.config = config;
        String fname = getFileName();
        if (fname == null) {
            this.sLastError = res.getString("FFnoFilename");
            Log.error(LOG_MODULE, sLastError);
            return false;
        } else {
            File f = new File(fname);
            Boolean create = (Boolean) config.get("createNewRepository");
            if (create == null)
                create = Boolean.FALSE;

            // An existing file is kept unless "createNewRepository" is true, in which case it is
            // truncated to the empty root.
            if (f.exists() && !create) {
                // repository exists, we're done
                return true;
            } else {
                // Create the file
                return writeBasicFile();
            }
        } // end else
    } // End setupRepository method

    /**
     * {@inheritDoc}
     * This method is a no-op, as we're not using a cache of any kind.  This returns false always.</p>
     */
    public boolean consolidate() {
        return false;
    }

    /**
     * Writes a file that holds only the empty root element.
     *
     * @return true if the file was written
     */
    private boolean writeBasicFile() {
        FileOutputStream ofile = null;
        try {
            String filename = getFileName();

            ofile = new FileOutputStream(filename);
            // Produces "<FlatFile></FlatFile>", the layout that postData's seek arithmetic relies
            // on.
            ofile.write((new StringBuilder().append("<").append(NAME).append(">").append("</").append(NAME).append(">").toString()).getBytes());
            ofile.close();
            return true;
        } // end try
        catch (IOException ioe) {
            try {
                if (ofile != null) {
                    ofile.close();
                    ofile = null;
                }
                if (ioe.toString().indexOf("No space left on device") == -1) {
                    this.sLastError = res.getString("FFioError") + ":" + ioe.getMessage();
                    Log.exception(LOG_MODULE, ioe);
                }
            } catch (Exception ex) {
            }
        } // end catch IOException
        return false;
    }


    /**
     * Only called once a configuration is present.</p>
     *
     * @return The file name from the configuration Udl
     */
    private String getFileName() {
        // Throws NullPointerException if called while config is null.
        String temp = (String) config.get("fileName");
        return temp;
    }//end getFileName() method

    /**
     * {@inheritDoc}
     * The stored error is cleared once it has been returned.
     */
    public String getLastError() {
        // Reading the error clears it, so a second call returns null until a new error occurs.
        String err = sLastError;
        sLastError = null;
        return err;
    } // end getLastError method

    /*
     IMPLEMENTATION OF RepositoryInterface BELOW THIS POINT IS NOT CURRENTLY
     SUPPORTED.  DO NOT CALL THESE METHODS.
      */

    public UdlIterator getIterator(RepositoryQuery rq) {
        return null;
    }

    public boolean isDeactivated() {
        return false;
    }

    public void deactivate() {
    }

} // End FlatFileRepository class
