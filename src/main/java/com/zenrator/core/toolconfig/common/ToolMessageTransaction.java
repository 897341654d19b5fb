package com.zenrator.core.toolconfig.common;

import com.zenrator.puma.toolconfig.common.ToolControl;
import com.zenrator.puma.toolconfig.common.ToolStatus;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.io.ZenraTorChannels;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
* Provides a data container used for configuring tools.  It holds
* ToolControl flags, ToolStatus flags, a configuration string and
* binary data of the files to deliver to the tool.
*
* @see ToolControl
* @see ToolStatus
*
*/

public class ToolMessageTransaction implements CvsVersionInterface
{

    public static final CvsInfo VERSION = new CvsInfo("$Id: ToolMessageTransaction.java 23873 2011-03-14 18:40:48Z jsample $");
    public static final String MODULE = "ToolMessageTransaction";

    public CvsInfo version()
    {
        return VERSION;
    }

    public String module()
    {
        return MODULE;
    }

    private static final int STRUCTURE_VERSION_VALUE_1 = 1;
    public final int STRUCTURE_VERSION = STRUCTURE_VERSION_VALUE_1;
    /**
     * Message type codes; 519 marks a full transaction and 520 a status-only container.
     */
    public static final int MSG_TOOL_CONFIG = 519; // Meaning: This is a ToolMessageTransaction
    public static final int MSG_TOOL_STATUS = 520; // Meaning: This is a status container only

    private long trxID;

    /* General layout of the binary container written by ToolMessageTrxSerializer.
     * Each string is written as its length (int) followed by its ISO-8859-1 bytes.
     * 
     * +-------------------------------------------------------------+
     * |   STRUCTURE VERSION  (int)                                  |
     * +-------------------------------------------------------------+     
     * |
     * |  TRANSACTION ID  (long)
     * |
     * +-------------------------------------------------------------+  
     * |  
     * |  CONFIG_STRING_LENGTH  (int)  
     * +-------------------------------------------------------------+
     * |
     * |  CONFIG_DATA  (unbounded by default)
     * |
     * +-------------------------------------------------------------+
     * |
     * |  NUMBER_OF_CONTROL_ITEMS  (int)
     * |
     * +-------------------------------------------------------------+
     * |  
     * |  ALIAS_FOR_CONTROL_1  (string)
     * |  CONTROL_FLAGS_FOR_CONTROL_1  (int) 
     * | 
     * |  ALIAS_FOR_CONTROL_2  (string)
     * |  CONTROL_FLAGS_FOR_CONTROL_2  (int) 
     * | 
     * |  ...
     * +-------------------------------------------------------------+
     * |  
     * |  NUMBER_OF_STATUS_ITEMS  (int)
     * +-------------------------------------------------------------+
     * |  
     * |  ALIAS_FOR_STATUS_1  (string)
     * |  STATUS_FLAGS_FOR_STATUS_1  (int) 
     * | 
     * |  ALIAS_FOR_STATUS_2  (string)
     * |  STATUS_FLAGS_FOR_STATUS_2  (int) 
     * | 
     * |  ...
     * +-------------------------------------------------------------+
     * |
     * |  Written twice: first for impl files, then for aux files
     * |
     * |  NUMBER_OF_FILE_ITEMS  (int)
     * |  
     * |  KEY_OF_FILE_1  (string)
     * |  FILE_INFO_EXISTS_FLAG  (int)
     * |  CHECKSUM_OF_FILE_1  (long)       -- only if flag is set
     * |  VERSION_OF_FILE_1  (string)      -- only if flag is set
     * |  DESTINATION_OF_FILE_1  (string)  -- only if flag is set
     * |  DATA_LENGTH  (int)               -- only if flag is set
     * |  DATA_OF_FILE_1:UNCOMPRESSED  (length unbounded) 
     * |  
     * |  ...
     * +-------------------------------------------------------------+
     */

    // Handy typedefs for client use

    /**
     *  This typedef provides a tie-in between the tool alias and its
     *  control flags
     */
    public static class AliasControlMap extends HashMap<String, EnumSet<ToolControl> > {}
    /**
     *  This typedef provides a tie-in between the tool alias and its
     *  status flags
     */
    public static class AliasStatusMap extends HashMap<String, EnumSet<ToolStatus> > {}

