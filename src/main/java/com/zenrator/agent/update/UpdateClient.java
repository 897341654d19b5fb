/*
 * Handles update transactions from the central manager on the agent side. processTransaction
 * dispatches on the transaction type, builds one reply carrying the request's transaction ID and
 * upgrade version, and sends it through UpdateResponse. Received files are written under the
 * updates directory in a subfolder per upgrade version. Ant scripts are run through
 * executeScriptTarget, whose logger also streams each script message to the manager. The
 * upgrdState field keeps progress between calls and decides whether a cancel request is
 * acknowledged as successful.
 */
package com.zenrator.agent.update;

import com.zenrator.core.Contego;
import com.zenrator.core.update.UpdateFileComparator;
import com.zenrator.core.update.UpdateMsgFileInfo;
import com.zenrator.core.update.UpdateMsgTrxn;
import com.zenrator.core.update.UpdateMsgTrxn.Transaction;
import com.zenrator.core.update.common.UpdateUtils;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.io.ZenraTorChannels;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Basic functionality for the Update component
 */
public class UpdateClient implements CvsVersionInterface
{
	static public final CvsInfo VERSION = new CvsInfo("$Id: UpdateController.java 22734 2010-03-19 21:29:50Z devuser $");
	static public final String MODULE = UpdateClient.class.getSimpleName();

	public CvsInfo version() {return VERSION;}
	public String module() {return MODULE;}

	/**
	 * This path is relative, so it resolves against the process working directory; stored files,
	 * checksums and upgrade scripts are all looked up under DEST_PATH/<version>.
	 */
	public final String DEST_PATH = "updates";

	private static final String targetPreUpgrade = "pre-upgrade";
	private static final String targetUpgrade = "upgrade";
	private static final String targetPostUpgrade = "post-upgrade";
	private static final String targetFailBack = "fail-back";

	private static final String upgrdNotStarted = "upgrdNotStarted";
	private static final String upgrdStarted = "upgrdStarted";
	private static final String upgrdFinished = "upgrdFinished";
	private static final String upgrdScriptRun = "upgrdScriptRun";
	/**
	 * Set to upgrdStarted on a file send, upgrdScriptRun on script or upgrade commands,
	 * upgrdFinished after a complete upgrade, and back to upgrdNotStarted on revert; it is held
	 * only in memory on this instance.
	 */
	private String upgrdState = upgrdNotStarted;

    protected final String _osSignature;
    protected final UpdateUtils _util;

	public UpdateClient(File baseDirectory)
	{
		if (baseDirectory == null)
			baseDirectory = new File(".");

        _util = UpdateUtils.getInstance();
        _osSignature = Contego.getOsSignature();

        Log.info(this, "OS signature: " + _osSignature);

		// True only for an exact UpdateClient instance, so subclasses do not log this message.
		if (this.getClass().equals(UpdateClient.class))
		{
            Log.info(this, "Update Bootstrap initialized");
		}
	}

