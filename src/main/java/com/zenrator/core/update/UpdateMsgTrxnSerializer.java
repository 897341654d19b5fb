package com.zenrator.core.update;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Map;

public class UpdateMsgTrxnSerializer {

	private static final String ISO_8859_1 = "8859_1";
	public static final Charset CHARSET = Charset.forName(ISO_8859_1);
	private static final CharsetEncoder encoder = CHARSET.newEncoder();

	//Replace separator character(s) with this character during serialization
	private static final char SEPARATOR_CHAR = '*';

	/**
	 * The buffer is sized exactly by getTrxSize, so the two must agree field by field or the
	 * writes overflow.
	 */
	public static ByteBuffer serialize(final UpdateMsgTrxn trx) {

		int allocSize = getTrxSize(trx);
		final ByteBuffer bb = ByteBuffer.allocate(allocSize);

		serialize(bb, trx);

		return bb;
	}

	public static int serialize(final ByteBuffer bb, final UpdateMsgTrxn trx) {

		final int start = bb.position();

		bb.putInt(trx.STRUCTURE_VERSION);
		bb.putLong(trx.getTrxID());
		bb.putInt((trx.getTrxnType()).iValue);

		String s = null;

		// The platform separator becomes '*' on the wire and is turned back into the reader's own
		// separator, so paths cross between platforms.
		s = trx.getUpgradeVersion() == null ? null : trx.getUpgradeVersion().replace(File.separatorChar, SEPARATOR_CHAR);
		serializeString(s, bb);

		s = trx.getScriptExe() == null ? null : trx.getScriptExe().replace(File.separatorChar, SEPARATOR_CHAR);
		serializeString(s, bb);

		s = trx.getAckInfo() == null ? null : trx.getAckInfo().replace(File.separatorChar, SEPARATOR_CHAR);
		serializeString(s, bb);

		final Map<String, UpdateMsgFileInfo> updateFiles = trx.getUpdateFilesMap();
		serializeFileInfo(updateFiles, bb);

		return bb.position() - start;
	}

	//**********************************************************************************
	public static int getTrxSize(final UpdateMsgTrxn trx) {

		int size = 0;

		// The header is 4 + 8 + 4 = 16 bytes: version, id and type code.
		size += 4; // STRUCTURE_VERSION integer (as opposed to byte)
		size += 8; // trx.getTrxID() long, as opposed to int
		size += 4; // (trx.getTrxnType()).iValue integer

		size += UpdateMsgTrxnSerializer.getStringSize(trx.getUpgradeVersion());
		size += UpdateMsgTrxnSerializer.getStringSize(trx.getScriptExe());
		size += UpdateMsgTrxnSerializer.getStringSize(trx.getAckInfo());

		final Map<String, UpdateMsgFileInfo> updateFiles = trx.getUpdateFilesMap();
		size += getSizeFileInfos(updateFiles);

		return size;
	}

	//**********************************************************************************
	public static UpdateMsgTrxn deserialize(final ByteBuffer bb)
			throws IllegalArgumentException {

		final UpdateMsgTrxn trx = new UpdateMsgTrxn();

		deserialize(bb, trx);

		return trx;
	}

	public static void deserialize(final ByteBuffer bb, final UpdateMsgTrxn trx)
			throws IllegalArgumentException {

		final int structureVersion = bb.getInt(); //get STRUCTURE_VER
		// Only the exact version is accepted; anything else is rejected before any field is read.
		if (structureVersion != trx.STRUCTURE_VERSION) {
			throw new IllegalArgumentException("Unable to deserialize. Unknown UpdateMsgTrxn version.");
		}

		trx.setTrxID(bb.getLong()); //get trxID
		trx.setTrxnType(UpdateMsgTrxn.Transaction.transactionFor( bb.getInt() )); //get trxType

		String s = null;

		s = deserializeString(bb);
		trx.setUpgradeVersion(s == null ? null : s.replace(SEPARATOR_CHAR, File.separatorChar));

		s = deserializeString(bb);
		trx.setScriptExe(s == null ? null : s.replace(SEPARATOR_CHAR, File.separatorChar));

		s = deserializeString(bb);
		trx.setAckInfo(s == null ? null : s.replace(SEPARATOR_CHAR, File.separatorChar));

		deserializeFileInfo(bb, trx.getUpdateFilesMap(), trx);
	}

