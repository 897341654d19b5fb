/*
 * Builds an in-memory index of the tool configuration XML files under the relative "tools" folder,
 * keyed by tool id (files, version, default settings, field ids) and by file path (checksum, tool
 * ids using the file). rebuildIndex makes two passes: it streams each top-level XML file with StAX
 * to read its DefaultReaderConfiguration element, then parses each toolsettings/defaultbinding
 * file with DOM and pairs it with the same-named tooltemplate file. A tool id found in both passes
 * keeps the second pass's entries. Both constructors build the index at once, and the getters only
 * read the maps. exclusiveDelete removes the files and folders of unlisted tools and then rebuilds
 * the index.
 */
package com.zenrator.puma.toolconfig.agent;

import com.zenrator.core.FastCenter;
import com.zenrator.puma.toolconfig.common.IToolFileIndex;
import com.zenrator.puma.toolconfig.common.ToolUtil;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ToolFileIndex implements IToolFileIndex
{
    /**
     * Passed as the first argument of every Log call in this class.
     */
    public final static CvsInfo VERSION = new CvsInfo("$Id: ToolFileIndex.java 23874 2011-03-14 18:42:03Z rtriebwasser $");

    /**
     * Relative path, so it is resolved against the process working directory.
     */
    private static final String AGENT_TOOLS_FOLDER = "tools";

    //  Map from file path to the tool ids that use the file
    private HashMap<String, Set<String>> _toolIdMap = new HashMap<String, Set<String>>();
    /**
     * Tool id to the files that define it: one file for tools from the first pass, and the
     * defaults file plus its template for tools from the second pass; exclusiveDelete deletes
     * exactly these files.
     */
    private HashMap<String, File[]> _fileMap = new HashMap<String, File[]>();
    /**
     * Tool id to version string; its key set is what exclusiveDelete treats as the set of known
     * tools.
     */
    private HashMap<String, String> _versionMap = new HashMap<String, String>();
    /**
     * Tool id to a map from field or attribute name to default value, returned as is by
     * getDefaultSettings.
     */
    private HashMap<String, HashMap<String, String>> _defaultsMap = new HashMap<String, HashMap<String, String>>();
    /**
     * Tool id to field ids in document order; a name can appear more than once.
     */
    private HashMap<String, ArrayList<String>> _fieldIdsMap = new HashMap<String, ArrayList<String>>();
    /**
     * File path (as returned by File.getPath) to the checksum computed during the last rebuild.
     */
    private HashMap<String, Long> _checksumMap = new HashMap<String, Long>();

    /**
     * Static, so all instances share this one builder for the second pass.
     */
    private static DocumentBuilder _builder = ToolUtil.getNewBuilder();
    /**
     * Null when built with the no-argument constructor, in which case updateFastPack is skipped.
     */
    private FastCenter _fast = null;

    public ToolFileIndex(FastCenter fast)
    {
        _fast = fast;
        rebuildIndex();
    }

    public ToolFileIndex()
    {
        rebuildIndex();
    }

    /**
     * Clears the maps, then rescans both folders, so results from a previous scan for tools that
     * are gone disappear from these maps. A file that fails to parse is logged and skipped, and
     * the scan goes on.
     */
    public void rebuildIndex()
    {
        // Clear the index before scanning the tool folders
        _toolIdMap.clear();
        _checksumMap.clear();
        _fileMap.clear();
        _versionMap.clear();
        _defaultsMap.clear();

        File toolFolder = new File(AGENT_TOOLS_FOLDER);
        if(toolFolder.exists() && toolFolder.isDirectory())
        {
            // For each tool found in the agent file system
            for(File f: toolFolder.listFiles())
            {
                try
                {
                    // Check if the file is an xml file not named readerState.xml
                    String fileName = f.getName();
                    // Directories are skipped, and readerState.xml is excluded even though it is
                    // an XML file.
                    if((!f.isDirectory()) && (!fileName.equals("readerState.xml"))
                                          && (fileName.endsWith(".xml")))
                    {
                        FileInputStream iStream = new FileInputStream(f);

                        // Create a new XMLStreamReader from the FileInputStream
                        XMLInputFactory factory = XMLInputFactory.newInstance();
                        // External entities are turned off so parsing a tool file never loads
                        // other resources named in it.
                        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                        XMLStreamReader xReader = factory.createXMLStreamReader(iStream);

                        // Read through the file looking for "toolId" of "DefaultReaderConfiguration"
                        while (xReader.hasNext())
                        {
                            // Only start tags are inspected; text, comments and end tags are
                            // passed over.
                            if (xReader.next() != XMLStreamReader.START_ELEMENT) continue;

                            String name = xReader.getLocalName();

                            if (name.equals("DefaultReaderConfiguration"))
                            {
                                // Get the "toolId" and default settings
                                HashMap<String, String> hatribs = new HashMap<String, String>();
                                // Attributes whose names end in "_type" are dropped, so "version"
                                // is kept but "version_type" is not; toolId and version themselves
                                // stay in the defaults map.
                                for(int index = 0; index < xReader.getAttributeCount(); index++)
                                {
                                    String attribName = xReader.getAttributeName(index).toString();
                                    if (!attribName.endsWith("_type"))
                                    {
                                        hatribs.put(attribName, xReader.getAttributeValue(index));
                                    }
                                }

                                // tool id
                                String toolId = hatribs.get("toolId");

                                // get the checksum
                                long checksum = ToolUtil.calculateChecksum(f);

                                // Place into the map
                                _defaultsMap.put(toolId, hatribs);
                                // A missing version attribute stores null as the version.
                                String version = hatribs.get("version");
                                _versionMap.put(toolId, version);
                                _fileMap.put(toolId,new File[]{f});

                                String path = f.getPath();
                                _checksumMap.put(path, checksum);
                                // The key is f.getPath(), the same form getToolIds and getChecksum
                                // look up, so callers must pass files built from the same relative
                                // path.
                                insertIntoToolIdMap(path, toolId);
                                ArrayList<String> fieldIds = new ArrayList<String>();

                                // read the rest of the field attribute node to the UI nodes
                                while (xReader.hasNext())
                                {
                                    // Consumes events up to the closing DefaultReaderConfiguration
                                    // tag; every start tag in between except FullDescription,
                                    // nested ones included, adds its attributeName value (null
                                    // when absent) as a field id.
                                    int event = xReader.next();

                                    if (event == XMLStreamReader.START_ELEMENT)
                                    {
                                        String type = xReader.getLocalName();
                                        if ("FullDescription".equals(type))
                                        {
                                            continue;
                                        }
                                        String id = xReader.getAttributeValue(null, "attributeName");
                                        fieldIds.add(id);
                                    }
                                    else if (event == XMLStreamReader.END_ELEMENT)
                                    {
                                        String tag = xReader.getLocalName();
                                        // This break leaves only the inner loop; the outer loop
                                        // then resumes scanning the rest of the file.
                                        if (tag.equals("DefaultReaderConfiguration"))
                                            break;
                                    }
                                }

                                _fieldIdsMap.put(toolId, fieldIds);

                                if(_fast != null)
                                {
                                    _fast.updateFastPack(toolId, f);
                                }

                                // Scanning continues, so a second DefaultReaderConfiguration in
                                // the same file is also indexed and replaces the entries for a
                                // repeated tool id.
                                continue;
                            }
                            else if (name.equals("FastToolId"))
                            {
                                // not interested in the remaining FastTool Nodes
                                break;
                            }

                        }
                        // Reached after the loop ends normally or on a FastToolId tag; the rest of
                        // the file is not read.
                        xReader.close();
                        iStream.close();
                    }
                }
                // log any file that is not parsable and go on with the next one
                catch (Exception e)
                {
                    // The path is logged before the exception so the failing file can be
                    // identified.
                    Log.err(VERSION, ToolFileIndex.class, "error on file: ", f.getPath());
                    Log.err(VERSION, ToolFileIndex.class, e);
                }
            }
        }
        else
        {
            // Only a warning: the defaultbinding pass below still runs.
            Log.warning(VERSION, ToolFileIndex.class, "Missing folder: " + toolFolder.getPath());
        }



        //Read through the Default Value File for configuration setting
        toolFolder = new File(AGENT_TOOLS_FOLDER + File.separatorChar + "toolsettings" + File.separatorChar + "defaultbinding");

        // Second pass: each defaultbinding file supplies values from ValueBinding text and from
        // the selected item of each SelectBinding.
        if(toolFolder.exists() && toolFolder.isDirectory())
        {
            for(File f: toolFolder.listFiles())
            {
                try
                {
                    //Parse each ToolDefault file
                    String fileName = f.getName();
                    if((!f.isDirectory()) && (fileName.endsWith(".xml")))
                    {
                        Document defDoc = _builder.parse(f);

                        // Only the first DefaultValueBinding is used; if there is none, item(0) is
                        // null and the next line throws, which the catch below logs.
                        Element defaultE = (Element)(defDoc.getElementsByTagName("DefaultValueBinding").item(0));

                        String toolId = defaultE.getAttribute("name");
                        String version = defaultE.getAttribute("version");

                        HashMap<String, String> defaults = new HashMap<String, String>();
                        ArrayList<String> fieldIds = new ArrayList<String>();

                        NodeList l = defDoc.getElementsByTagName("ValueBinding");
                        int c = l.getLength();
                        for(int i = 0; i<c; i++)
                        {
                            Element e = (Element)l.item(i);

                            String name = e.getAttribute("uiref");
                            // DOM getAttribute returns an empty string for an absent attribute, so
                            // bindings without a uiref are skipped.
                            if (name == null || name.equals("")) continue;

                            String value = ToolUtil.getText(e);

                            defaults.put(name, value);
                            fieldIds.add(name);
                        }

                        l = defDoc.getElementsByTagName("SelectBinding");
                        c = l.getLength();

                        for(int i = 0; i<c; i++)
                        {
                            Element e = (Element)l.item(i);

                            String name = e.getAttribute("uiref");
                            if (name == null || name.equals("")) continue;

                            // Only the first item marked selected="true" is recorded; if no item
                            // is selected, the field is absent from both the defaults and the
                            // field ids.
                            NodeList sList = e.getElementsByTagName("ItemSelectBinding");
                            int itemCount = sList.getLength();

                            for(int k=0; k<itemCount; k++)
                            {
                                Element itemE = (Element)sList.item(k);
                                String s = itemE.getAttribute("selected");
                                if(Boolean.parseBoolean(s) == true)
                                {
                                    String value = ToolUtil.getText(itemE);
                                    defaults.put(name, value);
                                    fieldIds.add(name);
                                    break;
                                }
                            }
                        }

                        // The template is found by using the defaults file's name inside the
                        // tooltemplate folder.
                        File templateFile = new File(AGENT_TOOLS_FOLDER + File.separatorChar + "toolsettings" + File.separatorChar + "tooltemplate" + File.separatorChar + f.getName());

                        long defaultsChecksums = ToolUtil.calculateChecksum(f);
                        long templateChecksums = ToolUtil.calculateChecksum(templateFile);
                        String defaultPath = f.getPath();
                        String templatePath = templateFile.getPath();
                        _checksumMap.put(defaultPath, defaultsChecksums);
                        _checksumMap.put(templatePath, templateChecksums);

                        // Both paths map to this tool id, so getToolIds finds the tool from either
                        // file.
                        insertIntoToolIdMap(defaultPath, toolId);
                        insertIntoToolIdMap(templatePath, toolId);
                        // Replaces any first-pass entries for the same tool id.
                        _fileMap.put(toolId, new File[]{f,templateFile});
                        _versionMap.put(toolId, version);
                        _defaultsMap.put(toolId, defaults);
                        _fieldIdsMap.put(toolId, fieldIds);

                    }
                }
                catch(Exception e)
                {
                    // Unlike the first pass, the failing file path is not logged here.
                    Log.err(VERSION, ToolFileIndex.class, e);
                }
            }
        }
     }

    /**
     * Creates the set for a path on first use; being a set, repeated tool ids for one path are
     * stored once.
     */
    private void insertIntoToolIdMap(String path, String toolId)
    {
        if (!_toolIdMap.containsKey(path))
        {
            Set<String> set = new HashSet<String>();
            _toolIdMap.put(path, set);
        }

        Set<String> s = _toolIdMap.get(path);
        s.add(toolId);
    }

    public Element getFields(String toolId)
    {
        // Always throws; callers needing field elements must use another index.
        throw new UnsupportedOperationException("ToolFileIndex does not support get fields, try ToolTreeIndex instead");
    }

    public Set<String> getToolIds(File f)
    {
        // Returns null for a path that was not indexed; "tools/a.xml" and its absolute form are
        // different keys.
        return _toolIdMap.get(f.getPath());
    }

    public File[] getFiles(String toolId)
    {
        return _fileMap.get(toolId);
    }

    public boolean isManager()
    {
        return false;
    }

    public HashMap<String,String> getDefaultSettings(String toolId)
    {
        //Get defaults UI to Value Map from defaultsMap
        return _defaultsMap.get(toolId);
    }

    public String getCurrentVersion(String toolId)
    {
        //Get the current version from versionMap
        return _versionMap.get(toolId);
    }

    /**
     * The file must have been indexed: an unknown path yields null, and unboxing it throws
     * NullPointerException.
     */
    public long getChecksum(File f)
    {
        return _checksumMap.get(f.getPath()).longValue();
    }

    //Clean-up files that are not configured for the tool
    public void exclusiveDelete(List<String> configuredToolIds)
    {
        // Collects the tool ids that are not in the configured list before deleting anything.
        List<String> toolIdsToDelete = new LinkedList<String>();
        for(String toolId : _versionMap.keySet())
        {
            if (!configuredToolIds.contains(toolId))
            {
                toolIdsToDelete.add(toolId);
            }
        }

        for (String toolId : toolIdsToDelete)
        {
            File[] files = _fileMap.remove(toolId);
            if (files != null)
            {
                for (File f : files)
                {
                    // The result of delete is ignored, so a file that cannot be deleted is left in
                    // place without notice.
                    f.delete();
                }
            }

            // now remove the tool directories as well..
            File f = new File(AGENT_TOOLS_FOLDER + File.separator + toolId);
            if(f.exists() && f.isDirectory())
            {
               ToolUtil.removeDir(f);
            }
        }

        // Now rebuild the index to get rid of ToolId references
        rebuildIndex();
    }

    public List<String> getFieldIds(String toolId)
    {
        // Returns null for a tool id not seen in any scan.
        return _fieldIdsMap.get(toolId);
    }

    public String getFieldAttribute(String toolId, String fieldId, String attribType)
    {
        // Always throws on the agent.
        throw new RuntimeException("Method not implement on agent.");
    }
}