	public void processTransaction(UpdateMsgTrxn umt)
	{
		String upgradeVersion = umt.getUpgradeVersion();
		// The reply reuses the request's transaction ID and version so the manager can match it to
		// the request.
		UpdateMsgTrxn retVal = new UpdateMsgTrxn();
		retVal.setTrxID(umt.getTrxID());
		retVal.setUpgradeVersion(umt.getUpgradeVersion());

		switch(umt.getTrxnType())
		{
		// send an update status to the central server
		case CMD_AGENT_STATUS:
		{
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Agent status operation");

			retVal.setTrxnType(Transaction.ACK_UPDATE_STATUS);
			retVal.setAckInfo("Current Update Files Status");
			populateUpdateStatus(upgradeVersion, retVal);
		}
		break;

		// acknowledge a cancel request depending on the current upgrade state
		case CMD_CANCEL_OPERATION:
		{
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Cancel operation. State: " + upgrdState);

			// A cancel is reported as successful only once a script has run or the upgrade
			// finished; in the not-started or started states it is reported as failed.
			if(upgrdState.equals(upgrdScriptRun) || upgrdState.equals(upgrdFinished))
			{
				retVal.setAckInfo("Upgrade canceled.");
				retVal.setTrxnType(Transaction.ACK_CANCEL_SUCCESS);
			}
			else
			{
				retVal.setAckInfo("Upgrade cancel failed.");
				retVal.setTrxnType(Transaction.ACK_CANCEL_FAIL);
			}
		}
		break;

		// run the requested target within the given script
		case CMD_EXE_SCRIPT:
		{
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Execute script operation");

			upgrdState = upgrdScriptRun;
			// The script parameters are used as the Ant target name to run in the script given by
			// getScriptExe.
			String params = umt.getScriptParams();
			retVal.setTrxnType(Transaction.ACK_SCRIPT_RUNNING);
			executeScriptTarget(retVal, upgradeVersion, params, umt.getScriptExe());
		}
		break;

		// run the pre-upgrade target of the installed upgrade.xml (if any), then the upgrade.xml script located in the update folder
		case CMD_UPGRADE_AGENT:
		{
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Upgrade agent operation");

			upgrdState = upgrdScriptRun;
			retVal.setTrxnType(Transaction.ACK_UPGRADE_RUNNING);

			// The two getParentFile calls step from the code source location to its grandparent,
			// so a jar at <install>/lib/agent.jar gives <install>; that directory's name is passed
			// as the version for the pre-upgrade run.
			File cd = new File(URI.create(UpdateClient.class.getProtectionDomain().getCodeSource().getLocation().toString())).getParentFile().getParentFile();
			File preUpgradeScript = new File(cd, "upgrade.xml");
			// Short-circuit order: the installed script's pre-upgrade target runs only if that
			// script exists, and the new version's upgrade target runs only if pre-upgrade
			// returned true; on failure the reply keeps the ACK_ERROR set by executeScriptTarget.
			if ( (!preUpgradeScript.exists() || executeScriptTarget(retVal, cd.getName(), targetPreUpgrade, preUpgradeScript.getAbsolutePath()))
					&& executeScriptTarget(retVal, upgradeVersion, targetUpgrade, DEST_PATH + File.separator + upgradeVersion + File.separator + "upgrade.xml"))
			{
				upgrdState = upgrdFinished;
				retVal.setTrxnType(Transaction.ACK_UPGRADE_COMPLETE);
				retVal.setAckInfo("Script completed.");

				// exit after a delay so the process can be restarted
				new Thread("Upgrade Finshed, restarting...")
				{
					public void run()
					{
						// The 15 second wait gives the reply sent at the end of processTransaction
						// time to go out before System.exit(-1) stops the JVM.
						try {Thread.sleep(15000L);} catch (InterruptedException e) {}
						System.exit(-1);
					}
				}.start();
			}
		}
		break;

		// run the fail-back target within the given script
		case CMD_REVERT_AGENT:
		{
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Revert agent operation");

			upgrdState = upgrdNotStarted;
			// No reply type is set here, so the reply keeps the type a new UpdateMsgTrxn starts
			// with unless executeScriptTarget sets ACK_ERROR on failure.
			executeScriptTarget(retVal, upgradeVersion, targetFailBack, umt.getScriptExe());
		}
		break;

		// when a file is sent, store it under the version passed with the upgradeVersion property of UpdateMsgTrxn
		case CMD_SEND_FILE:
		{
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Send file operation.");

			upgrdState = upgrdStarted;
			HashMap<String,UpdateMsgFileInfo> map = umt.getUpdateFilesMap();
			// The reply gets a fresh map listing the local results instead of echoing the incoming
			// file buffers.
			retVal.setUpdateFilesMap(new HashMap<String,UpdateMsgFileInfo>());
			boolean writeFailed = false;

			for(Map.Entry<String,UpdateMsgFileInfo> entry : map.entrySet())
			{
				UpdateMsgFileInfo incomingFileInfo = entry.getValue();
				boolean delete = incomingFileInfo.isFileMarkedForDeletion();
				boolean overwrite = incomingFileInfo.isFileMarkedForOverwrite();

				File f = new File(DEST_PATH + File.separator + umt.getUpgradeVersion() + File.separator + incomingFileInfo.getFileDestination());
				// Canonical paths are compared, so a destination using ".." or a link that leads
				// outside updates is skipped and left out of the reply; its buffer is still
				// released.
				if(!isUnderDestPath(f))
				{
					Log.info(this, "Ignoring file destination outside " + DEST_PATH + ": " + incomingFileInfo.getFileDestination());
					incomingFileInfo.unloadFile();
					continue;
				}

				// A deletion or overwrite removes any existing file first; delete() just returns
				// false when nothing is there.
				if(delete || overwrite)
					f.delete();

				// Deletion requests stop here, and entries without a buffer only report the file
				// already on disk.
				if(!delete && incomingFileInfo.getFileBuffer()!=null)
				{
					try
					{
						File dir = f.getParentFile();
						if (dir != null && !dir.exists())
							dir.mkdirs();

						// f.length() is 0 when the file was just deleted or does not exist, and
						// its current size otherwise.
						ZenraTorChannels.streamBufferToFile(incomingFileInfo.getFileBuffer(), f, f.length());
					}
					catch (IOException ioe)
					{
						Log.err(version(), UpdateClient.class, ioe);
						// One failed write turns the whole reply into ACK_ERROR, but the loop
						// still processes the remaining files.
						writeFailed = true;
					}
					finally {incomingFileInfo.unloadFile();}
				}

				// Every entry inside DEST_PATH, deletions included, is echoed back under its
				// requested destination, described from the local file f.
				UpdateMsgFileInfo rcvdFileInfo = new UpdateMsgFileInfo(f, false, incomingFileInfo.getFileDestination());
				retVal.addUpdateFile(rcvdFileInfo);
			}

			if(writeFailed)
			{
				retVal.setAckInfo("Update file write failed.");
				retVal.setTrxnType(Transaction.ACK_ERROR);
			}
			else
			{
				retVal.setAckInfo("Received update Files");
				retVal.setTrxnType(Transaction.ACK_RECEIVED_FILE);
			}
		}
		break;

		// report checksums of the files stored for the version
		case CMD_FILE_CHECKSUMS:
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Agent file checksum operation");

			retVal.setTrxnType(Transaction.ACK_FILE_CHECKSUMS);
			retVal.setAckInfo("Current File Checksums");
			updateStatus(retVal);
			// Fills the reply's map with checksums of the files stored for the requested version.
			populateFilesMap(retVal, umt.getUpgradeVersion());
			break;

		default:
			if(Log.test(UpdateClient.class, 7))
				Log.debug(this, "Unknown operation requested");

			retVal.setTrxnType(Transaction.NO_OPERATION);
			retVal.setAckInfo("pong");

			break;
		}

		// A reply is sent for every transaction type, after any script messages the logger has
		// already sent during the run.
		UpdateResponse.INSTANCE.sendToManager(retVal);
	}