    /**
     * Utility data struct that stores file information for files transferred
     * to and from tools.
     */
    static class FileInfo
    {

        /**
         * Flags, checksum and version go to the serializer; destPath is also the key under which
         * the entry is stored in its file map.
         */
        File file; // Location of file on local drive.
        boolean sendFile = false; // Load and deliver this file only when set to true.
        long checksum = 0;
        String version = null;
        String destPath = null; // Location of file relative to the tool's working directory
        ByteBuffer fileData = null; // Array of bytes for transmission, stored uncompressed.

        public String toString()
        {
            StringBuilder s = new StringBuilder();

            s.append(" checksum=");
            s.append(checksum);
            s.append(" version=");
            s.append(version);
            s.append(" destPath=");
            s.append(destPath);
            s.append(" file=");
            s.append(file);
            s.append(" fileData=");
            s.append(Boolean.toString(fileData != null));
            s.append(" sendFile=" + sendFile);

            s.append("\n");

            return s.toString();
        }
    }

    protected CharSequence _config = null;
    protected final AliasControlMap _control;
    protected final AliasStatusMap _status;
    protected final Map<String, FileInfo> _implFiles;
    protected final Map<String, FileInfo> _auxFiles;

    /**
     * Each field is a single mutable map shared with the serializer and with callers of getControl
     * and getStatus.
     */
    public ToolMessageTransaction()
    {
        _control = new AliasControlMap();
        _status = new AliasStatusMap();
        _implFiles = new HashMap<String, FileInfo>();
        _auxFiles = new HashMap<String, FileInfo>();
    }

    public void setTrxID(long id)
    {
        trxID = id;
    }

    public long getTrxID()
    {
        return trxID;
    }

    /**
     * Adds a flag to the alias's existing set; the first flag creates a new EnumSet for it.
     */
    public void setControl(String toolAlias, ToolControl toolControl)
    {
        Set<ToolControl> controlSet = _control.get(toolAlias);
        if (controlSet == null)
        {
            _control.put(toolAlias, EnumSet.of(toolControl));
        }
        else
        {
            controlSet.add(toolControl);
        }
    }

    /**
     * Replaces the whole set and keeps the caller's instance, so later changes by the caller show
     * through here.
     */
    public void setControl(String toolAlias, EnumSet<ToolControl> tcSet)
    {
        _control.put(toolAlias, tcSet);
    }

    public void setStatus(String toolAlias, ToolStatus toolStatus)
    {
        Set<ToolStatus> statusSet = _status.get(toolAlias);
        if (statusSet == null)
        {
            _status.put(toolAlias, EnumSet.of(toolStatus));
        }
        else
        {
            statusSet.add(toolStatus);
        }
    }

    public void setStatus(String toolAlias, EnumSet<ToolStatus> tsSet)
    {
        _status.put(toolAlias, tsSet);
    }

    public Set<ToolControl> getControl(String toolAlias)
    {
        Set<ToolControl> controlSet = _control.get(toolAlias);
        return controlSet;
    }

    public Set<ToolStatus> getStatus(String toolAlias)
    {
        Set<ToolStatus> statusSet = _status.get(toolAlias);
        return statusSet;
    }

    public AliasControlMap getControl()
    {
        return _control;
    }

    public AliasStatusMap getStatus()
    {
        return _status;
    }

    public void setConfig(CharSequence config)
    {
        this._config = config;
    }

    public String getConfig()
    {
        return _config == null ? null : _config.toString();
    }

    /**
     * Entries are keyed by destPath, so a second file with the same destPath replaces the first.
     */
    public void addImplFile(File f, String destPath)
    {
        FileInfo fi = new FileInfo();
        fi.file = f;
        fi.destPath = destPath;
        fi.sendFile = true;
        _implFiles.put(destPath, fi);
    }

    public void addAuxFile(File f, String destPath)
    {
        FileInfo fi = new FileInfo();
        fi.file = f;
        fi.destPath = destPath;
        fi.sendFile = true;
        _auxFiles.put(destPath, fi);
    }

    public long getImplChecksum(String destPath)
    {
        FileInfo fi = _implFiles.get(destPath);
        if (fi != null)
        {
            return fi.checksum;
        }
        return 0;
    }

