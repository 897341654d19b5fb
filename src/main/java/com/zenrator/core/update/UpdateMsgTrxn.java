/*
 * Models one update message between server and agent: a transaction id, a Transaction type, an
 * upgrade version, a script name, a text field shared by acknowledgement info and script
 * parameters, and a map of file entries keyed by destination path. Callers fill it through setters
 * and addUpdateFile, then call serialize, which hands the object to UpdateMsgTrxnSerializer. The
 * serializer writes the structure version, the id, the type's integer code, the three strings and
 * then the file map. Deserializing reverses this: it checks the version, restores each field
 * through the setters, and puts the file entries into the map returned by getUpdateFilesMap, so
 * that map must already exist.
 */
package com.zenrator.core.update;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class UpdateMsgTrxn
	{
	/**Structure version written at the start of a serialized transaction */
	public final int STRUCTURE_VERSION = STRUCTURE_VERSION_VALUE_1;

	/** ********************************************************** */
	/**Current version of the Serialized UpdateMsgTrxn Object */
	private static final int STRUCTURE_VERSION_VALUE_1 = 1;
	//***************************************************************


	//***************************************************************
	/**transaction id */
	private long trxID; //* *********************************************************

	/**
	 * Update Transactions
	 * <P>
	 * <ul>
	 * <li><b>CMD:</b> SERVER-to-AGENT </li>
	 * <li><b>ACK:</b> AGENT-to-SERVER.</li>
	 * </ul>
	 * </p>
	 */
	public enum Transaction {		/** ****************************************************************** */
		/** reserved	*/			NO_OPERATION			(0),
		/** CMD			*/			CMD_AGENT_STATUS		(1),
		/** CMD			*/			CMD_UPGRADE_AGENT		(2),
		/** CMD			*/			CMD_CANCEL_OPERATION	(3),
		/** CMD			*/			CMD_REVERT_AGENT		(4),
		/** CMD			*/			CMD_EXE_SCRIPT			(5),
		/** CMD			*/			CMD_SEND_FILE			(6),
		/** CMD			*/			CMD_FILE_CHECKSUMS		(7),

		/** ACK			*/			ACK_ERROR				(10),
		/** ACK			*/			ACK_UPDATE_STATUS		(11),
		/** ACK			*/			ACK_RECEIVED_FILE		(12),
		/** ACK			*/			ACK_SCRIPT_RUNNING		(14),

		/** ACK			*/			ACK_SCRIPT_COMPLETE		(15),
		/** ACK			*/			ACK_UPGRADE_COMPLETE	(16),
		/** ACK			*/			ACK_FILE_CHECKSUMS		(17),
		/** ACK			*/			ACK_UPGRADE_RUNNING		(18),
		/** ACK			*/			ACK_CANCEL_SUCCESS		(19),
		/** ACK			*/			ACK_CANCEL_FAIL			(20);
		/** ****************************************************************** */

		protected final int iValue;
		private Transaction(final int i) { iValue = i; }

		/**
		 * Linear scan over the constants; any code without a constant, for example 13, maps to
		 * NO_OPERATION instead of failing, so deserializing an unknown type still succeeds.
		 */
		protected static Transaction transactionFor(final int i) {
			for (final Transaction t:values()) if (t.iValue == i) return t;
			return NO_OPERATION; //Default
		}
	}

	/**transaction type */
	private Transaction trxType; //***************************************

	//***************************************************************
	/**upgrade version string */
	private String upgradeVersion;

	//***************************************************************
	/**if "" or null, then no exe needed */
	private String exeScript; //*******************************************

	//***************************************************************
	/**acknowledgement info or script parameters */
	private String ackInfo; //*********************************************

	//***************************************************************
	/**container for update files/dirs and info */
	HashMap<String, UpdateMsgFileInfo> _updateFiles;

	/** ************************************ */
	public UpdateMsgTrxn()
		{
		_updateFiles = new HashMap <String, UpdateMsgFileInfo>();
		trxType        = Transaction.NO_OPERATION; //nec to avoid nullptr during Deserialization

		trxID = 0;

		ackInfo = null;
		exeScript = null;
		}

	/**
	 * Reads from the buffer's current position and advances it. Needs a heap buffer, because the
	 * serializer copies strings and file data through bb.array(). Throws IllegalArgumentException
	 * on a version mismatch or an invalid length.
	 */
	public UpdateMsgTrxn(final ByteBuffer bb)
		{
		_updateFiles = new HashMap<>();
		trxType        = Transaction.NO_OPERATION; //nec to avoid nullptr during Deserialization

		// Runs only after the map exists, because deserializeFileInfo adds entries into the map
		// returned by getUpdateFilesMap.
		UpdateMsgTrxnSerializer.deserialize(bb, this);
		}

	//***************************************************************
	public void setTrxID(final long id)
		{
		trxID = id;
		}

	public long getTrxID()
		{
		return trxID;
		}


	public void setTrxnType(final Transaction type)
		{
		trxType = type;
		}

	public Transaction getTrxnType()
		{
		return trxType;
		}

	//***************************************************************
	public void setUpgradeVersion(final String version)
		{
		upgradeVersion = version;
		}

	public String getUpgradeVersion()
		{
		return upgradeVersion;
		}

	//***************************************************************
	public void setScriptExe(final String script)
		{
		exeScript = script;
		}

	public String getScriptExe()
		{
		return exeScript;
		}

	//***************************************************************
	public void setScriptParams(final String params)
		{
		// Script parameters and acknowledgement info share the ackInfo field, so setting one
		// overwrites the other.
		ackInfo = params;
		}

	public String getScriptParams()
		{
		return ackInfo;
		}

	//***************************************************************
	public void setAckInfo(final String info)
		{
		ackInfo = info;
		}

	public String getAckInfo()
		{
		return ackInfo;
		}

	/** ***************************************************************/
	public boolean ackError()
		{
		return trxType == Transaction.ACK_ERROR;
		}

	/** ***************************************************************/
	public boolean ackFileStatus()
		{
		return trxType == Transaction.ACK_UPDATE_STATUS;
		}

	/** ***************************************************************/
	public boolean ackScriptRunning()
		{
		return trxType == Transaction.ACK_SCRIPT_RUNNING;
		}

	/** ***************************************************************/
	public boolean ackScriptComplete()
		{
		return trxType == Transaction.ACK_SCRIPT_COMPLETE;
		}

	/** ***************************************************************/
	public boolean ackUpgradeComplete()
		{
		return trxType == Transaction.ACK_UPGRADE_COMPLETE;
		}
	
	//***************************************************************
	public HashMap<String, UpdateMsgFileInfo> getUpdateFilesMap()
		{
		// Returns the live map, so changes made by callers are included in the next serialization.
		return _updateFiles;
		}

	public void setUpdateFilesMap(final HashMap<String, UpdateMsgFileInfo> map)
		{
		_updateFiles = map;
		}

	public Collection<String> getUnmodifiedUpdateFilesKeys() {

		// A read-only view backed by the map, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(_updateFiles.keySet());
	}

	/** ***************************************************************/
	public void addUpdateFile(final File f, final String destPath)
		{
		// Entries are keyed by destination, so one without a destination is ignored; new entries
		// are marked to send their contents.
		if (destPath != null) {
			final UpdateMsgFileInfo fi = new UpdateMsgFileInfo(f, true, destPath);
			addUpdateFile(fi);
		}
		}

	public void addUpdateFile(final UpdateMsgFileInfo fi)
		{
		if (fi != null) {
			// A second entry with the same destination replaces the first; adding two files to
			// "lib/x.jar" keeps only the second.
			_updateFiles.put( fi.getFileDestination(), fi );
		}
		}

	/** ***************************************************************/
	public UpdateMsgFileInfo getFirstFileInfo()
		{
		if ( _updateFiles == null || _updateFiles.isEmpty() ) {
			return null;
		}

		// HashMap order is unspecified, so "first" means any non-null entry; null values can
		// appear for entries deserialized with a zero marker.
		for (final UpdateMsgFileInfo umfi : _updateFiles.values() ) {
			if ( umfi != null ) {
				return umfi;
			}
		}
		return null;
		}

	/** ***************************************************************/
	public UpdateMsgFileInfo getUpdateFile(final String destPath)
		{
		final UpdateMsgFileInfo fi = _updateFiles.get( destPath );

		return fi;
		}

	public boolean removeUpdateFile(final String destPath)
		{
		// Returns true only if a non-null entry was removed; a key mapped to null is still removed
		// but gives false. A removed entry's segment is released and its flags reset through
		// unloadFile.
		UpdateMsgFileInfo fi = _updateFiles.remove( destPath );

		if (fi != null) {
			fi.unloadFile();
			fi = null;
			return true;
		}
		return false;
		}

	public boolean containsFile(final String name)
		{
		for (final String key : _updateFiles.keySet())
			{
			// Suffix match on the destination key: "app/lib/core.jar" matches both "core.jar" and
			// "re.jar".
			if(key.endsWith(name))
				{
				return true;
				}
			}
		return false;
		}

	/** ***************************************************************/
	@Override
	public String toString()
		{
		final StringBuilder s = new StringBuilder();

		// Produces, for example, "\t42.2.1.CMD_SEND_FILE.Files{ ... }", with the toString of each
		// file entry inside the braces.
		s.append('\t').append(trxID).append('.').append(upgradeVersion).append('.').append(trxType.name())
		 .append(".Files{ ");
		for (final String key : _updateFiles.keySet())
			{
			final UpdateMsgFileInfo f = _updateFiles.get( key );
			s.append(f.toString()).append(' ');
			}
		s.append('}');

		if (ackInfo != null && ackInfo.length() != 0) //If exe, then add parameter(s)
			{
			s.append('.').append(ackInfo);
			}

		return s.toString();
		}

	/** ******************************************************************* *
	 *     Serialize the contents of this transaction into a byte buffer   *
	 * ******************************************************************* */
	public ByteBuffer serialize() {
		// The buffer is sized exactly by getTrxSize and returned with its position at the end of
		// the written data, so a reader must rewind or flip it first.
		return UpdateMsgTrxnSerializer.serialize(this);
	}

	public static ByteBuffer serialize(final UpdateMsgTrxn umt) {
		// A null transaction gives null instead of an exception.
		if (umt == null) {
			return null;
		}
		return UpdateMsgTrxnSerializer.serialize(umt);
	}

	/** ******************************************************************* *
	 *     Deserialize a transaction from a byte buffer                    *
	 * ******************************************************************* */
	public static UpdateMsgTrxn deserialize(final ByteBuffer bb) {
		if (bb == null) {
			return null;
		}
		// Creates a fresh transaction and fills it from the buffer's current position; a null
		// buffer returns null above.
		return UpdateMsgTrxnSerializer.deserialize(bb);
	}
	}
