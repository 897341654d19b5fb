/*
 * Polls the file system on one background thread and tells registered IFileListeners when a
 * watched path, or a file inside a watched directory, appears, disappears or changes. Each
 * listener maps to a list of FileInfo snapshots holding the path's last timestamp, its last check
 * time and, for directories, the children with their lengths. checkFiles compares each snapshot
 * whose interval has elapsed with the disk, fires events, then updates the snapshot so each change
 * is reported once. Polling starts when the singleton is built and stops only through shutdown.
 */
package com.zenrator.util.file;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * FileMonitor ensures that IFileListeners are notified when a file changes. A listener
 *   can also be attached to a directory and any files added to it will change too.
 */
public enum FileMonitor implements CvsVersionInterface
{
  INSTANCE;
  
  public static final CvsInfo VERSION = new CvsInfo("$Id: FileMonitor.java 23860 2011-03-11 01:21:32Z devuser $");

  @Override
  public String module()
  {
    return MODULE;
  }

  @Override
  public CvsInfo version()
  {
    return VERSION;
  }

  private static final String MODULE = FileMonitor.class.getName();

  /**
   * One thread, so two checkFiles runs never overlap.
   */
  private final ScheduledExecutorService _checkTask = Executors.newSingleThreadScheduledExecutor(ThreadCenter.getInstance().getThreadFactory("FileMonitor"));

  private final Runnable CHECK_RUNNABLE = new Runnable() {
    @Override
    public void run()
    {
      try
      {
        // Catching Throwable matters: an exception escaping a fixed-rate task would cancel all its
        // later runs.
        checkFiles();
      }
      catch (Throwable t)
      {
        Log.err(FileMonitor.this, t);
      }
    }
  };
  
  FileMonitor()
  {
    // The first check comes after one second, then one every second; this tick bounds how finely a
    // listener's frequency can be honoured.
    _checkTask.scheduleAtFixedRate(CHECK_RUNNABLE, 1, 1, TimeUnit.SECONDS);
  }
  
  private static class FileInfo
  {
    File path;
    long frequency;
    long lastCheck;
    long ts;

    List<FileInfo> childrenInfo;
    public long size;
    
    @Override
    public boolean equals(Object o)
    {
      if (path.equals(o))
        return true;
      if (o instanceof FileInfo)
        return path.equals(((FileInfo)o).path);
      return false;
    }
    
    @Override
    public int hashCode()
    {
      return path.hashCode();
    }
    
    @Override
    public String toString()
    {
      return new String(path.getName());
    }
  }

  /**
   * Copy-on-write lists let listeners be added or removed while checkFiles iterates, which then
   * works on a snapshot of the list.
   */
  private ConcurrentHashMap<IFileListener, List<FileInfo>> _listenerMap = new ConcurrentHashMap<IFileListener, List<FileInfo>>();

  public void addListener(IFileListener listener, File path, int updateFrequency)
  {
    List<FileInfo> l = _listenerMap.get(listener);
    if (l == null)
    {
      l = new CopyOnWriteArrayList<FileInfo>();
      _listenerMap.put(listener, l);
    }
    else
    {
      // drop any entry already registered for this path
      for (FileInfo fi : l)
        if (fi.path.equals(path))
          l.remove(fi);
    }

    // The new entry replaces any earlier one for the path, restarting its timing and baseline.
    FileInfo info = new FileInfo();
    info.path = path;
    // updateFrequency is in seconds; for example, 5 gives 5000 ms. lastCheck starts at 0, so the
    // first tick always checks the entry.
    info.frequency = updateFrequency * 1000;
    // Recording the current timestamp and children here means files already present give no
    // CREATED event. A missing path keeps ts at 0 and is reported as created when it appears.
    if (path.exists())
      info.ts = path.lastModified();
    if (path.exists() && path.isDirectory())
    {
      File[] cfiles = path.listFiles();
      info.childrenInfo = new LinkedList<FileInfo>();
      if (cfiles != null)
        buildChildList(info, cfiles);
    }
    l.add(info);
  }
  
  public void removeListener(IFileListener listener, File path)
  {
    List<FileInfo> l = _listenerMap.get(listener);
    if (l == null)
      return;
    for (FileInfo fi : l)
      if (fi.path.equals(path))
        l.remove(fi);
  }
  
