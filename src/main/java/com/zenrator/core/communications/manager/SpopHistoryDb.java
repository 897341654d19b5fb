package com.zenrator.core.communications.manager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Process-wide set of agent names, persisted as one name per line in manager/spop_history.txt.
 */
public class SpopHistoryDb {

  // This is the hash table that holds the agent history. Each entry is
  // added to the list, only if it is not already present. The static
  // block loads the current list from the history file upon boot
  // up.
  private static Hashtable spopTable = new Hashtable();
  
  // Local directory string for the manager directory
  private final static String MANAGER_DIR = "manager";

  private final static String FILENAME = MANAGER_DIR + File.separator + "spop_history.txt";

  // This is the static block the loads the history file from the disk.
  // Any exception (for example a missing file) is ignored.
  static {
    try {
      // Runs once when the class loads. A missing or unreadable file leaves the table empty.
      loadFromFile(FILENAME);
    } catch (Exception ex) {
      // If the file is not found, no worries, the list starts empty and is
      // generated as agents are added.
    }
  }

  /**
   * Adds an agent to the table in memory. It also updates the memory file in
   * the disk. Returns true, only if the add was successful, otherwise, false.
   */
  public static boolean add(String spopName) {
    // add fails if the agent is already in the table
    if (!spopTable.contains(spopName)) {
      // Each successful add rewrites the whole file from the table.
      spopTable.put(spopName, new String(spopName));
      try {
        // If the write fails, the name stays in memory but the call still returns false.
        writeToFile(FILENAME, getHistoryList());
        return true;
      } catch (IOException ioe) {
        // If for any reason the write does not work....
        return false;
      }
    } else { // this one is already in the table, no need to add
      return false;
    }
  }

  /**
   * This method returns a list of agents in the memory table.
   */
  public static String[] getHistoryList() {
    // if the table is null, something went horrible wrong.
    if (spopTable == null) {
      throw new NullPointerException("Error in the Agent history db");
    }
    // The returned collection is not used.
    spopTable.values();
    int size = spopTable.size();
    // Create the array to hold the return contents
    String returnArray[] = new String[size];
    // Walk the values, and add to array to be returned
    int i = 0;
    // Hashtable iteration order is unspecified, so the list and the file order can differ from
    // insertion order.
    for (Iterator iter = spopTable.values().iterator(); iter.hasNext();) {
      Object item = iter.next();
      if (!(item instanceof String)) {
        continue;
      }
      returnArray[i++] = (String) item;
      if (i > size) {
        break;
      }
    }
    return returnArray;
  }

  /**
   * This method loads the prior agent list from a file in the disk and stores
   * the info in a memory table.
   */
  private final static void loadFromFile(String filename) throws IOException {
    BufferedReader br = new BufferedReader(new FileReader(filename));
    String s;
    // Each line goes straight into the table; the file is not rewritten while it is read.
    // Duplicate lines are dropped.
    while ((s = br.readLine()) != null) {
      spopTable.put(s, new String(s));
    }
    br.close();
  }

  /**
   * This method writes the provide list from memory to a file on the disk.
   */
  private final static void writeToFile(String filename, String[] list)
      throws IOException {
    BufferedWriter bw = new BufferedWriter(new FileWriter(filename, false));
    for (int i = 0; i < list.length; i++) {
      // Names must not contain a newline, or they split into separate entries on the next load.
      bw.write(list[i] + '\n');
    }
    bw.close();
  }
}