	/**
	 * Runs the given target of an Ant script
	 * @param mt the transaction that receives the script output and result
	 * @param version the version that should be used
	 * @param target the name of the target to execute
	 * @param scriptFile the path of the Ant script
	 */
	public boolean executeScriptTarget(UpdateMsgTrxn mt, String version, String target, String scriptFile)
	{
		boolean result = true;
		File upgrade = new File(scriptFile);
		Project p = new Project();
		try
		{
			// we need to set some properties on the project that the ProjectHelper will assume in its configuration
			p.setUserProperty("ant.file", upgrade.getAbsolutePath());
			// The base directory is the working directory, the same one DEST_PATH resolves
			// against, so relative paths inside the script match those used here.
			String basedir = System.getProperty("user.dir");
			p.setUserProperty("basedir", basedir);
			p.setBasedir(basedir);

			// The logger sends each Ant message to the manager as the ack info of mt, so every
			// message carries mt's current type, such as ACK_SCRIPT_RUNNING; it is added before
			// the build starts so it receives all build events.
			DefltLoggr consoleLogger = new DefltLoggr();
			consoleLogger.setUpdateMsgTrxn(mt);
			consoleLogger.setMessageOutputLevel(Project.MSG_VERBOSE);
			p.addBuildListener(consoleLogger);
			p.fireBuildStarted();
			p.init();

			ProjectHelper helper = ProjectHelper.getProjectHelper();
			p.addReference("ant.projectHelper", helper);
			// A parse failure, such as a missing script file, throws here and is handled by the
			// outer catch, giving the "Script log file error" ack instead of "Script execution
			// failed".
			helper.parse(p, upgrade);

			// Set after parsing and before the target runs, so the target's tasks can read
			// ${version} and ${jreversion}.
			p.setProperty("version", version);
			p.setProperty("jreversion", findJREVersion(version));
			try
			{
				p.executeTarget(target);
				// On success mt keeps, as its ack info, the last message the logger wrote into it.
				p.fireBuildFinished(null);
			}
			catch (BuildException e)
			{
				p.fireBuildFinished(e);
				mt.setTrxnType(Transaction.ACK_ERROR);
				mt.setAckInfo("Script execution failed. Script " + mt.getScriptExe() + " Target " + target);
				result = false;
			}

		} catch ( Exception fnfe )
		{
			Log.err(version(), UpdateClient.class, fnfe);

			mt.setTrxnType(Transaction.ACK_ERROR);
			mt.setAckInfo("Script log file error. Script " + mt.getScriptExe() + " Target " + target);
			result = false;
		}

		// True only when parsing and the target both completed without an exception.
		return result;
	}

