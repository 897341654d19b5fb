package com.zenrator.core.util.q;

import com.zenrator.core.Contego;
import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.genericpump.q.GenericQHeader;
import com.zenrator.core.genericpump.q.dropnotifier.QDropNotifier;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.core.AlertDiskQueue;
import com.zenrator.util.Log;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.io.Disk;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Disk-backed alert queue made of a chain of fixed-size files named directory/prefix+index+suffix.
 * Each file holds a QHeader (prior, this, next index) and NODES_PER_FILE node slots, followed by
 * alert data appended at the end of the file. The reader deletes files behind it when
 * erase-on-read is set, while the writer links each new file through the header's next field.
 */
public class SnakeQueue extends Reportable implements AlertDiskQueue
{

	static String MODULE = "SnakQ";
	
	// Largest alert data size accepted by postAlert.
	public static final int MAX_ALERT_SIZE = 10 * 1024 * 1024; // 10 MB

	/**
	 * Index of the file being read, and of the file being written. When the two are equal, one
	 * RandomAccessFile is shared by both, so it must be closed only once.
	 */
	int _readQueueIndex = -1;
	int _writeQueueIndex = -1;
	
	private String _qName = null;
	
	String _prefix = null;
	String _suffix = null;
	String _directory = null;
	/**
	 * Node slot last read or written in the current file. A value of -1 means no slot has been
	 * used yet, so the next search starts at slot 0.
	 */
	int _readIndex = -1;
	int _writeIndex = -1;
	RandomAccessFile _readRAF = null;
	RandomAccessFile _writeRAF = null;
	private boolean _eraseOnRead = true;

    private boolean _createDenied = false;

	private int _alertsDropped = 0;

    // Minimum amount of disk left
    private int _minDisk = 500; // in megabytes, to be overwritten

    /**
     * Despite the names, the agent default caps the queue at 50 files, and only the manager
     * default of -1 removes the limit (see checkIfUnderFileLimit).
     */
    private static final int AGENT_DEFAULT_MAX_SNAKE_QUEUE_FILES_UNLIMITED = 50;
    private static final int MANAGER_DEFAULT_MAX_SNAKE_QUEUE_FILES_UNLIMITED = -1;
    private int _maxSnakeQueueFiles = AGENT_DEFAULT_MAX_SNAKE_QUEUE_FILES_UNLIMITED;

    /**
     * Static, so the file limit counts files across every SnakeQueue instance in the process and
     * not just this one.
     */
    private static AtomicInteger _fileCount = new AtomicInteger(0);

    private int _qDropNotifierId = -1; // init
	
	/**
	 * When one file is both read and write file, the same handle is closed twice. Closing an
	 * already closed RandomAccessFile does nothing.
	 */
	public void close()
	{
		
		String methodName = "close";

		try
		{
			if (this._readRAF != null)
			{
				this._readRAF.close();
			}
			if (this._writeRAF != null)
			{
				this._writeRAF.close();
			}
		} catch (IOException ioe)
		{
			this.Error(methodName, "Received an IOException: " + ioe, MODULE);
		}
		
	}

	public SnakeQueue(String dir, String pre, String suf, boolean purge, boolean eraseOnRead)
	{

		String method = "SnakeQueue(" + dir + "," + pre + "," +
		suf + "," + "purge:" + purge + ")";

		if (this.logdebug())
		{
			Debug(method, "SnakeQueue starting...", MODULE);
		}
		
		// Preferences are loaded before the fields are set, so the limits are already in place
		// when initSnakeQueue decides whether to create files.
		loadPreferences();

		this._directory = dir;
		this._prefix = pre;
		this._suffix = suf;
		_eraseOnRead = eraseOnRead;

		this._qName = this._prefix;
		
		if (this.initSnakeQueue(purge))
		{
			this.Info(method, "Snake Queue set up.", MODULE);
		} else
		{
			Log.error(MODULE, "Unable to establish functioning snake queue.");
		}

	}

	public SnakeQueue(String dir, String pre, String suf, boolean purge)
	{
		this(dir, pre, suf, purge, true);
	}
	
