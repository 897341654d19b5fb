/*
 * Persists Udl elements as one XML file per name in a toolsettings folder under the configured
 * ConfigDir, so the name "tool" maps to "tool.xml". Each public call resolves its file through
 * getStorageFile, which gives null for names whose canonical path falls outside that folder, and
 * such names are then skipped without error on save, load and remove. Listing strips the
 * extension, so the names it returns can be passed back to the other calls.
 */
package com.zenrator.core.tools.toolmanager.settingloader;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores Udl elements as XML files in the tool settings directory.
 */
public class StorageHandler 
{
    /**
     * Read once when the class loads; the string already ends with a separator.
     */
    private static final String FILE_LOCATION = ContegoCorePropertyMap.getInstance().puma().getProperty("ConfigDir") + File.separator + "toolsettings" + File.separator;
    private static final String FILE_EXT = ".xml";

    public void saveToStorage(String name, Udl element)
    {
        File file = getStorageFile(name);
        if(null != file)
        {
            saveUdl(file, element);
        }
    }
    
    public Udl getFromStorage(String name)
    {
        Udl retval = null;
        File f = getStorageFile(name);
        
        // A missing file gives null rather than an empty element.
        if(null != f && f.exists())
        {
            retval = loadUdl(f);
        }
        
        return retval;
    }
    
    public String[] getStoredElementNames()
    {
        FilenameFilter fileFilter = new XMLFileFilter();
        return getAllFileNames(fileFilter);
    }
    
    private String[] getAllFileNames(FilenameFilter fileFilter)
    {
        List settings = new ArrayList();
        
        File f = new File(FILE_LOCATION);
        // The folder is created on first listing; if list() still finds no directory it returns
        // null, which the loop below allows for.
        if(!f.exists())
        {
            f.mkdirs();
        }
        String[] fileList = f.list(fileFilter);
        for(int i = 0; null != fileList && i < fileList.length; i++)
        {
            String file = fileList[i];
            
            if(file.endsWith(FILE_EXT))
            {
                // The filter accepts any letter case, but only names ending in lowercase ".xml"
                // are kept, and the cut is at the first ".xml": "tool.xml" gives "tool",
                // "a.xml.xml" gives "a", and "TOOL.XML" is dropped.
                settings.add(file.substring(0, file.indexOf(FILE_EXT)));
            }
        }

        String[] retval = (null != settings) ? new String[settings.size()] : new String[0];

        for(int i = 0; null != settings && i < settings.size(); i++)
        {
            retval[i] = (String)settings.get(i);
        }
        
        return retval;
    }

    public void removeFromStorage(String name)
    {
        File f = getStorageFile(name);
        if(null != f)
        {
            removeFile(f);
        }
    }

    private File getStorageFile(String name)
    {
        File file = new File(FILE_LOCATION + File.separator + name + FILE_EXT);
        try
        {
            String basePath = new File(FILE_LOCATION).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Comparing canonical paths rejects a name such as "../other", whose file resolves to
            // the parent of toolsettings, and also any name that resolves to the folder itself.
            if(!filePath.startsWith(basePath + File.separator))
            {
                return null;
            }
        }
        catch (IOException io)
        {
            // A failure to resolve either path is handled the same way as a name outside the
            // folder.
            return null;
        }
        return file;
    }

    private void removeFile(File file)
    {
        if(file.exists())
        {
            file.delete();
        }
    }

    private Udl loadUdl(File file)
    {
        Udl retVal = null;
        
        if(file.exists())
        {
            try 
            {
                FileInputStream fis = new FileInputStream(file);

                // The buffer is sized by available() and filled by a single read, and the bytes
                // are decoded with the platform default charset.
                byte[] fileBytes = new byte[fis.available()];
                fis.read(fileBytes);

                String xml = new String(fileBytes);
                retVal = UdlParse.fromXml(xml);
                
                fis.close();
            }
            catch (UdlException ue)
            {
            }
            catch (IOException io)
            {
            }
        }
        // Read and parse errors are caught and leave the result null.
        return retVal;
    }
    
    private void saveUdl(File file, Udl element)
    {
        if(null != element)
        {
            try 
            {
                boolean success = true;
                File dir = new File(FILE_LOCATION);

                // The folder must exist before createNewFile can make a file in it.
                if(!FILE_LOCATION.equals(""))
                {
                    if(!dir.exists())
                    {
                        dir.mkdirs();
                    }
                }

                if(!file.exists())
                {
                    // When createNewFile reports failure, nothing is written and nothing is
                    // logged.
                    success = file.createNewFile();
                }

                if(success)
                {
                    FileWriter fw = new FileWriter(file.getAbsolutePath());
                    
                    // Writes element.toUdl() rather than the element itself; errors here are
                    // logged with the file name and not rethrown.
                    UdlParse.writeXml(element.toUdl(), fw);
                    fw.flush();
                    fw.close();
                }
                
            }
            catch (UdlException ue)
            {
                Log.exception("StorageHandler: unable to save setting " + file.getName(), ue);
            }
            catch (IOException io)
            {
                Log.exception("StorageHandler: unable to save setting " + file.getName(), io);
            }
        } 
    }
    
    private class XMLFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) 
        {
            // Directories are refused even when their name ends in ".xml", and the suffix test
            // ignores letter case.
            if((new File(dir, name)).isDirectory())
            {
                return false;
            }

            name = name.toLowerCase();

            return name.endsWith(".xml");
        }

    }
}
