package com.zenrator.util.filestruct;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Utility class to save a set of files into a java tree structure.
 * <br>
 * The files must be udl files that are loaded using the ElementLoaderInterface.
 * The loaded classes however need to support the StructureInterface class to
 * easily be saved as a structured java object.
 */
public class FilesToStructureHandler
	implements CvsVersionInterface
{
	private static final String FILE_EXT = ".xml";
	
	/**
     * CVS Version.
     */
    public static final CvsInfo CVSVERSION = 
	    new CvsInfo("$Id: FilesToStructureHandler.java 23860 2011-03-11 01:21:32Z devuser $");

    /**
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    public CvsInfo version() {
        return CVSVERSION;
    }

    /**
     * @see com.zenrator.util.CvsVersionInterface#module()
     */
    public String module() {
        return toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "StructureToDisk";
    }
    
    
    /**
     * Remove the element from the directory (if it exists)
     * @param elemLocation base of the file.
     * @param element name of element (used to determine the file name to load).
     * @param loader used to load the proper element type.
     * @return element (if it exists), otherwise null.
     */
    public synchronized ElementInterface removeElement(String elemLocation, String element, ElementLoaderInterface loader)
	{
	    ElementInterface retVal = null;
	    
		File f = new File(elemLocation + File.separator + element + FILE_EXT);
		// The file is parsed before the existence check, so a missing or unreadable file reaches
		// the loader as a null Udl, and the loader decides what that yields.
		retVal = loader.getElement(loadUdl(f));
		
		if (f.exists())
		{
		    // The delete result is ignored, so a file that cannot be removed stays on disk while
		    // its element is still returned.
		    f.delete();
		}
		
		return retVal;
	}

	/**
	 * Write out the element to the proper directory.
	 * @param elem
	 * @param location
	 */
	public synchronized void writeElement(ElementInterface elem, String location)
	{
		if (null != elem)
		{
			String fileName = elem.getName() + FILE_EXT;

			try
			{
			    boolean success = true;
				File dir = new File(location);
				if (!dir.exists())
				{
					// The success flag chains the steps: if the directory cannot be made, no file
					// is created and nothing is written, and the failure is not reported.
					success = dir.mkdirs();
				}
				else if (dir.exists() && !dir.isDirectory())
				{
					// A plain file sitting where the directory should be is deleted so the
					// directory can be created in its place.
					dir.delete();
					success = dir.mkdirs();
				}

				File file = new File(location + File.separator + fileName);
				
				// An existing file is reused as it is; FileWriter truncates it, so the element
				// fully replaces the old contents.
				if (success && !file.exists())
				{
					success = file.createNewFile();
				}
					
				if (success)
				{
				    FileWriter fw = new FileWriter(file.getAbsolutePath());
				    try
				    {
				        // UdlException and IOException are only logged, so callers cannot tell
				        // whether the element was written.
				        UdlParse.writeXml(elem.toUdl(), fw);
				        fw.flush();
				    }
				    finally
				    {
				        try
				        {
				            fw.close();
				        }
				        catch(Exception e)
				        {
				            Log.err(this, e);
				        }
				    }
				}
			}
			catch(UdlException ue)
			{
				Log.err(this, "Corrupt udl: " + ue.getMessage());
			}
			catch(java.io.IOException io)
			{
				Log.err(this, "IO Exception: " + io.getMessage());
			}
		}
	}

	private Udl loadUdl(File file)
	{
		Udl retVal = null;

		if (file.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(file);
				try
				{
				    // Sizes the buffer from available() and does a single read, which assumes the
				    // whole file arrives in one call. The bytes are decoded with the platform
				    // default charset.
				    byte fileBytes[] = new byte[fis.available()];
				    fis.read(fileBytes);
				    String xml = new String(fileBytes);
				    
				    retVal = UdlParse.fromXml(xml);
                }
                finally
                {
                    try
                    {
                        fis.close();
                    }
                    catch(Exception e)
                    {
                        Log.err(this, e);
                    }
                }
			}
			catch(UdlException ue)
			{
				Log.err(this, "Corrupt udl: " + ue.getMessage());
			}
			catch(java.io.IOException io)
			{
				Log.err(this, "IO Exception: " + io.getMessage());
			}
		}

		// Null when the file is missing or cannot be read or parsed; both failures are logged and
		// not thrown.
		return retVal;
	}

	/**
	 * Retrieve a folder of files as a tree structure.
	 * @param location
	 * @return
	 */
	public synchronized StructureInterface getStructure(String location, StructureLoaderInterface sloader, ElementLoaderInterface eloader, String rootName)
	{
		FilenameFilter filter = new XMLFileFilter();
		File file = new File(location);
		StructureInterface retVal = null;

		// Null for a location that is missing or is not a directory, so no structure is built.
		if (file.isDirectory())
		{
			File[] files = file.listFiles(filter);
			retVal = buildStructure(location, files, sloader, eloader, rootName);
		}

		return retVal;
	}
	
	/**
     * Retrieve a specific element from the directory.
     * @param elemLocation
     * @param element
     * @param loader
     * @return
     */
    public synchronized ElementInterface getElement(String elemLocation, String element, ElementLoaderInterface loader)
    {
        ElementInterface retVal = null;
        
        File f = new File(elemLocation + File.separator + element + FILE_EXT);
        Udl udl = loadUdl(f);
        // A missing or corrupt file is logged and gives null rather than an exception.
        if (null != udl)
        {
            retVal = loader.getElement(udl);
        }
        else
        {
            Log.err(this, "Missing udl representation of file: " + f.getAbsoluteFile());
        }

        return retVal;
    }


	/**
	 * Build the tree structure
	 * @param location
	 * @param files
	 * @return
	 */
	public StructureInterface buildStructure(String location, File[] files, StructureLoaderInterface sloader, ElementLoaderInterface eloader, String rootName)
	{
		StructureInterface root = null;
		Map nodes = new HashMap();
		List subTrees = new Vector();

		// Parents are looked up only among nodes already seen. A node listed before its parent is
		// parked in subTrees and attached after the loop, because listFiles order is not
		// guaranteed.
		for(int i = 0; i < files.length; i++)
		{
			File file = files[i];
			StructureInterface structNode = sloader.getStructureInterface(loadUdl(file));

			if (null != structNode)
			{
				boolean foundRoot = false;

				String structName = structNode.getName();
				// The root is matched ignoring case, while parent lookups in the nodes map are
				// case-sensitive. With several matches, the last file read becomes the root.
				if (structName != null && structName.equalsIgnoreCase(rootName))
				{
					root = structNode;
					foundRoot = true;
				}

				if (!foundRoot)
				{
					String parentNodeName = structNode.getParentName();
					if (parentNodeName == null || parentNodeName.length() == 0)
					{
					    // A node with no parent name is treated as a child of rootName.
					    parentNodeName = rootName;
					}
				
					StructureInterface parentNode = (StructureInterface)nodes.get(parentNodeName);
					if (null == parentNode)
					{
						subTrees.add(structNode);
					}
					else
					{
						parentNode.addChild(structNode);
					}
				}

				// Later files with the same name replace earlier ones in the map, but the earlier
				// node stays attached to its parent.
				nodes.put(structNode.getName(), structNode);
			}
		}

		// With no root found, the parked nodes are dropped and null is returned.
		if (null != root)
		{
			for(int i = 0; i < subTrees.size(); i++)
			{
				StructureInterface structNode = (StructureInterface)subTrees.get(i);
				// Uses the stored parent name, not the rootName substitute, so a parked node with
				// an empty parent name is not found here and is attached to the root directly.
				StructureInterface parentNode = (StructureInterface)nodes.get(structNode.getParentName());

				if (null != parentNode)
				{
					parentNode.addChild(structNode);
				}
				else
				{
				    // add it to the base node.
				    root.addChild(structNode);
				    
				    // Fix the parent of this node.
				    ElementInterface elem = getElement(location, structNode.getName(), eloader);
				    if (null != elem)
				    {
				        // A node whose parent does not exist is moved under the root, and its file
				        // is rewritten so the next load finds it there directly.
				        elem.setParentName(root.getName());
				        writeElement(elem, location);
				    }
				}
			}
		}

		return root;
	}

	private class XMLFileFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			// Skips directories even when their names end in the extension; names are matched
			// case-insensitively.
			if (new File(dir, name).isDirectory())
			{
				return false;
			}
			else
			{
				name = name.toLowerCase();
				return name.endsWith(FILE_EXT);
			}
		}
	};
}