	/**
	 * Opens the queue files found or created by QInitialization. One file means the reader and
	 * writer share a handle. Two files mean the oldest is read and the newest is written. Any
	 * other count leaves the queue unusable and returns false.
	 */
	private boolean initSnakeQueue(boolean purge)
	{
		String method = "initSnakeQueue(purge:" + purge + ")";

		verifyQueueDirectory();

		boolean retVal = false;
		QInitialization qi = null;
		GenericQHeader[] qha = null;
		int fileCount = 0;
		boolean rename = false;
		RandomAccessFile tempRaf = null;

		qi = new QInitialization();
		
		AtomicInteger totalFileCount = new AtomicInteger(0);
		// The first attempt is made without rename. If it finds nothing usable, a second attempt
		// is made with rename set, and the file count is reset first so the partial count from the
		// first attempt is not added twice.
		qha = qi.findOrCreateQueue(new StringReference(this._directory),
				this._prefix, this._suffix, purge, rename, totalFileCount);
		if (qha == null)
		{
			totalFileCount.set(0);
			rename = true;;
			qha = qi.findOrCreateQueue(new StringReference(this._directory),
					this._prefix, this._suffix, purge, rename, totalFileCount);
		}
		if (qha != null)
		{

			fileCount = qha.length;
			try
			{
				switch (fileCount)
				{
					case 1:

						if (this.logdebug())
						{
							this.Debug(method, "One file found", MODULE);
						}

						tempRaf = new RandomAccessFile(
								this._directory + File.separator +
										this._prefix + qha[0]._thisHeader +
										this._suffix, "rw");
						this._readRAF = tempRaf;
						this._writeRAF = tempRaf;
						this._writeQueueIndex = qha[0]._thisHeader;
						this._readQueueIndex = qha[0]._thisHeader;
						tempRaf = null;

						retVal = true;

						break;
					case 2:

						if (this.logdebug())
						{
							this.Debug(method, "Multiple files discovered to read.", MODULE);
						}

						tempRaf = new RandomAccessFile(
								this._directory + File.separator +
										this._prefix + qha[0]._thisHeader +
										this._suffix, "rw");
						this._readRAF = tempRaf;
						this._readQueueIndex = qha[0]._thisHeader;
						tempRaf = new RandomAccessFile(
								this._directory + File.separator +
										this._prefix + qha[1]._thisHeader +
										this._suffix, "rw");
						this._writeRAF = tempRaf;
						this._writeQueueIndex = qha[1]._thisHeader;
						tempRaf = null;
						retVal = true;
						break;

					default:

						this.Error(method, "Catastrophic failure finding files to read. " +
						"Unable to establish functioning snake queue.", MODULE);
						break;

				}
			} catch (FileNotFoundException fnfe)
			{
				this.Error(method, "Unable to establish functioning snake queue. " + fnfe, MODULE);
			}

			if (retVal == true)
			{
				// The search functions leave each index on the first free or unread slot. Stepping
				// the index back by one makes the next search start on that same slot. For
				// example, if slot 3 is the first empty slot, _writeIndex becomes 2 and the next
				// nextWriteIndex returns 3. A full file has no free slot: _writeIndex is left on
				// its last slot, the last one written, and is not stepped back.
				if (this.nextWriteIndex() != null)
					this._writeIndex--;
				this.nextReadIndex();
				// When nothing is unread in the read file, _readIndex keeps its earlier value. If
				// that file is also the write file, the reader is placed at the writer, so isEmpty
				// reports true and no stale slots are scanned.
				if (this._readIndex != -1)
				{
					this._readIndex--;
				} else
				{
					// If we don't read anything, we have a
					// stale next read pointer that doesn't exist
					// so bump up to the write pointer.
					if (this._writeQueueIndex == this._readQueueIndex)
					{
						this._readIndex = this._writeIndex;
					}
				}

                if( !_eraseOnRead )
                {
                   this.Info( method, "Initial readIndex: '" + this._readIndex + "'  Initial _readQueueIndex: '" + this._readQueueIndex + "'", MODULE );
                   this.Info( method, "Initial writeIndex: '" + this._writeIndex + "'  Initial _writeQueueIndex: '" + this._writeQueueIndex + "'", MODULE );
                }
			}

			// Every file found at startup counts toward the shared limit, including files that
			// only QInitialization saw.
			_fileCount.addAndGet(totalFileCount.get());
		}

		return retVal;
	}

