/*
 * Reads machine names from installerrors.txt in a fixed directory, one name per line, into a
 * vector that getBadMachineList returns; all reading happens once, in the constructor.
 */
package com.zenrator.installer.spopinstall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class ReadErrorInstallingFile
{

	public ReadErrorInstallingFile(){

		String filename = "installerrors.txt";
		String path = "C:\\ContegoMultiInstall";
		String totalPath = path + File.separator + filename;

		try {
		  BufferedReader in = new BufferedReader(new FileReader(totalPath));
		  String line;

		  // read the file
		  while((line = in.readLine()) != null) {
			  // Names are lowercased so callers can compare them without regard to case; the field
			  // initializer at the bottom has already run, because Java runs it before the
			  // constructor body.
			  _badMachineList.add(line.toLowerCase());
		  }
		  in.close();
		}
		catch (IOException ioe) {
			// A missing or unreadable file only prints a message, leaving the list empty or
			// holding the lines read before the error.
			System.out.println("Unable to read:" + filename + "\n Exception:" + ioe);
		}
	} // constructor

	public Vector getBadMachineList()
	{
		return(_badMachineList);
	} // getBadMachineList


	private Vector _badMachineList = new Vector();
}