  private void checkFiles()
  {
    long t = System.currentTimeMillis();
    for (Map.Entry<IFileListener, List<FileInfo>> entry : _listenerMap.entrySet())
    {
      IFileListener l = entry.getKey();
      for (FileInfo info : entry.getValue())
      {
        try
        {
          long delta = t - info.lastCheck;
          if (delta >= info.frequency)
          {
            info.lastCheck = t;
          
            // handle top path
            if (info.path.exists())
            {
              long ts = info.path.lastModified();
              //bad timestamp
              if (ts == 0)
              {
                // lastModified gives 0 when the time can't be read; such a pass leaves ts
                // unchanged and fires nothing for the path itself.
                Log.debug(this, "bad timestamp detected on " + info.path);
              }
              else
              {
                // A recorded ts of 0 means the path was missing last time, so a readable timestamp
                // now counts as a creation; otherwise a different timestamp counts as an update.
                if (info.ts == 0)
                  l.fileChanged(new FileChangedEvent(info.path, FileChangedEvent.CREATED));
                else if (info.ts != ts)
                  l.fileChanged(new FileChangedEvent(info.path, FileChangedEvent.UPDATED));
                info.ts = ts;
              }
            }
            else if (info.ts != 0)
            {
              l.fileChanged(new FileChangedEvent(info.path, FileChangedEvent.DELETED));
              info.ts = 0;
            }
  
            // handle directory contents
            ArrayList<File> cfiles = new ArrayList<File>();
            ArrayList<File> dfiles = new ArrayList<File>();
            ArrayList<File> ufiles = new ArrayList<File>();
            if (!info.path.exists() && info.childrenInfo != null)
            { // whole-path has been deleted!
              // A vanished directory reports every known child as deleted in one event, in
              // addition to the DELETED event above.
              for (FileInfo fi : info.childrenInfo)
                dfiles.add(fi.path);
              info.childrenInfo.clear();
            }
            else
            { // changed files inside the folder
              // A directory that appeared after registration starts with an empty child list, so
              // all its files are reported as created on this pass.
              if (info.childrenInfo == null && info.path.isDirectory())
                info.childrenInfo = new LinkedList<FileInfo>();
              if (info.childrenInfo != null)
              {
                File[] childFiles = info.path.listFiles();
                if (childFiles == null)
                  childFiles = new File[0];
  
                // This array is sized before new children are appended below, so those entries lie
                // past its end and are never treated as missing.
                boolean[] childrenFound = new boolean[info.childrenInfo.size()];
  
                boolean fileNotFound = true;
                for (File f : childFiles)
                {
                  fileNotFound = true;
                  for (FileInfo fi : info.childrenInfo)
                  {
                    if (fi.path.equals(f))
                    { //child currently exists and was found before
                      childrenFound[info.childrenInfo.indexOf(fi)] = true;
                      // check file length (changed?)
                        if (fi.size != f.length())
                      {
                          // Updates are detected by length alone, so a change that keeps the
                          // length is not reported.
                          ufiles.add(fi.path);
                          fi.size = f.length();
                        }
                      fileNotFound = false;
                    }
                  }
                  if (fileNotFound)
                  { //child must be a new addition (not found in previous list)
                      FileInfo finfo = new FileInfo();
                      finfo.path = f;
                      finfo.size = f.length();
                      info.childrenInfo.add(finfo); //add new child to current list
                      cfiles.add(f); // add to found new list
                    }
                  }
                //check for missing files
                for (int i= childrenFound.length-1;i>=0;--i)
                {
                  // Walking from the end means remove(i) shifts only entries already visited. With
                  // a, b, c and b gone, i=2 keeps c, i=1 removes b, and i=0 keeps a.
                  if (!childrenFound[i])
                  { //child must not exist anymore
                    dfiles.add(info.childrenInfo.get(i).path); //add to missing child list
                    info.childrenInfo.remove(i); //remove from current list
                  }
                }
                }
              }
            // Child changes go out as one combined event for the watched path, separate from any
            // event for the path itself.
            if (!cfiles.isEmpty() || !dfiles.isEmpty() || !ufiles.isEmpty())
              l.fileChanged(new FileChangedEvent(info.path, cfiles.toArray(new File[cfiles.size()]),
                                                            dfiles.toArray(new File[dfiles.size()]),
                                                            ufiles.toArray(new File[ufiles.size()])));
            }
          }
        catch (Throwable throwable)
        {
          // Caught per entry, so one failing listener or path does not stop the others from being
          // checked.
          Log.err(this, throwable);
        }
      }
    }
  }
  
  private void buildChildList(FileInfo info, File[] cfiles)
  {
    info.childrenInfo.clear();
    for (File f : cfiles)
    {
      FileInfo finfo = new FileInfo();
      finfo.path = f;
      finfo.size = f.length();
      info.childrenInfo.add(finfo);
    }
  }

  private void updateChildList(FileInfo info)
  {
    for (FileInfo fi : info.childrenInfo)
    {
      fi.size = fi.path.length();
    }
  }
  
  public void shutdown()
  {
    _checkTask.shutdown();
    // Waits up to ten seconds for a running check to end, and an interrupt ends the wait silently.
    // A shut-down executor cannot restart, so the singleton stops polling for good.
    try {_checkTask.awaitTermination(10, TimeUnit.SECONDS);} catch (InterruptedException e){}
  }
}
