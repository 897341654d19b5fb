package com.zenrator.core.toolconfig.common;

import com.zenrator.puma.toolconfig.common.ToolControl;
import com.zenrator.puma.toolconfig.common.ToolStatus;
import com.zenrator.util.CvsInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.EnumSet;
import java.util.Map;

public class ToolMessageTrxSerializer
{
	public static final CvsInfo VERSION = new CvsInfo("$Id");
	public static final String MODULE = "ToolMessageTrxSerializer";
	/**
	 * "8859_1" is the JDK name for ISO-8859-1, which maps each char to one byte; the size
	 * computations rely on that.
	 */
	private static final String ISO_8859_1 = "8859_1";

	public CvsInfo version()
	{
		return VERSION;
	}
	
	public String module()
	{
		return MODULE; 
	}
	
	public static final Charset CHARSET = Charset.forName(ISO_8859_1);

	private static final CharsetEncoder encoder = Charset.forName(ISO_8859_1).newEncoder();
	private static final char SEPARATOR_CHAR = '*';

	/**
	 * getTrxSize also loads the files, so the buffer is sized once the file data is in memory.
	 */
	public static ByteBuffer serialize(ToolMessageTransaction trx)
	{
		// Allocate exactly the computed size of the serialized transaction
		int allocSize = getTrxSize(trx);
		ByteBuffer bb = ByteBuffer.allocate(allocSize);
		serialize(bb, trx);

		return bb;
	}

	/**
	 * The format of this data container was described in the ToolMessageTransaction
	 * class.
	 * 
	 * @return the number of bytes written
	 */
	public static int serialize(ByteBuffer bb, ToolMessageTransaction trx)
	{
		// CAUTION: This method must be maintained in sync with its deserialize counterpart.

		int start = bb.position();

		// Version for convenience.  This will allow easier version handling cross-client/server
		bb.putInt(trx.STRUCTURE_VERSION);
		bb.putLong(trx.getTrxID());

		// Config
		serializeString(trx.getConfig(), bb);

		// Control Flags
		ToolMessageTransaction.AliasControlMap acm = trx.getControl();
		bb.putInt(acm.size());
		for (Map.Entry<String, EnumSet<ToolControl>> entry : acm.entrySet())
		{
			serializeString(entry.getKey(), bb);
			bb.putInt(ToolControl.serialize(entry.getValue()));
		}

		// Status Flags
		ToolMessageTransaction.AliasStatusMap asm = trx.getStatus();
		bb.putInt(asm.size());
		for (Map.Entry<String, EnumSet<ToolStatus>> entry : asm.entrySet())
		{
			serializeString(entry.getKey(), bb);
			bb.putInt(ToolStatus.serialize(entry.getValue()));
		}

		// Impl File Info
		Map<String, ToolMessageTransaction.FileInfo> implFiles = trx.getImplFilesMap();
		serializeFileInfos(implFiles, bb);

		// Aux File Info
		Map<String, ToolMessageTransaction.FileInfo> auxFiles = trx.getAuxFilesMap();
		serializeFileInfos(auxFiles, bb);

		return bb.position() - start;
	}

	/**
	 * Computes the byte size of the serialized ToolMessageTransaction, which is
	 * currently unbounded in theory.  Loads the files to be sent first.
	 */
	public static int getTrxSize(ToolMessageTransaction trx)
	{
		trx.loadFiles();
		int size = 0;

		// Version for convenience.  This will allow easier version handling cross-client/server
		// Long: trxID
		size += 4 + 8;
		// Config
		size += 4;
		String config = trx.getConfig();
		if (config != null)
		{
			size += config.length();
		}

		// Control Flags
		ToolMessageTransaction.AliasControlMap acm = trx.getControl();
		size += 4; // acm.size()
		for (String s : acm.keySet())
		{
			// String len plus int size
			size += (4 + s.length());
			// Int
			size += 4;  /// ToolControl.serialize(entry.getValue()));
		}

		// Status Flags
		ToolMessageTransaction.AliasStatusMap asm = trx.getStatus();
		size += 4;
		for (String s : asm.keySet())
		{
			// String len plus int size
			size += (4 + s.length());
			// Int
			size += 4;  // ToolStatus.serialize(entry.getValue()));
		}

		// Impl File Info
		Map<String, ToolMessageTransaction.FileInfo> implFiles = trx.getImplFilesMap();
		size += getSizeFileInfos(implFiles);

		// Aux File Info
		Map<String, ToolMessageTransaction.FileInfo> auxFiles = trx.getAuxFilesMap();
		size += getSizeFileInfos(auxFiles);

		return size;
	}

