/*
 * Converts an on-disk snake queue into a series of numbered replay files. main parses the queue
 * directory, prefix, suffix and file size, then sets up the property map and id generator before
 * calling Check. Check opens a SnakeQueue over that directory and drains it alert by alert. Each
 * alert goes through writeAlert to the one shared currentCombinedFile, which getCurrentFileOutput
 * creates on first use and rolls to the next numbered file when the size limit would be passed.
 * flushAllFileStreams then closes the last file before the queue is closed.
 */
package com.zenrator.core.util.q;

import com.zenrator.core.Contego;
import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.util.UAIDGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SnakeQueueToReplayQueueConverter extends Reportable
{
	private static String	MODULE				= "SnakeQueueToReplayQueueConverter";

	/**
	 * Writing state that is reused across roll-overs. prepareForNewFile rewrites fileName, file
	 * and bos for each new currentInc, while filePrefix and fileSuffix stay fixed. bytesWritten
	 * counts the header plus the records and is what the size limit is checked against.
	 */
	private static class FileOutputInfo
	{
		String			fileName;
		String			filePrefix;
		String			fileSuffix;
		int				currentInc;
		BufferedOutputStream	bos;
		File			file;
		int				bytesWritten;
		byte				headerValue[];
		int				headerLength;
	}

	/**
	 * Created by the first getCurrentFileOutput call and then kept for the whole run, so every
	 * write goes through this one object.
	 */
	private FileOutputInfo		currentCombinedFile  = null;

	private static final byte NULL_BYTE          = 0;
	private static final int READ_SIZE_256_K   = 256 * 1024;
	private static final int READ_SIZE_1_M     = 1024 * 1024;
	private static final int READ_SIZE_40_M    = READ_SIZE_1_M * 40;
	/**
	 * Byte limit for each output file, header included; Check replaces it using its megabyte
	 * argument.
	 */
	private int maxFileSize        = READ_SIZE_40_M;




	public static void main(String args[])
	{
		int numArgs = args.length;

		// Anything outside one to four arguments prints usage instead of converting.
		if ((numArgs >= 1) && (numArgs <= 4)) //fullPathOfOldQueue, prefix, suffix, size
		{
			String fullPathOfQueue  = args[0];
			String prefix           = null;
			String suffix           = ".q";
			int    sizeOfFilesInMegs = 40;

			if (numArgs > 1)
			{
				prefix = args[1];
			}
			else
			{
				//take the name of the old q (without the suffix) and use that as the prefix
				prefix = getPrefix(fullPathOfQueue);
			}

			if (numArgs > 2)
			{
				suffix = args[2];
			}
			if (numArgs > 3)
			{
				String temp = args[3];
				// A non-numeric size makes parseInt throw NumberFormatException, which is not
				// caught here and ends the run.
				sizeOfFilesInMegs = Integer.parseInt(temp);
			}

			// The queue reads its limits from the property map and alerts take their ids from the
			// UAIDGenerator; the agent otherwise creates both.
			ContegoCorePropertyMap.createInstance(Contego.properties, false, null, null);
			UAIDGenerator.createInstance(null);
			SnakeQueueToReplayQueueConverter qc = new SnakeQueueToReplayQueueConverter();

			qc.Check(prefix, suffix, fullPathOfQueue, sizeOfFilesInMegs);
		}
		else
		{
			usage("Whoops!  Incorrect number of arguments");
		}

		staticInfo("", "EXITING", MODULE);

	}

	private static void usage(String message)
	{
		staticInfo("", message, MODULE);
		staticInfo("", "This class requires 4 string arguments.", MODULE);
		staticInfo("", " 'fullPathOfQueue' 'prefix' 'suffix' 'sizeOfFilesInMegs'", MODULE);
		staticInfo("", "Example: java SnakeQueueToReplayQueueConverter C:\\int\\run\\winrun\\manager\\ Database .q 40", MODULE);
		staticInfo("", "If the last argument is left off then it will default to '40'.", MODULE);
		staticInfo("", "If the last two arguments are left off then they will default to '.q' and '40'.", MODULE);
		staticInfo("", "If the last three arguments are left off then they will default to 'nameOfOldQueue(without'.q')', '.q' and 'false'.", MODULE);
		staticInfo("", "If the manager is running the new converted queues will not be read ", MODULE);
		staticInfo("", "until a write to queue action is performed on the manager or the manager", MODULE);
		staticInfo("", "is restarted (to update the manager's queue read and write indexes). ", MODULE);
	}

	/**
	 * Returns the last path segment without its extension. With '/' as the separator,
	 * "/data/run/Database.q" gives "Database". "/data/run/manager" gives "manager" because no dot
	 * follows the last separator.
	 */
	private static String getPrefix(String name)
	{
		// lastIndexOf returns -1 when there is no separator, so endDir is 0 and never -1; the
		// check below never fires.
		int endDir  = name.lastIndexOf(File.separator) + 1;
		int dot     = name.lastIndexOf(".");

		if (endDir == -1) // just in case there isn't a separator in the path
		{
			endDir = 0;
		}
		if (dot < endDir) // just in case no '.' in the name of the queue
		{
			dot = name.length();
		}

		return name.substring(endDir, dot);
	}

	public boolean Check(String prefix, String suffix, String fullPathOfOldQueue, int sizeOfAlertFilesInMegs)
	{
		String methodName = "Check(" + prefix + ", " + suffix + ", " + fullPathOfOldQueue + ", " + sizeOfAlertFilesInMegs + ")";

		boolean retVal = false;

		// Megabytes become bytes, so 40 gives 41,943,040. A value of 1 or less falls back to 40
		// MB. So does a product that overflows to a negative int, such as 2048, which gives -2^31.
		maxFileSize = sizeOfAlertFilesInMegs * READ_SIZE_1_M;

		if (maxFileSize <= READ_SIZE_1_M)
		{
			staticInfo("", "defaulting file output size to 40 meg, user attempted to set it to: ", MODULE);
			maxFileSize = READ_SIZE_40_M;
		}

		File f = validatePath(fullPathOfOldQueue);

		if (f == null)
		{
			Info(methodName, "Because of an error validating the path, converter is bailing.", MODULE);
		}
		else
		{
			SnakeQueue sq = getSnakeQueue(f.toString(), prefix, suffix, false, false);

			// Output files sit beside the queue and are named prefix, counter and ".rq", e.g.
			// Database0.rq and Database1.rq.
			String filepath = f.toString() + File.separator + prefix;

			if (sq != null)
			{
				if (sq.isEmpty())
				{
					Info(methodName, "q is empty", MODULE);
				}
				else
				{
					Info(methodName, "q appears to NOT be empty, checking for null alerts.", MODULE);
					int alertNumber = 1;
					while (!sq.isEmpty())
					{
						// An exception on one alert is logged and the loop moves on, so that alert
						// is not written.
						try
						{
							Alert a = sq.pullAlert();
							if (a == null)
							{
								Info(methodName, "getting a null alert from sq " + alertNumber, MODULE);
							}
							else
							{
								String fileSuffix = "rq";
								writeAlert(a, filepath, fileSuffix);
							}
						}
						catch (IOException ioe)
						{
							Error(methodName, "IOException pulling snake queue alert: " + ioe, MODULE);
						}
						catch (Exception e)
						{
							Error(methodName, "Exception pulling snake queue alert: " + e, MODULE);
						}
					}
					//need to flush all the file streams and
					//close all the files
					flushAllFileStreams(filepath, suffix);
				}
				sq.close();
			}
			else
			{
				Error(methodName, "Could not get the Snake Queue.", MODULE);
			}
		}

		return retVal;
	} //END METHOD

	/**
	 * Returns the File only when the path exists and is a directory. Otherwise it logs the reason
	 * and returns null, which makes Check stop.
	 */
	private File validatePath(String fullPathOfOldQueue)
	{
		String methodName = "validatePath(" + fullPathOfOldQueue + ")";
		File f = null;

		f = new File(fullPathOfOldQueue.toString());

		if ((f != null) && (f.exists()) && f.isDirectory())
		{
			if (logdebug())
			{
				Debug(methodName, "Both exists and is a directory", MODULE);
			}
		}
		else if (f == null)
		{
			Error(methodName, "File is null, nothing to convert: " + fullPathOfOldQueue, MODULE);
		}
		else if (!f.exists())
		{
			Error(methodName, "File did not exist, nothing to convert: " + fullPathOfOldQueue, MODULE);
			f = null;
		}
		else if (!f.isDirectory())
		{
			Error(methodName, "File is not a directory, cannot convert: " + fullPathOfOldQueue, MODULE);
			f = null;
		}
		else
		{
			Error(methodName, "Unable to convert: " + fullPathOfOldQueue, MODULE);
			f = null;
		}

		return f;
	} //END METHOD

	private SnakeQueue getSnakeQueue(String path, String name, String suffix, boolean purge, boolean eraseOnRead)
	{
		SnakeQueue sq = new SnakeQueue(path, name, suffix, purge, eraseOnRead);
		return sq;
	}

	/**
	 * Appends one record: a 4-byte length, the wire bytes and a zero delimiter. A 100-byte alert
	 * takes 105 bytes, and that full size is passed ahead so the roll-over check covers the whole
	 * record.
	 */
	private void writeAlert(Alert a, String filePathPrefix, String fileNameSuffix) throws IOException, Exception
	{
		byte[] alertWire = a.toWireFormat();
		int dataLen = alertWire.length;
		try
		{
			FileOutputInfo currentFileOutput = getCurrentFileOutput(filePathPrefix, fileNameSuffix, dataLen + 4 + 1);

			//write the data length
			currentFileOutput.bos.write(intToByteArray(dataLen));
			//write the alert data
			currentFileOutput.bos.write(alertWire);
			//write null delimiter
			currentFileOutput.bos.write(NULL_BYTE);

			currentFileOutput.bytesWritten += dataLen + 4 + 1;
		}
		catch (IOException ex)
		{
			System.out.println(String.format("File write error (IOException):\n%s", ex));
			throw ex;
		}
	}

	/**
	 * Rolls over when adding dataLenToWrite would take bytesWritten past maxFileSize. With a 40 MB
	 * limit and 41,943,000 bytes written, a 105-byte record gives 41,943,105, which is over
	 * 41,943,040, so the record goes to the next file.
	 */
	private FileOutputInfo getCurrentFileOutput(String filePathPrefix, String fileNameSuffix, int dataLenToWrite) throws IOException, Exception
	{
		if (currentCombinedFile == null)
		{
			staticInfo("", "making initial file", MODULE);
			currentCombinedFile = makeCombinedFileOutput(filePathPrefix, fileNameSuffix);
			staticInfo("init", "fileName: " + currentCombinedFile.fileName, MODULE);
		}

		FileOutputInfo retval = currentCombinedFile;

		if ((retval.bytesWritten + dataLenToWrite) > maxFileSize)
		{
			staticInfo("", "file is full, writing to disk", MODULE);
			// This runs before the close, so a record too big even for an empty file throws while
			// the current file stays open and unchanged.
			checkDataSize(retval, dataLenToWrite);
			retval.bos.flush();
			retval.bos.close();
			//move on to the next one
			retval.currentInc++;

			staticInfo("", "creating new file", MODULE);
			// The same object is reused, so the caller writes to the new stream. currentInc is
			// bumped first so the new file gets the next number.
			prepareForNewFile(retval);

			staticInfo("", "fileName: " + currentCombinedFile.fileName, MODULE);
		}

		return retval;
	}

	/**
	 * ByteBuffer is big-endian by default, so 105 becomes 00 00 00 69.
	 */
	private static byte[] intToByteArray(int intValue)
	{
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(intValue);
		return bb.array();
	}

	private FileOutputInfo makeCombinedFileOutput(String fileNamePrefix, String fileNameSuffix) throws IOException
	{
		FileOutputInfo retval = new FileOutputInfo();
		retval.currentInc = 0;
		retval.fileSuffix = fileNameSuffix;
		retval.filePrefix = fileNamePrefix;
		prepareForNewFile(retval);
		return retval;
	}

	/**
	 * Each file starts with the same framing as a record: length 6, the six bytes of "header" and
	 * a zero byte, 11 bytes in all. bytesWritten is assigned rather than added to, which resets
	 * the count for the fresh file.
	 */
	private static void writeHeader(FileOutputInfo fileOutputInfo) throws IOException
	{
		//the header is just the string 'header'

		//write the header length
		fileOutputInfo.headerValue = "header".getBytes();
		fileOutputInfo.headerLength = fileOutputInfo.headerValue.length;
		fileOutputInfo.bos.write(intToByteArray(fileOutputInfo.headerLength));
		//write the header value
		fileOutputInfo.bos.write(fileOutputInfo.headerValue);
		//write null delimiter
		fileOutputInfo.bos.write(NULL_BYTE);
		fileOutputInfo.bytesWritten = fileOutputInfo.headerLength + 4 + 1;
	}

	/**
	 * Throws when the header plus this record would exceed the limit by themselves, so rolling to
	 * a new file cannot help. With a 40 MB limit, any record over 41,943,029 bytes fails.
	 */
	private void checkDataSize(FileOutputInfo fileOutputInfo, int dataLenToWrite) throws Exception
	{
		if ((fileOutputInfo.headerLength + 4 + 1 + dataLenToWrite) > maxFileSize)
		{
			throw new Exception(String.format("Alert wire bytes %d too great for max file size %d.\nConsider increasing allowed file size.", dataLenToWrite, maxFileSize));
		}
	}

	private void prepareForNewFile(FileOutputInfo fileOutputInfo) throws IOException
	{
		fileOutputInfo.fileName = String.format("%s%d.%s", fileOutputInfo.filePrefix, fileOutputInfo.currentInc, fileOutputInfo.fileSuffix);
		fileOutputInfo.file = new File(fileOutputInfo.fileName);

		// Removing a file of the same name means a rerun replaces earlier output.
		if (fileOutputInfo.file.exists())
		{
			fileOutputInfo.file.delete();
		}
		fileOutputInfo.bos = new BufferedOutputStream(new FileOutputStream(fileOutputInfo.file));

		writeHeader(fileOutputInfo);
	}

	/**
	 * Gets the current file with a zero length, which rolls over only if bytesWritten already
	 * exceeds the limit, then flushes and closes it. Errors are logged rather than thrown, so
	 * Check still closes the queue. The local variable shadows the field.
	 */
	private void flushAllFileStreams(String filePathPrefix, String fileNameSuffix)
	{
		staticInfo("", "Flushing file stream", MODULE);
		try
		{

			FileOutputInfo currentCombinedFile = getCurrentFileOutput(filePathPrefix, fileNameSuffix, 0);
			if (currentCombinedFile != null)
			{
				currentCombinedFile.bos.flush();
				currentCombinedFile.bos.close();
			}
		}
		catch (IOException ioe)
		{
			Error("", "IOException flushing file streams", MODULE);
		}
		catch (Exception e)
		{
			Error("", "Exception flushing file streams", MODULE);
		}
	}
}
