/*
 * Applies a tool configuration transaction from a manager to two runtimes: the readers held by
 * FastCenter (type "2" aliases) and the aliases held by ToolManagerModule (type "3" aliases).
 * processTransaction runs a fixed sequence. It optionally cleans up tool files, writes aux and
 * impl files under the tools directory with ".bak" backups, and runs per-alias start, stop and
 * delete controls. It then applies alias settings from the XML config, removes aliases left out of
 * an override, rolls back aliases that failed to initialize, deletes backups and sends a status
 * reply. Lists and maps created for each transaction carry backup paths, original configurations
 * and override candidates between these steps. The only lasting state is the ToolFileIndex, which
 * maps impl files to tool ids, versions and checksums.
 */
package com.zenrator.puma.toolconfig.agent;

import com.zenrator.core.FastCenter;
import com.zenrator.core.toolconfig.common.ToolMessageTransaction;
import com.zenrator.core.tools.toolmanager.ToolManagerModule;
import com.zenrator.puma.toolconfig.common.ToolControl;
import com.zenrator.puma.toolconfig.common.ToolStatus;
import com.zenrator.puma.toolconfig.common.ToolUtil;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.io.ZenraTorChannels;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlParse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ToolConfigAgent implements CvsVersionInterface
{
    public final static CvsInfo VERSION = new CvsInfo("$Id: ToolConfigAgent.java 23874 2011-03-14 18:42:03Z jdoe $");
    
    /**
     * Suffix added to a file's path to name its backup. The revert methods rename path+suffix back
     * to path, and cleanUp deletes whatever backups are left.
     */
    private static final String BACKUP_EXTENSTION=".bak";
    
    public CvsInfo version()
    {
        return VERSION;
    }
    
    public String module()
    {
        // No module name is reported; callers of this interface method always get null.
        return null;
    }
    
    private final FastCenter _fast;
    private final ToolManagerModule _tmm;
    /**
     * Index of impl files by tool id. It is rebuilt after impl files are written or restored, and
     * is queried for a file's tool ids, a tool's current version and file checksums.
     */
    private ToolFileIndex _toolFileIndex;
    
    public ToolConfigAgent(String uid, FastCenter fast, ToolManagerModule tmm)
    {
        _fast = fast;
        _tmm = tmm;
        
        _toolFileIndex = new ToolFileIndex(_fast);
        
        _fast.ensureStateThreadRunning();
    }
    
    /**
     * The call order below matters. Files are written before controls and config are applied, so
     * readers and aliases created afterwards load the new files. Overriding runs after
     * processConfigSettings, which prunes the override lists. Reverting runs after config because
     * it reads the INIT_FAIL statuses set there, and cleanUp runs last because reverting restores
     * files from the backups it deletes.
     */
    public void processTransaction(String source, ToolMessageTransaction trans)
    {
        if(Log.test(ToolMessageTransaction.class, 7))
            Log.debug(this,"Received Trx =\n"+trans);
        
        // The reply reuses the request's transaction id so the manager can pair the two.
        ToolMessageTransaction retVal = new ToolMessageTransaction();
        retVal.setTrxID(trans.getTrxID());
        
        // Alias to the file paths overwritten for it, and alias to its configuration from before
        // the overwrite. Only the revert methods read these, to restore and recreate an alias.
        Map<String, List<String>> updatedFilesByAlias = new HashMap<String, List<String>>();
        Map<String, Udl> originalConfigsByAlias = new HashMap<String, Udl>();
        
        // Every ".bak" path created in this transaction; cleanUp deletes any that still exist.
        List<String> backedUpFilePaths = new LinkedList<String>();
        
        // Filled with every current alias by CONTROL_OVERRIDE_CONFIG, pruned of the aliases named
        // in the new config, then whatever is left is removed by overrideConfiguredTools.
        List<String> v2Aliases = new LinkedList<String>();
        List<String> v3Aliases = new LinkedList<String>();
        
        ToolMessageTransaction.AliasControlMap commands = trans.getControl();
        // Controls not tied to an alias are stored under this reserved key; set is null when none
        // were sent.
        EnumSet<ToolControl> set = commands.get("@@NON_ALIAS_CONTROL@@");
        // Collects the distinct tool ids used by any Alias element of the current combined config
        // and hands them to the index. Example: aliases A (toolId x), B (x) and C (y) give the
        // list [x, y].
        if(set!=null && set.contains(ToolControl.CONTROL_CLEAN_UP_TOOL_FILES))
        {
            List<String> configuredToolIds = new LinkedList<String>();
            Document configD = getNormalizedConfig();
            NodeList l = configD.getElementsByTagName("Alias");
            int c = l.getLength();
            for(int i = 0; i < c; i++)
            {
                Element aliasE = (Element) l.item(i);
                String toolId = aliasE.getAttribute("toolId");
                // The contains check keeps each tool id once in the list.
                if(!configuredToolIds.contains(toolId))
                {
                    configuredToolIds.add(toolId);
                }
            }
            _toolFileIndex.exclusiveDelete(configuredToolIds);
        }
        
        // Writes files before any control or config step, so restarted or recreated aliases see
        // the new content.
        processAuxFiles(trans, backedUpFilePaths, updatedFilesByAlias, originalConfigsByAlias);
        processImplFiles(trans, backedUpFilePaths, updatedFilesByAlias, originalConfigsByAlias);
        
        // Controls go first so that an override fills v2Aliases and v3Aliases before
        // processConfigSettings removes the configured names from them.
        executeControls(trans, retVal, v2Aliases, v3Aliases);
        
        processConfigSettings(trans, retVal, v2Aliases, v3Aliases);
        
        overrideConfiguredTools(v2Aliases, v3Aliases);
        
        // Besides rolling back, these two calls set every alias's final RUNNING or STOPPED status
        // and file checksums in the reply.
        revertInitFailuresForFast(retVal, updatedFilesByAlias, originalConfigsByAlias);
        revertInitFailuresForTMM(retVal, updatedFilesByAlias, originalConfigsByAlias);
        
        // Must follow the revert calls, which rename backups back into place; deleting earlier
        // would lose the last known good files.
        cleanUp(backedUpFilePaths);
        
        // The config is read only after all changes, so the reply reflects the final state.
        if(set!=null && set.contains(ToolControl.CONTROL_GET_CONFIG))
        {
            Document configD = getNormalizedConfig();
            String config = ToolUtil.getStringFromNode(configD);
            retVal.setConfig(config);
        }
        
        ToolResponse.INSTANCE.sendToManager(retVal);
        
        if(Log.test(ToolMessageTransaction.class, 7))
            Log.debug(this,"Return Status Trx =\n"+retVal);
    }
    
    /**
     * For each aux path inside the tools directory, an existing file is renamed to its backup
     * before the new bytes are written. The alias is taken from the file's parent directory name;
     * for example, "tools/r1/map.txt" gives alias "r1". That alias's FastCenter reader
     * configuration is recorded before the write, so a failed init can later be rolled back to it.
     */
    private void processAuxFiles(ToolMessageTransaction trans,
            List<String> backedUpFilePaths,
            Map<String, List<String>> updatedFilesByAlias,
            Map<String, Udl> originalConfigsByAlias)
    {
        for(String path:trans.getAuxFiles())
        {
            try
            {
                File f = new File(path);
                // Paths resolving outside the tools directory are skipped without backup or write.
                if(!isInToolsDir(f))
                {
                    Log.err(this, "Aux file path is outside the tools directory: ", path);
                    continue;
                }
                if(f.exists())
                {
                    //create backup file
                    String backupPath = path+BACKUP_EXTENSTION;
                    f.renameTo(new File(backupPath));
                    // Recorded here so cleanUp deletes the backup and the revert methods can
                    // restore it.
                    backedUpFilePaths.add(backupPath);
                    
                    File newFile = new File(path);
                    String alias = newFile.getParentFile().getName();
                    
                    // Captured before the new bytes land, giving the revert step the configuration
                    // that matched the old file.
                    Udl configU = _fast.getReaderConfiguration(alias);
                    originalConfigsByAlias.put(alias, configU);
                    
                    List<String> fileList = updatedFilesByAlias.get(alias);
                    if(fileList==null)
                    {
                        fileList = new LinkedList<String>();
                        updatedFilesByAlias.put(alias, fileList);
                    }
                    fileList.add(path);
                }
                
                ByteBuffer fileBuff = trans.getAuxFileData(path);
                f = new File(path);
                // Parent directories are created so an aux file for a new alias gets its
                // directory; the file is written whether or not an old one existed.
                f.getParentFile().mkdirs();
                f.createNewFile();
                ZenraTorChannels.transferFile(fileBuff, f);
            }
            catch(IOException e)
            {
                // An I/O failure skips only this path; the remaining aux files are still
                // processed.
                Log.err(this,e);
            }
        }
    }
    
    /**
     * Compares canonical paths, resolved against the working directory, so ".." segments and links
     * cannot escape. The trailing separator stops a sibling such as "toolsOld" from matching.
     * Example: "tools/../etc/x" resolves outside "<cwd>/tools/" and is rejected; "tools" itself
     * also fails, since only paths below it match.
     */
    private static boolean isInToolsDir(File f) throws IOException
    {
        String base = new File("tools").getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }
    
    /**
     * Writes each impl file that has data in the transaction, backing up any existing file first.
     * For every tool id the index maps the old file to, it records each alias in either runtime
     * that uses that tool, along with its current configuration and the overwritten path. The
     * index is rebuilt once at the end if anything was written, so processConfigSettings sees the
     * new tool ids and versions.
     */
    private void processImplFiles(ToolMessageTransaction trans,
            List<String> backedUpFilePaths,
            Map<String, List<String>> updatedFilesByAlias,
            Map<String, Udl> originalConfigsByAlias)
    {
        boolean rebuildIndex = false;
        for(String path:trans.getImplFiles())
        {
            try
            {
                ByteBuffer fileBytes = trans.getImplFileData(path);
                // Paths listed without data are skipped entirely.
                if(fileBytes!=null)
                {
                    File f = new File(path);
                    if(!isInToolsDir(f))
                    {
                        Log.err(this, "Impl file path is outside the tools directory: ", path);
                        continue;
                    }
                    if(f.exists())
                    {
                        //create backup file
                        String backupPath = path+BACKUP_EXTENSTION;
                        f.renameTo(new File(backupPath));
                        backedUpFilePaths.add(backupPath);
                        
                        //create an updated file list for rollback later (by alias)
                        File newFile = new File(path);
                        // Looked up before the new bytes are written and before the rebuild, so
                        // these are the tool ids of the file being replaced.
                        Set<String> toolIds = _toolFileIndex.getToolIds(newFile);
                        for(String toolId:toolIds)
                        {
                            LinkedList<String> aliases = new LinkedList<String>();
                            for(String a:_fast.getReaderNames())
                            {
                                String t = _fast.getReaderToolId(a);
                                if(t.equals(toolId))
                                {
                                    aliases.add(a);
                                }
                            }
                            for(String a:_tmm.getAliases())
                            {
                                String t = _tmm.getToolByAlias(a);
                                if(t.equals(toolId))
                                {
                                    aliases.add(a);
                                }
                            }
                            for(String alias:aliases)
                            {
                                // The ToolManagerModule is checked first, so its configuration is
                                // recorded when it knows the alias; otherwise the FastCenter
                                // reader configuration is used.
                                Udl configU = _tmm.hasAlias(alias) ? _tmm.getConfiguration(alias) : _fast.getReaderConfiguration(alias);
                                originalConfigsByAlias.put(alias, configU);
                                
                                List<String> fileList = updatedFilesByAlias.get(alias);
                                if(fileList==null)
                                {
                                    fileList = new LinkedList<String>();
                                    updatedFilesByAlias.put(alias, fileList);
                                }
                                fileList.add(path);
                            }
                        }
                    }
                    
                    f = new File(path);
                    // Unlike aux files, the file is created only if it does not already exist
                    // before the bytes are transferred.
                    if(!f.exists())
                    {
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                    }
                    ZenraTorChannels.transferFile(fileBytes, f);
                    rebuildIndex=true;
                }
            }
            catch(IOException e)
            {
                Log.err(this,e);
            }
        }
        // A single rebuild after the loop covers all written files; a failure is logged and the
        // transaction carries on.
        if(rebuildIndex)
        {
            try
            {
                _toolFileIndex.rebuildIndex();
            }
            catch(Exception e)
            {
                Log.err(this,e);
            }
        }
    }
    
    /**
     * Runs each control sent for each key of the control map, including the reserved non-alias
     * key. Controls without a case here, such as CONTROL_NO_START or CONTROL_GET_CONFIG, are
     * ignored by this method.
     */
    private void executeControls(ToolMessageTransaction trans,
            ToolMessageTransaction retVal,
            List<String> v2Aliases, List<String> v3Aliases)
    {
        ToolMessageTransaction.AliasControlMap commands = trans.getControl();
        for(Map.Entry<String, EnumSet<ToolControl>> entry: commands.entrySet())
        {
            String alias = entry.getKey();
            EnumSet<ToolControl> commandSet = entry.getValue();
            for(ToolControl command: commandSet)
            {
                switch(command)
                {
                    case CONTROL_OVERRIDE_CONFIG:
                    {
                        // Ignores the key it was sent under and queues every current alias of both
                        // runtimes for removal; processConfigSettings later spares the configured
                        // ones.
                        v2Aliases.addAll(_fast.getReaderNames());
                        for(String s:_tmm.getAliases())
                        {
                            v3Aliases.add(s);
                        }
                        break;
                    }
                    
                    case CONTROL_START:
                    {
                        
                        // The ToolManagerModule takes precedence; an alias unknown to both
                        // runtimes is ignored.
                        if(_tmm.hasAlias(alias))
                        {
                            // The start is reported only when startAlias returns true.
                            if(_tmm.startAlias(alias))
                                _tmm.reportStartedAlias(alias);
                        }
                        else
                        {
                            if(_fast.getReader(alias)!=null)
                            {
                                _fast.startReader(alias);
                            }
                        }
                        break;
                    }
                    
                    case CONTROL_STOP:
                    {
                        if(_tmm.hasAlias(alias))
                        {
                            if(_tmm.stopAlias(alias))
                                _tmm.reportStoppedAlias(alias);
                        }
                        else
                        {
                            if(_fast.getReader(alias)!=null)
                            {
                                _fast.stopReader(alias);
                            }
                        }
                        break;
                    }
                    
                    case CONTROL_DELETE:
                    {
                        if(_tmm.hasAlias(alias))
                        {
                            _tmm.removeAlias(alias);
                        }
                        else
                        {
                            if(_fast.getReader(alias)!=null)
                            {
                                _fast.destroyReader(alias);
                            }
                        }
                        
                        // The alias's aux directory is removed even when neither runtime knew the
                        // alias.
                        String auxFileDir="tools"+File.separator+alias;
                        ToolUtil.removeDir(new File(auxFileDir));
                        break;
                    }
                }
            }
        }
    }
    
    /**
     *
     * retVal is used to report the status of any problems encountered
     * with any of the aliases specified, so that any required changes
     * for rollback can be subsequently applied by revertInitFailuresForFast()
     * and revertInitFailuresForTMM()
     */
    private void processConfigSettings(ToolMessageTransaction trans,
            ToolMessageTransaction retVal,
            List<String> v2Aliases, List<String> v3Aliases)
    {
        // For each Alias element, the version to compare is the impl version sent in this
        // transaction for a file whose tool ids include the element's toolId; otherwise it is the
        // element's version attribute. The element is applied only if that version is null or
        // equals the index's current version. Example: an element for tool x with version "1.1",
        // no impl file sent and "1.2" on disk is skipped.
        String xmlConfig = trans.getConfig();
        if(xmlConfig!=null)
        {
            Log.debug(this,"Tool Configuration Recieved From Manager");
            try
            {
                Document d = ToolUtil.getNewBuilder().parse(new ByteArrayInputStream(xmlConfig.getBytes()));
                NodeList l = d.getElementsByTagName("Alias");
                int c = l.getLength();
                
                for(int i = 0; i < c; i++)
                {
                    Element aliasE = (Element) l.item(i);
                    String toolId = aliasE.getAttribute("toolId");
                    String version = aliasE.getAttribute("version");
                    
                    boolean found = false;
                    
                    for(String pathKey: trans.getImplFiles())
                    {
                        // Uses the index rebuilt by processImplFiles, so a just-written file maps
                        // to its new tool ids.
                        Set<String> iToolIds = _toolFileIndex.getToolIds(new File(pathKey));
                        if(iToolIds!=null)
                        {
                            for(String tool:iToolIds)
                            {
                                if(toolId.equals(tool))
                                {
                                    version = trans.getImplVersion(pathKey);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if(found)
                            break;
                    }
                    
                    String versionOnDisk = _toolFileIndex.getCurrentVersion(toolId);
                    
                    if (version==null || version.equals(versionOnDisk))
                    {
                        String type = aliasE.getAttribute("type");
                        String name = aliasE.getAttribute("name");
                        String oldName = aliasE.getAttribute("oldName");
                        
                        // Type "2" elements drive FastCenter readers and type "3" elements drive
                        // ToolManagerModule aliases; writing the literal first keeps a missing
                        // type from throwing.
                        if ("2".equals(type))
                        {
                            //make sure these aliases will not be overridden
                            //in overrideConfiguredTools called after processConfigSettings()
                            v2Aliases.remove(oldName);
                            v2Aliases.remove(name);
                            
                            // Three cases follow. If a reader exists under oldName, it is
                            // destroyed and recreated from its merged config. Otherwise, if one
                            // exists under name, its config is merged and set in place. Otherwise
                            // a new reader is built from the element. Each create or set failure
                            // marks name as INIT_FAIL, which the revert step acts on.
                            Udl readerConfig = _fast.getReaderConfiguration(oldName);
                            if(readerConfig!=null)
                            {
                                _fast.destroyReader(oldName);
                                ToolUtil.mergeV2RuntimeConfig(aliasE,readerConfig,_toolFileIndex);
                                if (!_fast.createReader(readerConfig))
                                {
                                    //Failed to create
                                    retVal.setStatus(name, ToolStatus.STATUS_INIT_FAIL);
                                }
                            }
                            else
                            {
                                readerConfig = _fast.getReaderConfiguration(name);
                                if(readerConfig!=null)
                                {
                                    ToolUtil.mergeV2RuntimeConfig(aliasE,readerConfig,_toolFileIndex);
                                    if (!_fast.setReaderConfiguration(name, readerConfig))
                                    {
                                        //Failed to set
                                        retVal.setStatus(name, ToolStatus.STATUS_INIT_FAIL);
                                    }
                                }
                                else
                                {
                                    String readerConfigXml = ToolUtil.getRuntimeConfig(aliasE,_toolFileIndex);
                                    readerConfig = UdlParse.fromXml(readerConfigXml);
                                    if(!_fast.createReader(readerConfig))
                                    {
                                        //Failed to create
                                        retVal.setStatus(name, ToolStatus.STATUS_INIT_FAIL);
                                    }
                                }
                            }
                            
                            Set<ToolControl> controlS = trans.getControl(name);
                            // Starts the reader unless this alias was sent CONTROL_NO_START. A
                            // failure is marked START_FAIL rather than INIT_FAIL, so the revert
                            // step does not roll it back.
                            if(controlS==null || !controlS.contains(ToolControl.CONTROL_NO_START))
                            {
                                if(!_fast.startReader(name))
                                {
                                    retVal.setStatus(name, ToolStatus.STATUS_START_FAIL);
                                }
                            }
                            // State is saved after each type 2 element, so earlier elements stay
                            // saved if a later one throws.
                            _fast.saveState();
                        }
                        else if ("3".equals(type))
                        {
                            v3Aliases.remove(oldName);
                            v3Aliases.remove(name);
                            
                            // A non-null "alias" value in the stored configuration is taken to
                            // mean oldName exists, and it is removed before the new settings are
                            // applied.
                            Udl configU = _tmm.getConfiguration(oldName);
                            Udl aliasU = configU.getAttribute("alias");
                            String alias = aliasU.getDataAsString();
                            
                            //remove if changing names
                            if(alias!=null)
                            {
                                if(!_tmm.removeAlias(oldName))
                                {
                                    //Failed to remove
                                }
                            }
                            
                            //overwrite an existing
                            configU = _tmm.getConfiguration(name);
                            aliasU = configU.getAttribute("alias");
                            alias = aliasU.getDataAsString();
                            // When name already exists it is updated from a config rebuilt from
                            // the element. Only a failed create is recorded in the reply; a failed
                            // update or removal is not.
                            if(alias!=null)
                            //if null then it is new alias
                            {
                                String runtimeConfig = ToolUtil.getRuntimeConfig(aliasE,_toolFileIndex);
                                configU = UdlParse.fromXml(runtimeConfig);
                                
                                if (!_tmm.updateAlias(name, configU))
                                {
                                    //Failed to update
                                }
                            }
                            else
                            {
                                //add the new alias
                                String runtimeConfig = ToolUtil.getRuntimeConfig(aliasE,_toolFileIndex);
                                configU = UdlParse.fromXml(runtimeConfig);
                                if (!_tmm.createAlias(name, configU))
                                {
                                    //Failed to create
                                    retVal.setStatus(name, ToolStatus.STATUS_INIT_FAIL);
                                }
                            }
                            
                            Set<ToolControl> controlS = trans.getControl(name);
                            if(controlS==null || !controlS.contains(ToolControl.CONTROL_NO_START))
                            {
                                // Started unless CONTROL_NO_START was sent for this alias; a
                                // failed start is marked START_FAIL.
                                if(_tmm.startAlias(name))
                                    _tmm.reportStartedAlias(name);
                                else
                                {
                                    //Failed to start
                                    retVal.setStatus(name, ToolStatus.STATUS_START_FAIL);
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            { Log.err(this,e); }
        }
    }
    
    /**
     * Aliases are added to v2Aliases and v3Aliases to override
     * the existing alias that may have the same name.
     * This ensures that an alias is either the newly
     * configured alias or the previously configured alias
     * and that we do not end up with multiple aliases (configured and unconfigured)
     * with the same name trying to be run at the same time.
     *
     * This method must always be called after executeControls() and processConfigSettings().
     *
     */
    private void overrideConfiguredTools(List<String> v2Aliases, List<String> v3Aliases)
    {
        // Both lists are empty unless CONTROL_OVERRIDE_CONFIG was sent, in which case nothing is
        // removed. Example: readers r1, r2 and r3 with a config naming r1 and r3 leave r2, which
        // is destroyed and its "tools/r2" directory removed.
        for(String alias:v2Aliases)
        {
            _fast.destroyReader(alias);
            //remove the aux file dir assocaited with the alias
            String auxFileDir="tools"+File.separator+alias;
            ToolUtil.removeDir(new File(auxFileDir));
        }
        for(String alias:v3Aliases)
        {
            _tmm.removeAlias(alias);
            //remove the aux file dir assocaited with the alias
            String auxFileDir="tools"+File.separator+alias;
            ToolUtil.removeDir(new File(auxFileDir));
        }
    }
    
    /**
     * These methods rollback the configurations that have been initialized
     * but not started.
     */
    private void revertInitFailuresForFast(ToolMessageTransaction retVal,
            Map<String, List<String>> updatedFilesByAlias,
            Map<String, Udl> originalConfigsByAlias)
    {
        // Iterates an array copy, so destroying and recreating readers inside the loop works on a
        // fixed list of names.
        Object[] readerNames = _fast.getReaderNames().toArray();
        for(Object o:readerNames)
        {
            String alias = o.toString();
            
            boolean running = _fast.isReading(alias);
            String toolId = _fast.getReaderToolId(alias);
            _fast.getReadersToolIdVersion(alias);
            
            boolean initFail=false;
            
            Set<ToolStatus> statSet = retVal.getStatus(alias);
            if(statSet!=null && statSet.contains(ToolStatus.STATUS_INIT_FAIL))
                initFail=true;
            
            // Rolls back only a reader that is not running, is marked INIT_FAIL and had files
            // overwritten in this transaction. Example: r2's map.txt was replaced and createReader
            // failed; the new file is deleted, map.txt.bak is renamed back, the index is rebuilt,
            // and r2 is recreated from its recorded config and started.
            if(!running && initFail)
            {
                List<String> updatedFiles = updatedFilesByAlias.get(alias);
                if(updatedFiles !=null)
                {
                    _fast.destroyReader(alias);
                    
                    for(String path:updatedFiles)
                    {
                        File f = new File(path);
                        
                        //remove updated file
                        f.delete();
                        
                        //get last known good file
                        f = new File(path+BACKUP_EXTENSTION);
                        // After a successful rename the backup no longer exists, so cleanUp's
                        // exists check skips it.
                        if(!f.renameTo(new File(path)))
                        {
                            Log.err(this, "Could not Remove backup file: ",f);
                        }
                        
                        _toolFileIndex.rebuildIndex();
                    }
                    
                    Udl conifigU = originalConfigsByAlias.get(alias);
                    // This configuration was recorded before any file was overwritten, so it
                    // matches the restored files.
                    _fast.createReader(conifigU);
                    
                    _fast.startReader(alias);
                    running = _fast.isReading(alias);
                }
            }
            
            addFileData(toolId, alias, retVal);
            
            // Every reader ends with a RUNNING or STOPPED status taken from its state after any
            // rollback.
            ToolStatus status = running?ToolStatus.STATUS_RUNNING:ToolStatus.STATUS_STOPPED;
            retVal.setStatus(alias,status);
        }
    }
    
    /**
     * Mirrors revertInitFailuresForFast for ToolManagerModule aliases. An alias that is not
     * started and is marked INIT_FAIL, with files overwritten, gets its files restored from
     * backups. It is then recreated from its recorded configuration and started, and the start is
     * reported only when it succeeds.
     */
    private void revertInitFailuresForTMM(ToolMessageTransaction retVal,
            Map<String, List<String>> updatedFilesByAlias,
            Map<String, Udl> originalConfigsByAlias)
    {
        for(String alias:_tmm.getAliases())
        {
            boolean running = _tmm.isStarted(alias);
            String toolId = _tmm.getToolByAlias(alias);
            _toolFileIndex.getCurrentVersion(toolId);
            
            boolean initFail=false;
            
            Set<ToolStatus> statSet = retVal.getStatus(alias);
            if(statSet!=null && statSet.contains(ToolStatus.STATUS_INIT_FAIL))
                initFail=true;
            
            if(!running && initFail)
            {
                List<String> updatedFiles = updatedFilesByAlias.get(alias);
                if(updatedFiles !=null)
                {
                    // The failed alias is removed before its files are restored, and recreated
                    // afterwards.
                    _tmm.removeAlias(alias);
                    
                    for(String path:updatedFiles)
                    {
                        File f = new File(path);
                        
                        //remove updated file
                        f.delete();
                        
                        //get last known good file
                        f = new File(path+BACKUP_EXTENSTION);
                        if(!f.renameTo(new File(path)))
                        {
                            Log.err(this, "Could not Remove backup file: ",f);
                        }
                        
                        _toolFileIndex.rebuildIndex();
                    }
                    
                    Udl conifigU = originalConfigsByAlias.get(alias);
                    _tmm.createAlias(alias, conifigU);
                    
                    if(_tmm.startAlias(alias))
                    {
                        _tmm.reportStartedAlias(alias);
                    }
                    
                    // Re-read so the final status reflects whether the restart took.
                    running = _tmm.isStarted(alias);
                }
            }
            
            addFileData(toolId, alias, retVal);
            
            ToolStatus status = running?ToolStatus.STATUS_RUNNING:ToolStatus.STATUS_STOPPED;
            retVal.setStatus(alias,status);
        }
    }
    
    /**
     * The exists check matters because backups restored by the revert methods were already renamed
     * away.
     */
    private void cleanUp(List<String> backedUpFilePaths)
    {
        //delete all backup files
        for(String path:backedUpFilePaths)
        {
            File f = new File(path);
            if(f.exists())
            {
                f.delete();
            }
        }
    }
    
    /**
     * Adds to the reply a checksum for each entry directly inside "tools/<alias>" and
     * "tools/<toolId>", keyed as "tools/<dir>/<name>". It also adds the checksum of each impl file
     * of the tool and the tool's current version, keyed by the file's path. Example: alias r1 of
     * tool x gives keys such as "tools/r1/a.cfg" and "tools/x/b.dat".
     */
    private void addFileData(String toolId, String alias, ToolMessageTransaction trans)
    {
        //add checksums of all files in the alias aux file dir
        String path = "tools"+File.separator+alias;
        File auxDir = new File(path);
        File[] files=auxDir.listFiles();
        // listFiles returns null when the directory does not exist, so a missing directory adds
        // nothing.
        if(files!=null)
        {
            for(File f:files)
            {
                long checksum = ToolUtil.calculateChecksum(f);
                String pathKey = path+File.separator+f.getName();
                trans.setAuxChecksum(pathKey, checksum);
            }
        }
        
        //add checksums of all files in the tool_id aux file dir
        path = "tools"+File.separator+toolId;
        auxDir = new File(path);
        files=auxDir.listFiles();
        if(files!=null)
        {
            for(File f:files)
            {
                long checksum = ToolUtil.calculateChecksum(f);
                String pathKey = path+File.separator+f.getName();
                trans.setAuxChecksum(pathKey, checksum);
            }
        }
        
        //add checksum & version of impl file
        File[] implFiles=_toolFileIndex.getFiles(toolId);
        // Every impl file of the tool is reported with the same current version, since it is
        // looked up by tool id.
        if(implFiles!=null)
        {
            for(File f:implFiles)
            {
                long checksum = _toolFileIndex.getChecksum(f);
                String currentVersion = _toolFileIndex.getCurrentVersion(toolId);
                String pathKey = f.getPath();
                trans.setImplChecksum(pathKey, checksum);
                trans.setImplVersion(pathKey, currentVersion);
            }
        }
    }
    
    /**
     * Builds one configuration from all FastCenter readers, appends each ToolManagerModule alias's
     * configuration as an element, then serializes it and converts it with the index into a DOM
     * document. Callers read the Alias elements for cleanup and return the document to the manager
     * for CONTROL_GET_CONFIG.
     */
    private Document getNormalizedConfig()
    {
        Udl configU = _fast.getAllReaderConfiguration();
        for(String a:_tmm.getAliases())
        {
            Udl u = _tmm.getConfiguration(a);
            configU.addElement(u);
        }
        
        String runtimeConfig = configU.toString();
        
        return ToolUtil.getToolSettings(runtimeConfig, _toolFileIndex);
    }
}