    /**
     * Creates a bare entry when none exists; it has sendFile false and no file, so loadFiles never
     * reads data for it.
     */
    public void setImplChecksum(String destPath, long checksum)
    {
        FileInfo fi = _implFiles.get(destPath);
        if (fi == null)
        {
            fi = new FileInfo();
            _implFiles.put(destPath, fi);
        }
        fi.checksum = checksum;
    }

    public String getImplVersion(String destPath)
    {
        FileInfo fi = _implFiles.get(destPath);
        if (fi != null)
        {
            return fi.version;
        }
        return null;
    }

    public void setImplVersion(String destPath, String version)
    {
        FileInfo fi = _implFiles.get(destPath);
        if (fi == null)
        {
            fi = new FileInfo();
            _implFiles.put(destPath, fi);
        }
        fi.version = version;
    }

    /**
     * Returns the flipped byte buffer of the file contents
     */
    public ByteBuffer getImplFileData(String destPath)
    {
        FileInfo fi = _implFiles.get(destPath);
        if (fi != null && fi.fileData != null)
        {
            fi.fileData.flip();
            return fi.fileData;
        }
        return null;
    }

    public long getAuxChecksum(String destPath)
    {
        FileInfo fi = _auxFiles.get(destPath);
        if (fi != null)
        {
            return fi.checksum;
        }
        return 0;
    }

    public void setAuxChecksum(String destPath, long checksum)
    {
        FileInfo fi = _auxFiles.get(destPath);
        if (fi == null)
        {
            fi = new FileInfo();
            _auxFiles.put(destPath, fi);
        }
        fi.checksum = checksum;
    }

    /**
     * Shares the same flip behaviour and single-call limit as getImplFileData.
     */
    public ByteBuffer getAuxFileData(String destPath)
    {
        FileInfo fi = _auxFiles.get(destPath);
        if (fi != null && fi.fileData != null)
        {
            fi.fileData.flip();
            return fi.fileData;
        }

        return null;
    }

    /**
     * A read-only view of the live key set, so later additions appear in it.
     */
    public Collection<String> getImplFiles()
    {
        return Collections.unmodifiableCollection(_implFiles.keySet());
    }

    /**
     * Intended for use with Serializers located in the common package.
     */
    Map<String, FileInfo> getImplFilesMap()
    {
        return _implFiles;
    }

    public Collection<String> getAuxFiles()
    {
        return Collections.unmodifiableCollection(_auxFiles.keySet());
    }

    /**
     * Intended for use with Serializers located in the common package.
     */
    Map<String, FileInfo> getAuxFilesMap()
    {
        return _auxFiles;
    }

    /**
     * Reads each pending file into a buffer sized to its length just once; entries that already
     * hold data are skipped.
     */
    protected void loadFiles()
    {
        for (FileInfo fi : _implFiles.values())
        {
            if (fi.sendFile && fi.fileData == null)
            {
                try
                {
                    // The long length is cast to int, so files of 2 GiB or more do not fit in one
                    // buffer.
                    int fileLen = (int) fi.file.length();
                    fi.fileData = ByteBuffer.allocate(fileLen);
                    ZenraTorChannels.transferFile(fi.file, fi.fileData);
                }
                catch (Exception e)
                {
                    // A failed read is logged and the buffer is cleared, so later calls retry it.
                    Log.err(this, e);
                    fi.fileData = null;
                }
            }
        }

        for (FileInfo fi : _auxFiles.values())
        {
            if (fi.sendFile && fi.fileData == null)
            {
                try
                {
                    int fileLen = (int) fi.file.length();
                    fi.fileData = ByteBuffer.allocate(fileLen);
                    ZenraTorChannels.transferFile(fi.file, fi.fileData);
                }
                catch (Exception e)
                {
                    Log.err(this, e);
                    fi.fileData = null;
                }
            }
        }
    }

    /*
     *  Utility Methods
     */
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("id=");
        s.append(trxID);
        s.append("\ncontrol=");
        s.append(_control);
        s.append("\nstatus=");
        s.append(_status);
        s.append("\nimplFiles=");
        s.append(_implFiles);
        s.append("\nauxFiles=");
        s.append(_auxFiles);
        s.append("\nconfig=");
        s.append(_config);
        return s.toString();
    }
}
