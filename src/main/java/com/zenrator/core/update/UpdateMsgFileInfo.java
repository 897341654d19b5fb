/*
 * Describes one file in an update transaction: the local source File, the destination path, a size
 * taken once from the file, an Adler-32 checksum, operation flags, and at most one loaded segment
 * of the file's bytes of up to MAX_FILE_SEGMENT. loadFile reads the segment at a given offset into
 * fileData, and unloadFile discards it and clears the flags. A new segment can only be loaded
 * after the previous one is unloaded. UpdateMsgTrxnSerializer reads the size, flags, checksum,
 * destination and buffer through the getters to put the entry on the wire, and rebuilds it on the
 * other side through the no-arg constructor and setters.
 */
package com.zenrator.core.update;

import com.zenrator.util.io.ZenraTorChannels;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class UpdateMsgFileInfo
	{
	//---------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------
	public static final int MAX_FILE_SEGMENT= 1048576;	// 1 Meg or less

	//---------------------------------------------------------------
	// File Operation Flags
	//---------------------------------------------------------------

	// Flags associated with a file's operation(s)
	private static final int FLAG_FILE_NO_OP		= 0x0;	//   none
	private static final int FLAG_FILE_OVERWRITE	= 0x1;
	private static final int FLAG_FILE_DELETE		= 0x8;
	private static final int FLAG_FILE_MASK		= 0xFFFFFFFF;

	//---------------------------------------------------------------
	// Class Members
	//---------------------------------------------------------------

	//transient (never serialized) File
	private File updateFile;

	//denotes file contents will be sent in a transaction
	private boolean sendFile;

	//Adler-32 checksum of the full file
	private long fileChecksum;

	//size of file
	private int fileSize;

	//file operation flags (overwrite, delete)
	private int opFlags;

	//file destination path
	private String destPath;

	//loaded file buffer segment
	private ByteBuffer fileData;
	
	public UpdateMsgFileInfo() 
		{
		updateFile = null;
		sendFile = false;
		fileChecksum = 0;
		fileSize = 0;
		opFlags = FLAG_FILE_NO_OP;
		destPath = null;
		fileData = null;
		}

	public UpdateMsgFileInfo( final File file, final boolean send, final String destination ) 
		{
		updateFile = file;
		sendFile = send;
		destPath = destination;
		fileData = null;
		opFlags = FLAG_FILE_NO_OP;
		fileChecksum = 0;
		// The size is read only here, so later changes to the file on disk are not reflected
		// unless setFileSize is called; a missing path or a directory gives 0.
		if ( file != null && file.exists() && file.isFile() ) {
			fileSize = calculateFileSize( file );
		} else {
			fileSize = 0;
		}
	}

	/**
	 * The copy shares the same File reference and identity fields but starts with no loaded
	 * segment and no operation flags, so it can load its own segment independently of the source.
	 */
	public UpdateMsgFileInfo(final UpdateMsgFileInfo umfi) {

		updateFile		= umfi.updateFile;
		sendFile		= umfi.sendFile;
		fileChecksum	= umfi.fileChecksum;
		fileSize		= umfi.fileSize;
		destPath		= umfi.destPath;
		
		opFlags   = FLAG_FILE_NO_OP;
		fileData  = null;
	}

	//---------------------------------------------------------------
	// Public Data Loader Methods
	public int loadFile(final int offset)	{

		int read = 0;

		// Nothing is loaded while a segment is already held (fileData not null) or when fileSize
		// is 0, which is the case for entries built by the no-arg constructor unless setFileSize
		// was called.
		if (updateFile != null && updateFile.exists() && updateFile.isFile() && fileData == null && fileSize > 0) {

			// Clamps the segment to what is left of the file: with fileSize 2,500,000 and offset
			// 2,097,152 the size is min(402,848, 1,048,576) = 402,848; an offset past the end
			// gives a negative difference, which max turns into 0.
			int bufferSize = Math.max(0, Math.min(fileSize - offset, MAX_FILE_SEGMENT));

			try{
				fileData = ByteBuffer.allocate(bufferSize);
				ZenraTorChannels.transferFile(updateFile, offset, bufferSize, fileData);

			}catch (IOException ioe)  {

				// Dropping the partly filled buffer puts fileData back to null, so the guard above
				// lets a later loadFile call try again.
				if ( fileData != null ) { fileData.clear();  fileData = null; }  // reset
				return 0;
			}

			if ( fileData != null && offset == 0) {
				
				// Only the segment at offset 0 sets the overwrite flag; segments at later offsets
				// leave the flags unchanged.
				opFlags |= FLAG_FILE_OVERWRITE;			// overwrite existing dest file
			}
		}

		return read;
	}

	public boolean unloadFile() {

		if (fileData == null) return false;
		
		fileData.clear();
		fileData = null;
		// Resetting to no operation also clears a delete mark set by markFileForDeletion.
		opFlags = FLAG_FILE_NO_OP;
		
		return true;
	}

	//---------------------------------------------------------------
	public File getFileHandle() {
		return updateFile;
	}

	public void setFileHandle(final File file) {

		updateFile = file;
	}

	public String getFileDestination() {
		return destPath;

	}

	public void setFileDestination(final String destination) {

		destPath = destination;
	}

	public int getFileSize() {

		return fileSize;
	}

	public void setFileSize(final int size) {

		fileSize = size;
	}

	public ByteBuffer getFileBuffer() {

		return fileData;
	}

	@SuppressWarnings("javadoc")
	public byte [] getFileBufferByteArray() {

		return (fileData != null) ? fileData.array() : null;
	}

	@SuppressWarnings("javadoc")
	public int getFileBufferSize() {

		// Reports the length of the backing array, which for a buffer made by ByteBuffer.allocate
		// is its full capacity, regardless of its position or limit; the serializer writes that
		// many bytes.
		return (fileData != null) ? fileData.array().length : 0;
	}

	public void setFileBuffer(final ByteBuffer dataBuffer) {

		fileData = dataBuffer;
	}

	public boolean isFileMarkedForTranfer() {

		return sendFile;
	}

	@SuppressWarnings("javadoc")
	public void markFileMarkedForTranfer(final boolean transmit) {

		sendFile = transmit;
	}

	public boolean isFileMarkedForDeletion() {

		return (opFlags&FLAG_FILE_DELETE) > 0;
	}

	public boolean isFileMarkedForOverwrite() {

		return (opFlags&FLAG_FILE_OVERWRITE) > 0;
	}

	public void markFileForDeletion() {

		opFlags |= FLAG_FILE_DELETE;
	}

	@SuppressWarnings("javadoc")
	public void markFileForOverwrite() {

		opFlags |= FLAG_FILE_OVERWRITE;
	}

	@SuppressWarnings("javadoc")
	public int getFileOperationFlags() {

		return opFlags;
	}

	public void setFileOperationFlags(final int flags) {

		opFlags = flags;
	}

	public long getFileChecksum() {

		return fileChecksum;
	}

	public void setFileChecksum(final long checksum) {

		fileChecksum = checksum;
	}

	public void generateFileChecksum() {

		fileChecksum = calculateChecksum(updateFile);
	}

	public static int calculateFileSize(final File f) {

		int size = 0;

		// Returns 0 for null or for anything that is not a regular file, including a missing path.
		if (f != null && f.isFile()) {
			size = (int) f.length();
		}

		return size;
	}

	//--------------------------------------------------------------------------------
	private static long calculateChecksum(final File file) {

		long check = 0;

		// An InputStream is used to read the contents of file
		FileInputStream input = null;

		// A null file, or one that cannot be opened, leaves the result at 0; the open failure is
		// logged only at debug level 7.
		if (file != null) {

			try {

				input = new FileInputStream(file);

				// Compute Adler-32 checksum
				check = calculateAdlerChecksum(input);

			} catch (final FileNotFoundException e)
			{
				if (Log.test(UpdateMsgTrxn.class, 7))
				{
					Log.debug(UpdateMsgTrxn.class.getName(), new String("file = " + file.getAbsolutePath() + " " + e.getMessage()), 7);
				}
			}
			finally
			{
				if (input != null)
				{
				try
 				{
					input.close();
				} catch (final IOException e1)
					{}
				}
			}
		}

		return check;
	}

	//--------------------------------------------------------------------------------
	private static long calculateAdlerChecksum(final InputStream input) {

		// -1 marks a read failure; a real Adler-32 value is an unsigned 32-bit number held in a
		// long, so it is never negative.
		long retVal = -1;

		try {

			int bytesRead;
			final Checksum checksumEngine = new Adler32(); // Use Adler32 class for desired checksum algorithm
			final byte[] buffer = new byte[1024];

			while ((bytesRead = input.read(buffer, 0, buffer.length)) > 0) {

				checksumEngine.update(buffer, 0, bytesRead);
			}

			input.close();
			retVal = checksumEngine.getValue();

		} catch (final Exception e) {

			Log.error(UpdateMsgTrxn.class.getName(), e.getMessage());
		}

		return retVal;
	}

	/** Provide a String representation for this class. */
	@Override
	public String toString() {

		final StringBuilder s = new StringBuilder();

		// When there is no File, the name shown is the last component of destPath; chunkSize is
		// the capacity of the loaded segment, or 0 when none is loaded.
		s.append("[ \"").append(destPath)
		 .append(':').append(updateFile != null ? updateFile.getName() : (destPath != null ? new File(destPath).getName() : null)).append("\".send(").append(sendFile)
		 .append(").fullSize(").append(fileSize)
		 .append(").chunkSize(").append(fileData != null ? fileData.capacity() : 0)
		 .append(").checksum(").append(fileChecksum)
		 .append(").operations(" + (((opFlags&FLAG_FILE_OVERWRITE) > 0)?"OVERWRITE,":"") + (((opFlags&FLAG_FILE_DELETE) > 0)?"DELETE":"") + ")]");
		       	
		return s.toString();
	}
}