	/**
	 * Creates a new queue file with its header and every node slot marked empty (size -1). It
	 * returns null when the file already exists, which makes the caller move on and try the next
	 * index, or on an IO error.
	 */
	private RandomAccessFile makeEmptySnake(int prior, int idx, int next)
	{

		String methodName = "makeEmptySnake(" + prior + "," + idx + "," + next + ")";

		GenericQHeader qsb = new GenericQHeader(prior, idx, next);
		RandomAccessFile raf = null;
		try
		{
			String path = this._directory + File.separator + this._prefix + idx + this._suffix;
			File f = new File(path);

			if (!f.exists())
			{
				raf = new RandomAccessFile(path, "rw");

				GenericQHeader.writeToFile(raf, qsb);

				QNode qeb = new QNode(-1L, -1);
				for (int i = 0; i < GenericQHeader.NODES_PER_FILE; i++)
				{
					// This check can never fire, because i starts at 0 and only increases.
					if (i < 0)
					{
						i = 0;
					}
					QNode.writeToFile(raf, qeb, i);
				}

				if (this.logdebug())
				{
					Debug(methodName, "created " + this._prefix + idx + this._suffix +
							" -- " + prior + "<--" + idx + "-->" + next, MODULE);
				}

			} else
			{
				//swallow this error, it only makes it so that we step out 
				//one more snakeFile
				Error(methodName, "Createing Queue file failed: queue file already exists: '" + path + "'  Moving on to next available queue file.", MODULE);
			}

		} catch (IOException io)
		{
			this.Error(methodName, "Error in makeEmptySnake:" + io.getMessage(), MODULE);
		}

		return raf;
	}

	/**
	 * Same walk as pullAlert, but it reads no alert data and marks no node as read. It still
	 * advances the read position and deletes finished files, and like pullAlert it decrements
	 * the shared file count.
	 */
	protected boolean qCheckPullAlert() throws IOException
	{

		String methodName = "qCheckPullAlert()";

		boolean retVal = false;

		Alert a = null;
		try
		{
			QNode qn = null;

			while (qn == null)
			{

				qn = nextReadIndex();

				if (qn == null)
				{
					// The reader has used up the file the writer is still in, so there is nothing
					// more to read for now.
					if (this._readQueueIndex == this._writeQueueIndex)
					{
						// if we are in a "dry" spell, break out
						break;
					} else
					{
						//need to step out a snakeFile
						if (this.logdebug())
						{
							this.Debug(methodName, "Need to move to the next snakeFile ", MODULE);
						}

						GenericQHeader qh = getQHeader(this._readRAF);

						if (qh != null)
						{
							int nextId = qh._nextHeader;
							if (this.logdebug())
							{
								this.Debug(methodName, "Rotation in read file if index !=.  ReadQueueIndex: '" + this._readQueueIndex + "'  WriteQueueIndex: '" + this._writeQueueIndex + "'", MODULE);
							}
							this._readRAF.close();
							_fileCount.decrementAndGet();
							StringBuffer pathsb = new StringBuffer(this._directory);
							pathsb.append(File.separatorChar);
							pathsb.append(_prefix);
							pathsb.append(this._readQueueIndex);
							pathsb.append(_suffix);
							String path = pathsb.toString();
							File f = new File(path);
							if (f.exists())
							{
								// The finished file is deleted only in erase-on-read mode, and
								// only after its handle has been closed.
								if (this._eraseOnRead && !f.delete() && this.logdebug())
								{
									this.Debug(methodName, "File did not delete correctly: " + path, MODULE);
								}
							} else
							{
								this.Error(methodName, "Could not delete path, it didn't exist: " + path, MODULE);
							}
							if (nextId == -1)
							{
								this.Error(methodName, "The next read file is not listed but it appears that we are still writing to some file.  Conclude that we are out of sync, fix with another Qinitialization?", MODULE);
							}
							if (nextId != -1)
							{
								this._readQueueIndex = nextId;
								StringBuffer sb = new StringBuffer(this._directory);
								sb.append(File.separatorChar);
								sb.append(_prefix);
								sb.append(this._readQueueIndex);
								sb.append(_suffix);
								this._readRAF = new RandomAccessFile(sb.toString(), "rw");
								// The new file is searched from slot 0.
								this._readIndex = -1;
							} else
							{
								//this is the same archive file the writer is still in, 
								//or the above is confused

								// This usually happens when we initially instantiate
								// where our read index is stale.

								break;
							}
						} else
						{
							this.Error(methodName, "Header for current read raf is null?", MODULE);
							break;
						}
					}
				}
			}
			if (qn != null)
			{
				retVal = true;
			}

		} catch (IOException ioe)
		{
			this.Error(methodName, "Exception:" + ioe, MODULE);
		}

		return retVal;
	}