	public static ToolMessageTransaction deserialize(ByteBuffer bb)
			throws IllegalArgumentException
	{
		ToolMessageTransaction trx = new ToolMessageTransaction();
		deserialize(bb, trx);
		return trx;
	}

	/**
	 * @throws IllegalArgumentException if the structure version is unknown
	 */
	public static void deserialize(ByteBuffer bb, ToolMessageTransaction trx)
			throws IllegalArgumentException
	{
		int x;

		// Version for convenience.  This will allow easier version handling cross-client/server
		x = bb.getInt();
		// Only version 1 is accepted; any other value stops decoding before the ID is read.
		if (x != trx.STRUCTURE_VERSION)
		{
			throw new IllegalArgumentException("Unable to deserialize. Unknown ToolMessageTransaction version.");
		}

		trx.setTrxID(bb.getLong());

		// Config
		trx.setConfig(deserializeString(bb));

		// Control Flags
		x = bb.getInt();

		for (int i = 0; i < x; i++)
		{
			String alias = deserializeString(bb);
			EnumSet<ToolControl> tcSet = ToolControl.deserialize(bb.getInt());
			trx.setControl(alias, tcSet);
		}

		// Status Flags
		x = bb.getInt();
		for (int i = 0; i < x; i++)
		{
			String alias = deserializeString(bb);
			EnumSet<ToolStatus> tsSet = ToolStatus.deserialize(bb.getInt());
			trx.setStatus(alias, tsSet);
		}

		// Impl File Info
		deserializeFileInfos(bb, trx.getImplFilesMap(), trx);

		// Aux File Info
		deserializeFileInfos(bb, trx.getAuxFilesMap(), trx);
	}

	private static void serializeFileInfos(Map<String, ToolMessageTransaction.FileInfo> fis, ByteBuffer bb)
	{

		bb.putInt(fis.size());
		for (Map.Entry<String, ToolMessageTransaction.FileInfo> entry : fis.entrySet())
		{
			// Key
			String filepath = entry.getKey();
			// The native path separator travels as '*' and is turned back into the reader's own
			// separator on decode.
			filepath = (filepath == null) ? null : filepath.replace(File.separatorChar, SEPARATOR_CHAR);
			serializeString(filepath, bb);

			// FileInfo
			ToolMessageTransaction.FileInfo fi = entry.getValue();
			if (fi != null)
			{
				// Any positive flag means the entry is present; 0 stands for a null FileInfo.
				bb.putInt(1);

				// Hash
				bb.putLong(fi.checksum);

				// Version
				serializeString(fi.version, bb);

				// Dest Path
				String destPath = (fi.destPath == null) ? null : fi.destPath.replace(File.separatorChar, SEPARATOR_CHAR);
				serializeString(destPath, bb);

				// Data
				if (fi.fileData != null)
				{
					// Writes the whole backing array whatever the buffer's position and limit,
					// which matches what getSizeFileInfos counts.
					int fileDataLen = fi.fileData.array().length;
					bb.putInt(fileDataLen);
					if (fileDataLen > 0)
					{
						bb.put(fi.fileData.array());
					}
				}
				else
				{
					bb.putInt(0);
				}
			}
			else
			{
				bb.putInt(0);
			}
		}
	}