	/**
	 Serialization of the file info map into the given buffer. **/
	private static void serializeFileInfo(
		final Map<String,UpdateMsgFileInfo> fis,
		final ByteBuffer bb) {

		bb.putInt(fis.size()); // write length of map

		for (final Map.Entry<String, UpdateMsgFileInfo> entry : fis.entrySet())	{

			String filepath = entry.getKey();
			filepath = filepath == null ? null : filepath.replace(File.separatorChar, SEPARATOR_CHAR);
			serializeString(filepath, bb);  //write map

			final UpdateMsgFileInfo fi = entry.getValue();
			if ( fi != null ) {
				bb.putInt(1);

				bb.putInt(fi.getFileSize());
				bb.putInt(fi.getFileOperationFlags());
				bb.putLong(fi.getFileChecksum());

				String destPath = fi.getFileDestination() == null
								? null : fi.getFileDestination().replace(File.separatorChar, SEPARATOR_CHAR);
				serializeString( destPath, bb );

				// attach the file contents if marked for transfer
				if ( fi.isFileMarkedForTranfer() )
				{
					final int fileDataLen = fi.getFileBufferSize();
					bb.putInt(fileDataLen);
					if ( fileDataLen > 0 )
					{
						// The whole backing array is written, matching the length just written
						// from getFileBufferSize.
						bb.put( fi.getFileBufferByteArray() );
					}
				} else {
					// A file not marked for transfer is written with zero data length, so its
					// loaded segment is not sent.
					bb.putInt(0);
				}
			} else {
				bb.putInt(0);
			}
		} //for each file

	}
	//------------------------------------------------------------------------------------
	private static void deserializeFileInfo(final ByteBuffer bb,
					final Map<String, UpdateMsgFileInfo> filesMap,
					final UpdateMsgTrxn trx){

		final int map_size = bb.getInt(); //get
		// Each entry needs at least one byte, so a count above the remaining bytes cannot be valid
		// and is rejected before any allocation.
		if ( map_size < 0 || map_size > bb.remaining() ) {
			throw new IllegalArgumentException("Unable to deserialize. Invalid file map size.");
		}
		for ( int count = 0; count < map_size; count++ ) {

			String filepath = deserializeString(bb);
			filepath = filepath == null ? null : filepath.replace(SEPARATOR_CHAR, File.separatorChar);


			final UpdateMsgFileInfo fi;
			final int fileInfoExistsFlag = bb.getInt();
			if ( fileInfoExistsFlag > 0 ) {
				fi = new UpdateMsgFileInfo();

				fi.setFileSize(bb.getInt());
				fi.setFileOperationFlags(bb.getInt());
				fi.setFileChecksum(bb.getLong());

				String destPath = deserializeString(bb);
				destPath = destPath == null ? null : destPath.replace(SEPARATOR_CHAR, File.separatorChar);
				fi.setFileDestination(destPath);

				final int fileDataLen = bb.getInt();
				// A negative length passes this check but is then treated like zero, so no data is
				// read.
				if ( fileDataLen > bb.remaining() )
				{
					throw new IllegalArgumentException("Unable to deserialize. Invalid file data length.");
				}
				if ( fileDataLen > 0 )
				{
					final ByteBuffer dataBB = ByteBuffer.allocate( fileDataLen );
					// Copies straight from the backing array at the current position, so bb must
					// have an accessible array with offset 0.
					dataBB.put( bb.array(), bb.position(), fileDataLen);

					final int newPos=bb.position() + fileDataLen;
					bb.position(newPos);

					dataBB.rewind();
					fi.setFileBuffer(dataBB);
				}
			} else {
				fi = null;
			} //nullptr possible

			// A missing file info is stored as a null value under its key.
			filesMap.put(filepath, fi);
		}
	 }

	/** Determine the number of bytes necessary to hold this byte stream.
		@return bytes needed */
	private static int getSizeFileInfos( final Map<String,UpdateMsgFileInfo> fis ) {

		// Calculate UpdateMsgFileInfos' size

		int size = 4; // fis.size() - map iterator size
		for (final Map.Entry<String, UpdateMsgFileInfo> entry : fis.entrySet())	{

			// Sizes by character count, which equals the ISO-8859-1 byte count one for one; a null
			// key throws here.
			size += 4 + entry.getKey().length();  //write map

			final UpdateMsgFileInfo fi = entry.getValue();
			if ( fi != null ) {
				size += 4; // file info exists marker
				size += 4; // UpdateMsgFileInfo.getFileSize();
				size += 4; // UpdateMsgFileInfo.getFileOperationFlags();
				size += 8; // UpdateMsgFileInfo.getFileChecksum();
				size += UpdateMsgTrxnSerializer.getStringSize( fi.getFileDestination() );
				size += 4; // file data length
				size += fi.getFileBufferSize();

			} else {
				size += 4; // 0 marker
			}
		} //for each file

		return size;
	}


	/**
	* Writes the string as an int length followed by its ISO-8859-1 bytes.
	* A null or empty string is written as a zero length only.
	*/
	private static void serializeString(final String str,
										final ByteBuffer bb)
		{
		// The length written is the character count, which matches the byte count only for the
		// single-byte charset.
		final int len = str == null ? 0 : str.length();
		bb.putInt(len);

		if (str == null || str.length() == 0)
			{
			return;
			}

		try {

				bb.put(str.getBytes(ISO_8859_1));

		} catch (final UnsupportedEncodingException uee)
			{
			// Falls back to the platform default charset, whose byte count may differ from the
			// length already written.
			bb.put(str.getBytes());
			}
		}

	/**
	* Reads an int length followed by that many ISO-8859-1 bytes and returns
	* the String they represent, or null if the length is not positive.
	@param  bb  The ByteBuffer containing the packed string.
	@return An unpacked string. */
	private static String deserializeString( final ByteBuffer bb )	{

		final int size = bb.getInt();

		String s;
		// A zero length reads back as null, so an empty string does not survive a round trip.
		if ( size <= 0 )
			{
			return null;
			}
		else if ( size > bb.remaining() )
			{
			throw new IllegalArgumentException("Unable to deserialize. Invalid string length.");
			}
		else
			{
			try
				{
				// Reads directly from the backing array, then advances the position by hand.
				s = new String(bb.array(), bb.position(), size, ISO_8859_1);
				}
			catch (final UnsupportedEncodingException uee)
				{
				s = new String(bb.array(), bb.position(), size); //Use default
				}
			}

		final int newPos=bb.position() + size;
		bb.position(newPos); // set position at end of this string

		return s;
		}

	/**
	* Determine the number of bytes necessary to hold this byte stream extracted
	* from a String.
	*
	* @return bytes needed
	*/
	private static int getStringSize( final String s ){

		return 4 + (s == null ? 0 : s.length());
	}

	}