	// Reads the next unread alert from the queue, or null if there is none.
	public Alert pullAlert() throws IOException
	{
		String methodName = "pullAlert()";

		Alert a = null;
		QAlertAccess qa = null;
		try
		{
			QNode qn = null;

			while (qn == null)
			{

				// Searching resumes from the slot after the last one read. When a file runs out of
				// slots, the reader moves along the header chain to the next file.
				qn = nextReadIndex();

				if (qn == null)
				{
					if (this._readQueueIndex == this._writeQueueIndex)
					{
						// if we are in a "dry" spell, break out
						break;
					} else
					{
						//need to step out a snakeFile
						if (this.logdebug())
						{
							this.Debug(methodName, "Need to move to the next snakeFile ", MODULE);
						}

						GenericQHeader qh = getQHeader(this._readRAF);

						if (qh != null)
						{
							int nextId = qh._nextHeader;
							if (this.logdebug())
							{
								this.Debug(methodName, "Rotation in read file if index !=.  ReadQueueIndex: '" + this._readQueueIndex + "'  WriteQueueIndex: '" + this._writeQueueIndex + "'", MODULE);
							}
							this._readRAF.close();
							// Decrement file count.
							_fileCount.decrementAndGet();
							StringBuffer pathsb = new StringBuffer(this._directory);
							pathsb.append(File.separatorChar);
							pathsb.append(_prefix);
							pathsb.append(this._readQueueIndex);
							pathsb.append(_suffix);
							String path = pathsb.toString();
							File f = new File(path);
							if (f.exists())
							{
								if (this._eraseOnRead && !f.delete() && this.logdebug())
								{
									this.Debug(methodName, "File did not delete correctly: " + path, MODULE);
								}
							} else
							{
								this.Error(methodName, "Could not delete path, it didn't exist: " + path, MODULE);
							}
							if (nextId == -1)
							{
								this.Error(methodName, "The next read file is not listed but it appears that we are still writing to some file.  Conclude that we are out of sync, fix with another Qinitialization?", MODULE);
							}
							if (nextId != -1)
							{
								this._readQueueIndex = nextId;
								StringBuffer sb = new StringBuffer(this._directory);
								sb.append(File.separatorChar);
								sb.append(_prefix);
								sb.append(this._readQueueIndex);
								sb.append(_suffix);
								this._readRAF = new RandomAccessFile(sb.toString(), "rw");
								this._readIndex = -1;
							} else
							{
								//this is the same archive file the writer is still in, 
								//or the above is confused

								// This usually happens when we initially instantiate
								// where our read index is stale.

								break;
							}
						} else
						{
							this.Error(methodName, "Header for current read raf is null?", MODULE);
							break;
						}
					}
				}
			}
			if (qn != null)
			{
				if (this.logdebug())
				{
					this.Debug(methodName, "reading from: " + qn._dataLocation, MODULE);
				}
				try
				{
					qa = QAlertAccess.readFromFile(this._readRAF, qn);
				}
				catch (EOFException eof)
				{
					// Truncated alert data makes the reader give up the rest of this file. The
					// node is written back below only if the reader stayed in this file; after a
					// successful skip _readIndex is -1.
					skipToNextReadFile("EOFException while attempting to build an alert from the queue");
				}
				
				// With erase-on-read off, _read stays false, so the same node is returned again by
				// the next scan.
				qn._read = this._eraseOnRead;

				if (this._readIndex != -1)
				{
					QNode.writeToFile(this._readRAF, qn, this._readIndex);
				}
				if (qa != null)
				{
					a = qa.getAlert();
				}
			}
			setLogOutput(true, null);

		} catch (IOException ioe)
		{
			this.Error(methodName, "SnakeQueue Exception:" + ioe, MODULE);
			setLogOutput(false, "Attempting PullAlert from queuefile at index: " + this._readQueueIndex);
		}
		return a;
	}

