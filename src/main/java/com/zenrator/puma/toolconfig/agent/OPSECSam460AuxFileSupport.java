/*
 * Moves the file named by each tool settings file's path attribute, under spop/toolsettings, to
 * ToolUtil.getAuxFile's location for its alias. migrateFiles reads each settings file as text
 * through getStringFromFile and extracts both attribute values by plain string search.
 */
package com.zenrator.puma.toolconfig.agent;

import com.zenrator.puma.toolconfig.common.ToolUtil;

import java.io.File;
import java.io.FileReader;

public class OPSECSam460AuxFileSupport {
	private static final String ALIAS_STRING = "alias=\"";
	private static final String PATH_STRING = "paramId=\"path\" value=\"";;
	private static final String DIR_SPOP = "spop";
	private static final String DIR_TOOLSETTINGS = "toolsettings";
	private static final String ID_PATH = "path";
	
	public static void migrateFiles() {
		File dir = new File(DIR_SPOP + File.separator + DIR_TOOLSETTINGS);
		String[] files = dir.list();
		if (files != null) {
			for (String fileName : files) {
				int i, j;
				File f = new File(dir.getPath() + File.separator + fileName);
				String s = getStringFromFile(f);
				i = s.indexOf(PATH_STRING);
				if (i >= 0) {
					i += PATH_STRING.length();
					// The value ends at the next double quote after the opening one.
					j = s.indexOf('\"', i);
					String path = s.substring(i, j);
					// Files without an alias attribute are skipped.
					i = s.indexOf(ALIAS_STRING);
					if (i < 0)
						continue;
					i += ALIAS_STRING.length();
					j = s.indexOf('\"', i);
					String alias = s.substring(i, j);
					File from = new File(path);
					File to = ToolUtil.getAuxFile(alias, ID_PATH);
					// Skipping an existing target keeps repeated runs from overwriting an already
					// migrated file.
					if (from.exists() && !to.exists()) {
						to.getParentFile().mkdirs();
						from.renameTo(to);
					}
				}
			}
		}
	}
	
	private static String getStringFromFile(File f) {
		StringBuilder s = new StringBuilder(1000);
		try (FileReader r = new FileReader(f)) {
			
			for (int i = r.read(); i != -1; i = r.read())
				s.append((char)i);
		} catch (Exception e) {}
		return s.toString();
	}
}
