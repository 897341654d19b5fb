/*
 * Describes one change notification for a watched path: the files created, deleted and updated,
 * and a status whose bits 1, 2 and 4 mark which kinds of change occurred. The array constructor
 * derives the status from which lists are non-empty. The single-status constructor instead builds
 * a one-file list holding the watched path itself. The has methods test status bits, and toString
 * joins file names with the status name.
 */
package com.zenrator.util.file;

import java.io.File;

public class FileChangedEvent
{
  /**
   * The flags are distinct bits, so adding them equals OR-ing them, and every sum from 1 to 7
   * names a unique mix.
   */
  public static final int DELETED = 1;
  public static final int CREATED = 2;
  public static final int UPDATED = 4;

  private final File[] deletedFiles;
  private final File[] createdFiles;
  private final File[] updatedFiles;
  private final int status;
  private final File monitoredPath;

  public FileChangedEvent(File monitoredPath, File[] created, 
                             File[] deleted, File[] updated)
  {
    this.monitoredPath = monitoredPath;
    createdFiles = created;
    deletedFiles = deleted;
    updatedFiles = updated;
    int stat = 0;
    // Null and empty arrays both leave their bit clear. For example, two created files, an empty
    // deleted array and one updated file give 2 + 4 = 6, named CREATED + UPDATED.
    if (createdFiles != null && createdFiles.length > 0)
      stat += CREATED;
    if (deletedFiles != null && deletedFiles.length > 0)
      stat += DELETED;
    if (updatedFiles != null && updatedFiles.length > 0)
      stat += UPDATED;
    status = stat;
  }

  public FileChangedEvent(File monitoredPath, int stat)
  {
    this.monitoredPath = monitoredPath;
    this.status = stat;
    
    // Only a single flag fills an array. Any other value, including a sum such as 6, leaves all
    // three arrays null while status still holds it, so hasCreated can be true while getCreated
    // returns null.
    if (stat == CREATED)
    {
      createdFiles = new File[1];
      createdFiles[0] = monitoredPath;
      updatedFiles = null;
      deletedFiles = null;
    }
    else if (stat == DELETED)
    {
      deletedFiles = new File[1];
      deletedFiles[0] = monitoredPath;
      createdFiles = null;
      updatedFiles = null;
    }
    else if (stat == UPDATED)
    {
      updatedFiles = new File[1];
      updatedFiles[0] = monitoredPath;
      createdFiles = null;
      deletedFiles = null;
    }
    else //undefined
    {
      updatedFiles = null;
      createdFiles = null;
      deletedFiles = null;
    }
  }

  public File[] getFilesByStatus(int stat)
  {
    // Expects exactly one flag; a combined value such as 3 falls through to null.
    if (stat == CREATED)
      return createdFiles;
    else if (stat == DELETED)
      return deletedFiles;
    else if (stat == UPDATED)
      return updatedFiles;
    else
      return null;
  }

  public int getStatus()
  {
    return status;
  }
  
  public File getMonitoredPath()
  {
    return monitoredPath;
  }
  
  public boolean hasCreated()
  {
    // Any status with the CREATED bit set is matched, including all three flags together (7).
    if ((status & CREATED) != 0)
      return true;
    else
      return false;
  }

  public boolean hasDeleted()
  {
    if ((status & DELETED) != 0)
      return true;
    else
      return false;
  }
  
  public boolean hasUpdated()
  {
    if ((status & UPDATED) != 0)
      return true;
    else
      return false;
  }

  public File[] getCreated()
  {
    return createdFiles;
  }

  public File[] getDeleted()
  {
    return deletedFiles;
  }
  
  public File[] getUpdated()
  {
    return updatedFiles;
  }

  public String getStatusString()
  {
    String s;
    switch (status)
    {
      case DELETED:
        s = "DELETED";
        break;
      case CREATED:
        s = "CREATED";
        break;
      case (DELETED + CREATED):
        s = "DELETED + CREATED";
        break;
      case UPDATED:
        s = "UPDATED";
        break;
      case (DELETED + UPDATED):
        s = "DELETED + UPDATED";
        break;
      case (CREATED + UPDATED):
        s = "CREATED + UPDATED";
        break;
      case (DELETED + CREATED + UPDATED):
        s = "DELETED + CREATED + UPDATED";
        break;
      // Status 0 has no name and gives an empty string.
      default:
        s = "";
        break;
    }
    return s;
  }
  
  private String getFileNames(File[] fileList)
  {
    StringBuilder sb = new StringBuilder();
    // Every name is followed by a comma, the last one included.
    for (File f : fileList)
    {
      sb.append(f.getName());
      sb.append(',');
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    // For one created file a.txt with status CREATED this yields File=a.txt, Status=CREATED; names
    // from all three lists run together in created, deleted, updated order.
    StringBuilder sb = new StringBuilder("File=");
    if (createdFiles != null)
      sb.append(getFileNames(createdFiles));
    if (deletedFiles != null)
      sb.append(getFileNames(deletedFiles));
    if (updatedFiles != null)
      sb.append(getFileNames(updatedFiles));
    sb.append(" Status=");
    sb.append(getStatusString());
    return sb.toString();
  }
}