	private QNode nextReadIndex()
	{
		String methodName = "nextReadIndex";

		QNode retVal = null;
		//increment our read index
		int i = this._readIndex + 1;
		boolean keepLooking = true;

		//test to see if reader caught writer
		if (this.isEmpty())
		{
			keepLooking = false;
		}

		while (keepLooking)
		{
			if (i < 0)
			{
				// Note: _readIndex is initialized with a value of -1.
				if (this.logdebug())
				{
					Debug(methodName, "_readIndex was negative, this will be " +
							"the first read from a new file.",
							MODULE);
				}
				i = 0;
			}
			if (i < GenericQHeader.NODES_PER_FILE)
			{
				retVal = QNode.readFromFile(this._readRAF, i);
				if (retVal != null)
				{
					//if this has been read but has not been written to, move on
					//to the next
					if (retVal._read)
					{
						retVal = null;
						if (this.logdebug())
						{
							Debug(methodName, "found a location that has already been read/not been written to yet: " +
									i, MODULE);
						}
						i++;
					} else
					{
						if (this.logdebug())
						{
							Debug(methodName, "found a valid location to read: " + i, MODULE);
						}
						this._readIndex = i;
						keepLooking = false;
					}
				} else
				{
					this.Error(methodName, "Looks like QNode didn't read correctly.", MODULE);
					retVal = null;
					keepLooking = false;
				}
			} else
			{
				if (this.logdebug())
				{
					Debug(methodName, "This file is empty read pointer caught the write pointer", MODULE);
				}
				retVal = null;
				keepLooking = false;
			}
		}

		if (this.logdebug())
		{
			Debug(methodName, "returning with i val: " + i, MODULE);
		}
		return retVal;

	}

	// Writes the alert into the queue, creating a new queue file when the current one is full.
	public void postAlert(Alert a)
	{
		String methodName = "postAlert(:Alert)";

		boolean fileExists = false;
		QAlertAccess qa = null;
		if (a == null)
			return;

		qa = new QAlertAccess(a);
		if (qa._dataSize < 0 || qa._dataSize > MAX_ALERT_SIZE)
		{
			return;
		}

		try
		{
			QNode qeb = null;

			while (qeb == null)
			{
				qeb = nextWriteIndex();

				if (qeb == null)
				{
					//need to create a new file
					if (this.logdebug())
					{
						Debug(methodName, "Need to create a new snakeFile ", MODULE);
					}

					// After one refusal, this is rechecked only on every 1000th drop. Every other
					// call returns false right away.
					fileExists = this.checkCreateFile();

					// Check file limit and disk space
					if (!fileExists)
					{
						if (this.logdebug())
						{
							Debug(methodName, "Not allowed to create a new file", MODULE);
						}

						this._alertsDropped++;
						
						if (_alertsDropped % 1000 == 0)
						{
							this.Info("postAlert", "Total alerts dropped: " +
									_alertsDropped, MODULE);
						}

						// The drop notifier is given its id back, so repeated drops update a
						// single notification. The first successful file creation clears that
						// notification.
						_qDropNotifierId = getQDropNotifier().inc(_qDropNotifierId, this._qName);

						return;
					}

					// If we were throttling, then no longer.
					if (_qDropNotifierId != -1)
					{
						getQDropNotifier().clear(_qDropNotifierId);
						_qDropNotifierId = -1;
					}

					GenericQHeader qsb = getQHeader(this._writeRAF);
					RandomAccessFile tempRaf;
					if (qsb != null)
					{
						// This value is never used.
						int nextId = this._writeQueueIndex + 1;
						tempRaf = null;
						int tempIndex;
						tempIndex = qsb._thisHeader + 1;
						// Index numbers go up from the current header. An index that wraps to a
						// negative value restarts at 0. Indexes that already exist are skipped,
						// and the previous file's index is used as the new file's prior link.
						while (tempRaf == null)
						{
							if (tempIndex < 0)
							{
								tempIndex = 0;
							}
							tempRaf = makeEmptySnake(this._writeQueueIndex,
									tempIndex, -1);
							if (tempRaf == null && !new File(this._directory + File.separator +
									this._prefix + tempIndex + this._suffix).exists())
							{
								throw new IOException("Unable to create queue file at index " + tempIndex);
							}
							tempIndex++;
						}
						// The loop steps one past the index that succeeded, so this step undoes
						// that increment.
						tempIndex--;
						qsb._nextHeader = tempIndex;
						this.setQHeader(this._writeRAF, qsb);

						if (this.logdebug())
						{
							Debug(methodName, "Closing _writeRAF unless _writeQueueIndex: " +
									this._writeQueueIndex + "  and _readQueueIndex: " +
									this._readQueueIndex + "  are equal.", MODULE);
						}

						// The handle is kept open when the reader shares it, because the reader
						// still needs it.
						if (this._writeRAF != this._readRAF)
						{
							this._writeRAF.close();
						}
						this._writeRAF = tempRaf;
						tempRaf = null;

						this._writeQueueIndex = tempIndex;
						this._writeIndex = -1;

						// Increment file count.
						_fileCount.incrementAndGet();
					} else
					{
						this.Error(methodName, "Error.  Could not read QHeader.", MODULE);
						return;
					}
				}
			}
			qeb._dataSize = qa._dataSize;
			qeb._read = false;
			// Alert data is always appended at the current end of the file, after the header, the
			// node slots and earlier alerts.
			qeb._dataLocation = _writeRAF.length();

			// The node is written before the data. If the data write fails, the node points at
			// data that is missing, which the reader handles as an EOF skip.
			QNode.writeToFile(this._writeRAF, qeb, this._writeIndex);
			QAlertAccess.writeToFile(this._writeRAF, qa);
			if (this.logdebug())
			{
				Debug(methodName, "Wrote alert of size " + qeb._dataSize +
						" at location " + qeb._dataLocation +
						" using node " + this._writeIndex, MODULE);
			}
			
			setLogOutput(true, null);

		} catch (IOException io)
		{
			this.Error(methodName, "Exception:" + io.getMessage(), MODULE);
			setLogOutput(false, "Attempting PostAlert to queuefile at index: " + this._writeQueueIndex);
		}
	}