	/**
	 * Canonicalizes both paths and appends a separator to the base, so a sibling such as updates2
	 * does not match updates; returns false when either path cannot be resolved.
	 */
	private boolean isUnderDestPath(File f)
	{
		try
		{
			String base = new File(DEST_PATH).getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		}
		catch (IOException ioe)
		{
			return false;
		}
	}

	private void updateStatus(UpdateMsgTrxn trans)
	{
		HashMap<String, UpdateMsgFileInfo> map = trans.getUpdateFilesMap();
		for(String key : map.keySet())
		{
			UpdateMsgFileInfo ackFI = map.get(key);
		}
	}

	/**
	 * Replaces the contents of umt's map with every regular file directly in DEST_PATH/<version>
	 * or one directory below it, keyed by that relative path and each with a generated checksum;
	 * deeper files are not listed, and a missing version directory leaves the map empty.
	 */
	private void populateFilesMap(UpdateMsgTrxn umt, String version)
	{
		HashMap<String, UpdateMsgFileInfo> map = umt.getUpdateFilesMap();
		map.clear();
		String baseDir = DEST_PATH + File.separator + version;
		File dirRoot = new File(baseDir);

		File[] children = dirRoot.listFiles();
		if(children == null)
			return;

		for(File child : children)
		{
			if(child.isDirectory())
			{
				for(File file : child.listFiles())
				{
					if(file.isDirectory())
						continue;

					String destPath = baseDir + File.separator + child.getName() + File.separator + file.getName();
					UpdateMsgFileInfo fi = new UpdateMsgFileInfo(file, false, destPath);
					fi.generateFileChecksum();
					map.put(destPath, fi);
				}
			}
			else
			{
				String destPath = baseDir + File.separator + child.getName();
				UpdateMsgFileInfo fi = new UpdateMsgFileInfo(child, false, destPath);
				fi.generateFileChecksum();
				map.put(destPath, fi);
			}
		}
	}

	/**
	 * Reports only the file that sorts last under UpdateFileComparator in DEST_PATH/<version>,
	 * with its name and size; nothing is added when the directory is missing or empty.
	 */
	private void populateUpdateStatus(String version, UpdateMsgTrxn mt)
	{
		File base = new File (DEST_PATH + File.separator + version);
		File files[] = base.listFiles();
		if (files != null && files.length > 0)
		{
			Arrays.sort(files, new UpdateFileComparator());
			File lastFile = files [files.length-1];
			UpdateMsgFileInfo fi = new UpdateMsgFileInfo(lastFile, false, lastFile.getName());
			fi.setFileSize((int) lastFile.length());
			mt.addUpdateFile(fi);
		}
	}

	/**
	 * Returns the part before the first ".zip" of a top-level file whose name starts with "jre",
	 * so "jre-x.zip" gives "jre-x"; if several match, the last in listFiles order wins, and "" is
	 * returned when none match.
	 */
	private String findJREVersion(String version)
	{
		String result = "";
		File base = new File(DEST_PATH + File.separator + version);
		File[] fa = base.listFiles();
		if(fa==null)
			return "";
		for(File file : fa)
		{
			if(file.isDirectory())
				continue;
			String filename = file.getName();
			if(filename.startsWith("jre"))
			{
				String[] name = filename.split("\\.zip");
				result = name[0];
			}
		}

		return result;
	}

	/**
	 * Ant logger that sends every printed message, whatever its level, to the manager as the ack
	 * info of the bound transaction, so script output reaches the manager one message at a time;
	 * setUpdateMsgTrxn must be called before the build logs anything.
	 */
	private class DefltLoggr extends DefaultLogger
	{
		private UpdateMsgTrxn updateMsgTrxn = null;
		private void setUpdateMsgTrxn(UpdateMsgTrxn umt){updateMsgTrxn = umt;}

		protected void printMessage(String message, PrintStream stream, int priority)
		{
			// Ant error-priority messages go to the error log, all others to the info log.
			if (priority==Project.MSG_ERR) Log.err(version(), UpdateClient.class, message);
			else Log.info(version(), UpdateClient.class, message);

			updateMsgTrxn.setAckInfo(message);
			UpdateResponse.INSTANCE.sendToManager(updateMsgTrxn);
		}
	}
}