	private static void deserializeFileInfos(ByteBuffer bb, Map<String, ToolMessageTransaction.FileInfo> filesMap, ToolMessageTransaction trx)
	{
		int map_size = bb.getInt();
		for (int count = 0; count < map_size; count++)
		{
			// Key
			String filepath = deserializeString(bb);
			filepath = (filepath == null) ? null : filepath.replace(SEPARATOR_CHAR, File.separatorChar);

			// FileInfo: Get int: 0 means no fileInfo exists for this map entry, > 0 signifies otherwise
			ToolMessageTransaction.FileInfo fi;
			int fileInfoExistsFlag = bb.getInt();
			// An entry whose data length is 0 keeps fileData null.
			if (fileInfoExistsFlag > 0)
			{
				fi = new ToolMessageTransaction.FileInfo();

				// Hash
				fi.checksum = bb.getLong();

				// Version
				fi.version = deserializeString(bb);

				// Dest Path
				String destPath = deserializeString(bb);
				fi.destPath = (destPath == null) ? null : destPath.replace(SEPARATOR_CHAR, File.separatorChar);

				// Data
				int fileDataLen = bb.getInt();
				if (fileDataLen > 0)
				{
					checkRemaining(bb, fileDataLen);
					fi.fileData = ByteBuffer.allocate(fileDataLen);
					// Reads straight from the backing array at position() with no arrayOffset, so
					// bb must be an array-backed buffer.
					fi.fileData.put(bb.array(), bb.position(), fileDataLen);
					bb.position(bb.position() + fileDataLen);
				}
			}
			else
			{
				fi = null;
			}

			// A null FileInfo is still stored, which keeps the key listed in getImplFiles or
			// getAuxFiles.
			filesMap.put(filepath, fi);
		}
	}

	private static int getSizeFileInfos(Map<String, ToolMessageTransaction.FileInfo> fis)
	{
		int size = 4; // fis.size()
		for (Map.Entry<String, ToolMessageTransaction.FileInfo> entry : fis.entrySet())
		{
			// Key
			size += (4 + entry.getKey().length());

			// FileInfo
			ToolMessageTransaction.FileInfo fi = entry.getValue();
			if (fi != null)
			{
				size += 4;

				// Hash Size
				size += 8;

				// Version
				size += 4;
				if (fi.version != null)
				{
					size += fi.version.length();
				}

				// Dest Path
				size += 4;
				if (fi.destPath != null)
				{
					size += fi.destPath.length();
				}

				// Data
				size += 4;
				if (fi.fileData != null)
				{
					size += fi.fileData.array().length;
				}
			}
			else
			{
				// No file info exists
				size += 4;
			}
		}

		return size;
	}

	private static void serializeString(String s, ByteBuffer bb)
	{
		// Size of string
		bb.putInt(s == null ? 0 : s.length());

		// String data
		if (s == null || s.length() == 0)
		{
			return;
		}

		try
		{
			bb.put(s.getBytes(ISO_8859_1));
		}
		catch (UnsupportedEncodingException uee)
		{
			// Falls back to the platform charset, which may not give one byte per char.
			bb.put(s.getBytes());
		}
	}

	private static String deserializeString(ByteBuffer bb)
	{
		String s;

		// Size of string
		int size = bb.getInt();

		// String data
		if (size <= 0)
		{
			return null;
		}
		checkRemaining(bb, size);

		try
		{
			s = new String(bb.array(), bb.position(), size, ISO_8859_1);
		}
		catch (UnsupportedEncodingException uee)
		{
			s = new String(bb.array(), bb.position(), size);
		}

		int newPos = bb.position() + size;
		bb.position(newPos);

		return s;
	}

	private static void checkRemaining(ByteBuffer bb, int length)
	{
		// Checking both bounds guards against a length that is too large or a negative offset
		// before the array is read.
		if (length > bb.remaining() || bb.position() + length > bb.array().length)
		{
			throw new IllegalArgumentException("Unable to deserialize. Length " + length + " exceeds remaining data.");
		}
	}
}