	public void loadPreferences()
	{
		PropertyMap props = new SimplePropertyMap(ContegoCorePropertyMap.getInstance().puma());

		// A value of 0 disables the free-space check. Negative values are treated as 0.
		this._minDisk = props.getPropertyInt("QueueMinDiskFree", 500);
		if (this._minDisk < 0)
			this._minDisk = 0; // zero allows queue to grow indefinitely

        String prop = ContegoCorePropertyMap.getInstance().puma().getProperty("MaxSnakeQueueFiles");

        if (prop != null)
        {
            try
            {
               // An invalid number falls back to the role default, the same as when the property
               // is missing. Instance is checked before isManager so that no role is assumed while
               // the singleton is absent.
               this._maxSnakeQueueFiles = Integer.parseInt( prop );
            }
            catch (NumberFormatException e)
            {
            	Contego contego = Contego.getInstance();
            	if (contego != null && Contego.isManager())
            		this._maxSnakeQueueFiles = MANAGER_DEFAULT_MAX_SNAKE_QUEUE_FILES_UNLIMITED;
            	else
            		this._maxSnakeQueueFiles = AGENT_DEFAULT_MAX_SNAKE_QUEUE_FILES_UNLIMITED;
            }
        }
        else
        {
        	Contego contego = Contego.getInstance();
        	if (contego != null && Contego.isManager())
        		this._maxSnakeQueueFiles = MANAGER_DEFAULT_MAX_SNAKE_QUEUE_FILES_UNLIMITED;
        	else
        		this._maxSnakeQueueFiles = AGENT_DEFAULT_MAX_SNAKE_QUEUE_FILES_UNLIMITED;
        }
	}

	protected boolean checkCreateFile()
	{

		// Just try every now and then if not allowed
		if (this._createDenied && (this._alertsDropped % 1000) != 0)
			return false;

        if ( !this.checkIfUnderFileLimit() || !this.checkEnoughSpace() )
        {
            this._createDenied = true;
            return false;
        }

		this._createDenied = false;
		return true;
	}

	private boolean checkIfUnderFileLimit()
	{
        // -1 means no limit. Any other negative value makes this check fail every time, because
        // the count is never below it.
        if( _maxSnakeQueueFiles == -1 ) // No limit
           return true;

        if( _fileCount.intValue() >= _maxSnakeQueueFiles )
           return false;

        return true;
	}

	private boolean checkEnoughSpace()
	{
		// Checks file system for enough space

		try
		{
			// Resolve the canonical directory of the queue.
			File absDir = new File(this._directory).getAbsoluteFile().getCanonicalFile();
			long result = Disk.freeDisk(absDir);
			
			// If freeDisk returns a negative value, it is unknown whether there is enough
			// disk space, so the logic accepts the current disk so the queue
			// can handle the alert.
			if (result <= -1)
			{
				return true;
			}

			// If result is zero, assume not enough disk space
			if (result == 0)
				return false;

			// Return whether enough disk space is available
			return (this._minDisk <= (result / 1024 / 1024));
		} catch (IOException e)
		{
			// If error, assume not enough disk space
			this.Error("checkCreateFile", "Cannot get canonical directory", MODULE);
			Log.exception(MODULE, e);
			return false;
		}
	}

	// Note this in invoked in postAlert.
	private QNode nextWriteIndex()
	{
		String methodName = "nextWriteIndex";

		QNode retVal = null;

		int i = -1;

		while (true)
		{
			i = this._writeIndex + 1;
			if (i < 0)
			{
				// Note - writeIndex is initialized with a value of -1.
				if (this.logdebug())
				{
					Debug(methodName, "_writeIndex was -1, this will be " +
							"the first write to a new file.",
							MODULE);
				}
				i = 0;
			}
			if (i < GenericQHeader.NODES_PER_FILE)
			{
				retVal = QNode.readFromFile(this._writeRAF, i);
				if (retVal != null)
				{
					if (retVal._dataSize == -1)
					{
						this._writeIndex = i;
						if (this.logdebug())
						{
							Debug(methodName, "found " +
									"a valid location to write: " + this._writeIndex, MODULE);
						}
						break;
					} else
					{
						retVal = null;
						if (this.logdebug())
						{
							Debug(methodName, "found a location that is already used: " + i, MODULE);
						}
						this._writeIndex++;
					}
				} else
				{
					this.Error(methodName, "Looks like QNode didn't read correctly.", MODULE);
					retVal = null;
					break;
				}
			} else
			{
				if (this.logdebug())
				{
					Debug(methodName, "This file is full", MODULE);
				}
				retVal = null;
				break;
			}
		}

		if (this.logdebug())
		{
			Debug(methodName, "returning with i val: " + i, MODULE);
		}
		return retVal;
	}

	private GenericQHeader getQHeader(RandomAccessFile raf)
	{
		GenericQHeader qsb = null;
		if (raf != null)
		{
			qsb = GenericQHeader.readFromFile(raf);
		}

		return qsb;
	}

	private void setQHeader(RandomAccessFile raf, GenericQHeader qsb)
	{
		if (raf != null)
		{
			GenericQHeader.writeToFile(raf, qsb);
		}
	}

	/**
	 * Empty only when the reader is in the writer's file and has reached or passed the writer's
	 * slot. An unread backlog in earlier files always makes this false.
	 */
	public boolean isEmpty()
	{
		String method = "isEmpty";

		boolean retVal = false;

		if (this._writeQueueIndex == this._readQueueIndex)
		{
			if (this._readIndex >= this._writeIndex)
			{
				retVal = true;
			}
		}
		if (this.logdebug())
		{
			Debug(method, "Queue with prefix: '" + this._prefix + "' and suffix: '" + this._suffix + "' has read/write indexes "
					+ "and read/write nodes of: " + this._readQueueIndex + " " +
					this._writeQueueIndex + " " +
					this._readIndex + " " +
					this._writeIndex + "" +

					"and is empty: " + retVal, MODULE);
		}
		return retVal;
	}

	/**
	 * Falls back first to the path with "0_" appended, then to /tmp, when the directory cannot be
	 * read or written. The last fallback is not checked.
	 */
	private void verifyQueueDirectory()
	{
		String method = "verifyQueueDirectory()";

		String qDir = this._directory;
		File f = new File(qDir);
		makeQueueDir(f);

		if (!f.canWrite() || !f.canRead())
		{
			Error(method, "cannot create a queue at: '" + qDir + "'  Attempting at: '" + qDir + "0_'", MODULE);
			qDir += "0_";
			f = new File(qDir);
			makeQueueDir(f);
		
			if (!f.canWrite() || !f.canRead())
			{
				Error(method, "cannot create a queue at: '" + qDir + "'  Attempting at: '/tmp'", MODULE);
				qDir = "/tmp";
				f = new File(qDir);
				makeQueueDir(f);
			}
			this._directory = qDir;
		}
	}

	private void makeQueueDir(File f)
	{

		boolean fileExists = f.exists();
		boolean isDirectory = f.isDirectory();
		// A plain file sitting where the directory should be is deleted so the directory can be
		// made. If deleting fails, mkdirs is skipped.
		if (fileExists && !isDirectory)
			fileExists = f.delete();
		if (!fileExists)
			f.mkdirs();
	}

	/**
	 * Gives up the current read file and moves to the next one in the chain. It returns false when
	 * there is no next file or an IO error occurs. When the reader is already in the writer's
	 * file, nothing is moved and the result is still true.
	 */
	private boolean skipToNextReadFile(String reason)
	{
		String methodName = "skipToNextReadFile()";
		boolean retVal = true;

		this.Error(methodName, "Attempting to skip to the next file in the queue.  reason: " + reason, MODULE);
			
		try
		{
			// We need to step out to the next read file
			if (this.logdebug())
			{
				this.Debug(methodName, "Need to move to the next snakeFile ", MODULE);
			}

			GenericQHeader qh = getQHeader(this._readRAF);

			if (qh != null)
			{
				int nextId = qh._nextHeader;
				if (this.logdebug())
				{
					this.Debug(methodName, "Rotation in read file if index !=.  ReadQueueIndex: '" + this._readQueueIndex + "'  WriteQueueIndex: '" + this._writeQueueIndex + "'", MODULE);
				}

				if(_readQueueIndex != _writeQueueIndex)
				{
					if (nextId != -1)	
					{
						this._readRAF.close();
						_fileCount.decrementAndGet();

						StringBuffer pathsb = new StringBuffer(this._directory);
						pathsb.append(File.separator);
						pathsb.append(this._prefix);
						pathsb.append(this._readQueueIndex);
						pathsb.append(this._suffix);
						String path = pathsb.toString();
						File f = new File(path);
						
						if (f.exists())
						{
							if (this._eraseOnRead)
							{
								if (!f.delete())
								{
									if(this.logdebug())
									{
										this.Debug(methodName, "File did not delete correctly: " + path, MODULE);
									}
								}
							}
						} 
						else
						{
							this.Error(methodName, "Could not delete path, it didn't exist: " + path, MODULE);
						}

						// Set next read file 
						this._readQueueIndex = nextId;

						StringBuffer sb = new StringBuffer(this._directory);
						sb.append(File.separator);
						sb.append(this._prefix);
						sb.append(this._readQueueIndex);
						sb.append(this._suffix);
						
						this._readRAF = new RandomAccessFile(sb.toString(), "rw");
						this._readIndex = -1;
						setLogOutput(true, null);
						
					} else
					{
						this.Error(methodName, "The next read file is not listed but it appears that we are still writing to some file.  Conclude that we are out of sync.  Possible that partition the queue resides on is full.  Fix with another Q initialization ... restart manager.", MODULE);
						setLogOutput(false, "Partition full or out of sync.");
						
						// We can't fix this, stop the current read process.
						retVal = false;
					}
				}
				else
				{
					setLogOutput(false, reason);
				}
			} else
			{
				this.Error(methodName, "Header for current read raf is null?", MODULE);
			}
		} catch (IOException ioe)
		{
			this.Error(methodName, "SnakeQueue Exception:" + ioe, MODULE);
			retVal = false;
			setLogOutput(false, "Attempting to pull alert index from queuefile: " + this._readQueueIndex);
		}
		return retVal;
	}
	
	private  QDropNotifier getQDropNotifier()
	{
		return QDropNotifier.getInstance();
	}
}
