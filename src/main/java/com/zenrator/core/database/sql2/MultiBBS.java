package com.zenrator.core.database.sql2;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.InvalidPreferencesFormatException;

/**
 * Routes the bytes of groups of BuffBytesOneReaderOneWriter buffers to their Outputable outputs.
 * 
 */
public class MultiBBS implements CvsVersionInterface, BuffBytesOneReaderOneWriter.EndWriteNotificationable {
	public static final CvsInfo VERSION = new CvsInfo("$Id: MultiBBS.java 23873 2011-03-14 18:40:48Z jdoe $");

	public CvsInfo version() {
		return VERSION;
	}

	public String module() {
		return "MultiBBS";
	}

	private final ConcurrentHashMap<Integer, MultiBBSOutput> outputList;

	/**
	 * Every output gets its own executor wrapper at creation, because endWriteNotify and
	 * restartOutput both dereference execOutput without checking it.
	 */
	private MultiBBSOutput CreateNewMultiBBSOutput(final Outputable out, final int newGroupID) {
		final MultiBBSOutput mbo = new MultiBBSOutput(out, newGroupID);
		mbo.execOutput = new ExecutorOutput(mbo);

		return (mbo);
	}

	public interface Outputable {
		/**
		 * Writes the buffer out.
		 * 
		 * @param bb
		 *            - Buffer with the target output
		 * @param bbrw
		 *            - buffer in case there is client data to associate with
		 *            the outgoing data
		 * @return true if the read of the buffer is finished, false if the
		 *         buffer isn't finished yet
		 */
		public boolean writeOut(ByteBuffer bb, BuffBytesOneReaderOneWriter bbrw) throws InterruptedException;

		/**
		 * Returns if the output is ready to take incoming . e.g. if socket is
		 * connected .
		 * 
		 * Returns true if the output is in a state where bytes can be written
		 * out .
		 */
		boolean outputReady();

		boolean isConnected();

		/**
		 * Returns true if the buffer can be read from because of the state of
		 * the writer that for instance might be reading and unready state
		 */
		boolean bufferReady(BuffBytesOneReaderOneWriter bbrw);

		/**
		 * Cause the output to try and change it self to the state where it is
		 * accepting requests e.g. socket creates a new socket and connects
		 */
		void enableOutput();

		/**
		 * Cause the output to try and change it self to the state where it is
		 * NOT accepting requests e.g. socket closes it's socket so the other
		 * side becomes apparent etc.
		 */
		void disableOutput();

		/**
		 * Requests the implementation to release any sockets / and other
		 * resources that would be retained other wise .
		 */
		void close();

		/** Used to human read the object */
		public String toString();

		public void addedBuffer(BuffBytesOneReaderOneWriter bbrw);

		public void removedBuffer(BuffBytesOneReaderOneWriter bbrw);
	}

	public static class MultiBBSOutput {
		public MultiBBSOutput(final Outputable out, final int newGroupID) {
			this.output = out;
			this.groupID = newGroupID;
		}

		public final CopyOnWriteArrayList<BuffBytesOneReaderOneWriter> bufferList = new CopyOnWriteArrayList<BuffBytesOneReaderOneWriter>();

		public final Outputable output;

		private ExecutorOutput execOutput;

		private final int groupID;

		public void restartOutput() {
			this.output.enableOutput();
			this.execOutput.writeOutput();
		}

		/** Used for humans */
		public String toString() {
			return (this.output != null) ? this.output.toString() : "No output";
		}
	}

	private class ExecutorOutput {
		public ExecutorOutput(final MultiBBSOutput multiOut) {
			this.multiBBSout = multiOut;

			// Pushes a write attempt every 30 seconds, so buffers still drain after an output was
			// not ready and no further write notification arrives.
			this.timeredExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					ExecutorOutput.this.writeOutput();
				}
			}, 30, 30, TimeUnit.SECONDS);

		}

		/**
		 * A single thread means write passes for one output never run concurrently, so each buffer
		 * sees only one reader at a time.
		 */
		private final ExecutorService executor = Executors.newSingleThreadExecutor();

		/**
		 * Two permits allow one running write pass plus one queued pass; a notification arriving
		 * mid-pass still causes a later pass, while further notifications are dropped instead of
		 * piling up in the executor.
		 */
		private final Semaphore writeOutputAccess = new Semaphore(2);

		public final MultiBBSOutput multiBBSout;

		private final WriteBuffersToOutput writeBuffersToOutput = new WriteBuffersToOutput();

		public void writeOutput() {
			if (this.writeOutputAccess.tryAcquire()) {
				try {
					this.executor.submit(this.writeBuffersToOutput);
				} catch (RejectedExecutionException e) {
					// The output was removed and its executor shut down.
					this.writeOutputAccess.release();
				}
			}
		}

		private final ScheduledExecutorService timeredExecutor = Executors.newSingleThreadScheduledExecutor();

		/** The values that can be returned are :
		 *   0 Output not ready
		 *   1 Buffer(s) not ready
		 *   2 Wrote successful 
		 *  
		 */
		private class WriteBuffersToOutput implements Callable<Integer> {

			
			public Integer call() throws Exception {
				Integer retval = 0;
				try {
					retval = writeAllBuffers();
				} finally {
					// The permit is returned even when a write throws, otherwise after two
					// failures writeOutput would never submit again.
					ExecutorOutput.this.writeOutputAccess.release();
				}
				return (retval);
			}
		}

		/** Returns :
		 *  * 0 Output not ready
		 *   1 Buffer(s) not ready
		 *   2 Wrote successful 
		 *
		 * @throws Exception
		 */
		public Integer writeAllBuffers() throws Exception {
			if (Log.test(MultiBBS.this, 11)) {
				Log.event_debug(MultiBBS.this, "writeAllBuffers() fired");
			}

			// If the output isn't ready to take the bytes in any of the buffers
			// then don't even bother
			if (!this.multiBBSout.output.outputReady()) {
				if (Log.test(MultiBBS.this, 10)) {
					Log.message_debug(MultiBBS.this, "output is not ready");
				}
				return (0);
			}
			// Stays 1 when the output is ready but no buffer yielded bytes; becomes 2 once any
			// buffer was read.
			int retval = 1;

			boolean didWrite;
			// Repeats over all buffers until a full pass reads nothing, so buffers take turns
			// instead of one buffer being drained before the next.
			do {
				didWrite = false;
				// Iterating the copy-on-write list gives a snapshot, so buffers added or removed
				// during the pass do not break the loop.
				final CopyOnWriteArrayList<BuffBytesOneReaderOneWriter> bbl = this.multiBBSout.bufferList;
				for (Iterator<BuffBytesOneReaderOneWriter> j = bbl.iterator(); j.hasNext();) {
					final BuffBytesOneReaderOneWriter bbrw = j.next();
					// Check to see if this buffer is even ready and willing to
					// allow it's bytes to be written
					if (this.multiBBSout.output.bufferReady(bbrw)) {
						boolean writeOutFinished = true;
						final ByteBuffer bb = bbrw.tryBeginRead();
						if (bb != null) {
							try {
								// We wrote a buffer let the others know that we
								// are open to try, try again
								didWrite = true;
								retval = 2;
								writeOutFinished = this.multiBBSout.output.writeOut(bb, bbrw);
							} catch (Throwable e) {
								// The read must be ended even on failure, otherwise the buffer
								// stays in a begun-read state and tryBeginRead could keep failing.
								if (writeOutFinished)
									bbrw.endRead();
								else
									bbrw.endReadButNotFinished();
								throw e;
							}
							// endReadButNotFinished tells the buffer the same bytes remain
							// pending, for when the output could not take the whole buffer.
							if (writeOutFinished)
								bbrw.endRead();
							else
								bbrw.endReadButNotFinished();
						}
					}
				}
			} while (didWrite);
			return (retval);
		}
	}

	private MultiBBS() {
		this(false);
	};

	/**
	 * With singleOut the output map is never created and only singleOutput is used; every branch
	 * below checks isSingleOut first.
	 */
	public MultiBBS(final boolean singleOut) {
		this.isSingleOut = singleOut;
		if (!singleOut) {
			this.outputList = new ConcurrentHashMap<Integer, MultiBBSOutput>();
		} else
			this.outputList = null;
	}

	/**
	 * Static so group ids are unique across all instances, starting at 1.
	 */
	private static AtomicInteger groupIDCounter = new AtomicInteger();

	private final boolean isSingleOut;

	/** Used if isSingleOut */
	private MultiBBSOutput singleOutput;

	/**
	 * A second output in single mode is refused with IllegalArgumentException instead of replacing
	 * the first.
	 */
	public synchronized MultiBBSOutput addOutput(final Outputable newOut) throws IllegalArgumentException {
		MultiBBSOutput multiOut;
		if (this.isSingleOut) {
			if (this.singleOutput != null) {
				throw new IllegalArgumentException("Cannot have multiple outputs when restricted to single out");
			}
			else {
				this.singleOutput = CreateNewMultiBBSOutput(newOut, groupIDCounter.incrementAndGet());
				multiOut = this.singleOutput;
			}
		} else {
			final int newGroupID = groupIDCounter.incrementAndGet();
			multiOut = CreateNewMultiBBSOutput(newOut, newGroupID);
			this.outputList.put(newGroupID, multiOut);
		}

		return (multiOut);
	}

	public MultiBBSOutput getOutput(int groupID) {
		MultiBBSOutput out;
		if (this.isSingleOut)
			out = this.singleOutput;
		else
			out = this.outputList.get(groupID);
		return (out);
	}

	/**
	 * Reuses the group of an output already added, matched by identity, and otherwise creates a
	 * new output for it.
	 */
	public synchronized BuffBytesOneReaderOneWriter addBuffer(final Outputable existingOut, final BuffBytesDefinition d)
	        throws InvalidPreferencesFormatException {
		MultiBBSOutput mbo = getBBSOutput(existingOut);

		// If no such output is there yet in this map then create an output for
		// it
		if (mbo == null) {
			mbo = addOutput(existingOut);
		}
		final BuffBytesOneReaderOneWriter bbrw = new BuffBytesOneReaderOneWriter(d);
		// Registers this object so each finished write on the buffer triggers a write pass on its
		// output.
		bbrw.setEndWriteNotificationable(this);

		// The group id is how removeBuffer and endWriteNotify find the owning output later.
		bbrw.groupID = mbo.groupID;
		mbo.bufferList.add(bbrw);
		return (bbrw);
	}

	/**
	 * Removes all outputs and tells their buffers that they are all done be
	 * cleaned up
	 * 
	 * @see BuffBytesOneReaderOneWriter.shutdown
	 */
	public void removeAllOutputs() throws InterruptedException {
		removeAllOutputsAndBuffers(true);
	}

	/**
	 * Removes all outputs and tells their buffers that they are done and should
	 * decide for themselves
	 * 
	 * @see BuffBytesOneReaderOneWriter.die
	 */
	public void removeAllOutputsBuffersDie() throws InterruptedException {
		removeAllOutputsAndBuffers(false);
	}

	/**
	 * Removes an outputable and tells it's buffers that they are all done be
	 * cleaned up
	 * 
	 * @param removingOut
	 * @throws InterruptedException
	 * @see BuffBytesOneReaderOneWriter.shutdown
	 */
	public boolean removeOutput(final Outputable removingOut) throws InterruptedException {
		return (removeOutputAndItsBuffers(removingOut, true));
	}

	/**
	 * Removes an outputable and tells it's buffers that they are already done
	 * and should take the appropriate action
	 * 
	 * @throws InterruptedException
	 */
	public boolean removeOutputBuffersDie(final Outputable removingOut) throws InterruptedException {
		return (removeOutputAndItsBuffers(removingOut, false));
	}

	/**
	 * Removes all outputs in an appropriate way .
	 * 
	 * @param doClean
	 *            - if true then the buffers are called with shutdown() if
	 *            false then they are called by die()
	 * @throws InterruptedException
	 */
	private synchronized void removeAllOutputsAndBuffers(boolean doClean) throws InterruptedException {
		if (this.isSingleOut) {
			if (this.singleOutput != null) {
				removeOutputAndItsBuffers(this.singleOutput.output, doClean);
			}
		} else {
			// Clone so removes don't casue grief
			HashMap<Integer, MultiBBSOutput> copiedOutputList = new HashMap<Integer, MultiBBSOutput>(this.outputList);
			for (Iterator<Integer> i = copiedOutputList.keySet().iterator(); i.hasNext();) {
				MultiBBSOutput mbo = this.outputList.get(i.next());
				removeOutputAndItsBuffers(mbo.output, doClean);
			}
		}

	}

	/**
	 * Removes an all of it's buffers in an appropriate way .
	 * 
	 * @param doClean
	 *            - if true then the buffers are called with shutdown() if
	 *            false then they are called by die() TODO I am a little worried
	 *            about this synchronized being evil because of the
	 *            InterruptedException
	 * @throws InterruptedException
	 */
	private synchronized boolean removeOutputAndItsBuffers(final Outputable removingOut, final boolean doClean) throws InterruptedException {
		MultiBBSOutput mbo;
		// In single mode the single output is removed whatever removingOut is passed.
		if (this.isSingleOut) {
			mbo = this.singleOutput;
			this.singleOutput = null;

		} else {
			mbo = getBBSOutput(removingOut);
			if (mbo != null)
				this.outputList.remove(mbo.groupID);
		}
		if (mbo != null) {
			final CopyOnWriteArrayList<BuffBytesOneReaderOneWriter> bbl = mbo.bufferList;
			Iterator<BuffBytesOneReaderOneWriter> i = bbl.iterator();
			for (; i.hasNext();) {
				BuffBytesOneReaderOneWriter bbrw = i.next();

				// shutdown is used for clean removal and die otherwise, for every buffer of the
				// output, before the output is closed.
				if (doClean)
					bbrw.shutdown();
				else
					bbrw.die();
			}
			mbo.execOutput.timeredExecutor.shutdown();
			mbo.execOutput.executor.shutdown();
			mbo.output.close();
			return (true);
		}
		return (false);
	}

	/**
	 * Tries to put all outputs into a stopped state so if they are restareted
	 * they can immediatly start again . e.g.(socket) close()
	 * 
	 * @throws InterruptedException
	 */
	public synchronized void stopOutputs() throws InterruptedException {

		if (this.isSingleOut) {
			MultiBBSOutput mbo = this.singleOutput;
			if (mbo != null)
				mbo.output.disableOutput();
		} else {
			Iterator<MultiBBSOutput> i = outputIterator();
			for (; i.hasNext();) {
				MultiBBSOutput mbo = i.next();
				if (mbo != null)
					mbo.output.disableOutput();
			}
		}
	}

	/**
	 * Tries to put all outputs into a restarted state so they can be written to
	 * again . e.g.(socket) connect()
	 * 
	 * @throws InterruptedException
	 */
	public synchronized void restartOutputs() throws InterruptedException {

		if (this.isSingleOut) {
			MultiBBSOutput mbo = this.singleOutput;
			if (mbo != null)
				mbo.restartOutput();
		} else {
			Iterator<MultiBBSOutput> i = outputIterator();
			for (; i.hasNext();) {
				MultiBBSOutput mbo = i.next();
				if (mbo != null)
					mbo.restartOutput();
			}
		}
	}

	/**
	 * Removes a buffer from its output and then shuts it down
	 * 
	 * @param bbrw
	 *            - the buffer to remove
	 * @return true if the buffer was found in its output
	 * @throws InterruptedException
	 */
	public synchronized boolean removeBuffer(BuffBytesOneReaderOneWriter bbrw) throws InterruptedException {
		boolean result = false;
		MultiBBSOutput mbo;
		if (this.isSingleOut) {
			mbo = this.singleOutput;
		} else {
			mbo = this.outputList.get(bbrw.groupID);
		}
		if (mbo != null) {
			// The buffer is shut down below even if it was not found in its output, in which case
			// false is returned.
			result = mbo.bufferList.remove(bbrw);
		}

		bbrw.shutdown();
		return (result);
	}

	/**
	 * Shutdown all outputs and buffers in them
	 * 
	 * @throws InterruptedException
	 */
	public void shutDown() throws InterruptedException {
		// Go through every output and stop it from accepting more bytes
		stopOutputs();
		removeAllOutputs();
	}

	/**
	 * Shutdown all outputs and let the buffers in them die, then remove them
	 * in the appropriate way .
	 * 
	 * @throws InterruptedException
	 */
	public void die() throws InterruptedException {
		// Go through every output and stop it from accepting more bytes
		stopOutputs();
		// Tell all output buffers to kill them selves
		removeAllOutputsBuffersDie();
	}

	public class OutputIterator implements Iterator<MultiBBSOutput> {

		private final Iterator<Integer> i = isSingleOut ? null : outputList.keySet().iterator();

		private MultiBBSOutput singleOutHolder = null;

		public boolean hasNext() {
			boolean result;
			if (isSingleOut) {
				retrieveVisibility();
				// Returns true if we haven't given in the single output and one
				// exists
				result = (this.singleOutHolder == null) && (singleOutput != null);
			} else {
				result = this.i.hasNext();
			}
			return (result);
		}

		public MultiBBSOutput next() {

			MultiBBSOutput retval = null;
			if (hasNext()) {

				if (isSingleOut) {
					retval = this.singleOutHolder = singleOutput;
				} else {
					// May return null if the output was removed after the key snapshot was taken;
					// callers check for null.
					retval = outputList.get(i.next());
				}
			} else {
				throw new NoSuchElementException();
			}
			return (retval);

		}

		public void remove() {
			throw new java.lang.UnsupportedOperationException();
		}
	}

	public Iterator<MultiBBSOutput> outputIterator() {
		return (new OutputIterator());
	}

	public class BufferIterator implements Iterator<BuffBytesOneReaderOneWriter> {

		private final Iterator<Integer> i = isSingleOut ? null : outputList.keySet().iterator();

		private Iterator<BuffBytesOneReaderOneWriter> j = null;

		private MultiBBSOutput singleOutHolder = null;

		public boolean hasNext() {
			boolean result;
			if (isSingleOut) {
				retrieveVisibility();

				// Returns true if we haven't given in the single output and one
				// exists or single out already exists and has more
				// elements in it
				result = ((this.singleOutHolder == null) && (singleOutput != null))
				        || ((singleOutHolder != null) && ((this.j == null) || (this.j.hasNext())));
			} else {
				// True while the current output's buffers remain or more outputs exist; an output
				// with an empty list can make next return null.
				result = ((this.j != null) && this.j.hasNext()) || this.i.hasNext();
			}
			return (result);
		}

		public BuffBytesOneReaderOneWriter next() {

			if (hasNext()) {
				try {
					BuffBytesOneReaderOneWriter bbrw = null;
					if (isSingleOut) {
						if (this.singleOutHolder == null) {
							this.singleOutHolder = singleOutput;
							if (this.singleOutHolder != null) {
								this.j = this.singleOutHolder.bufferList.iterator();
							}
						}
						if ((this.j != null) && this.j.hasNext()) {
							bbrw = this.j.next();
						}
					} else {
						// Moves to the next output only when the current buffer iterator is
						// exhausted.
						if (((j == null) || (!j.hasNext())) && i.hasNext()) {
							MultiBBSOutput mbo = outputList.get(this.i.next());
							this.j = mbo.bufferList.iterator();
						}
						if ((this.j != null) && this.j.hasNext()) {
							bbrw = this.j.next();
						}
					}
					// Can be null when an output holds no buffers, so callers must allow for null
					// elements.
					return (bbrw);
				} catch (Exception e) {
					Log.err(MultiBBS.this, new Object[] { "BufferIterator.next() error: ", e });
					throw new java.util.NoSuchElementException("BufferIterator error: " + e.getMessage());
				}
			} else {
				throw new NoSuchElementException();
			}

		}

		public void remove() {
			throw new java.lang.UnsupportedOperationException();
		}
	}

	public Iterator<BuffBytesOneReaderOneWriter> bufferIterator() {
		return (new BufferIterator());
	}

	/**
	 * Fires the writer for this buffer so it can go to the output and look for
	 * data if the buffer is it's own single output then that will be executed
	 * otherwise it will be found in the list .
	 */
	public void endWriteNotify(BuffBytesOneReaderOneWriter bbrw) {
		retrieveVisibility();

		// Uses singleOutput being non-null rather than isSingleOut; in multi mode it is always
		// null.
		if (this.singleOutput != null) {
			if (bbrw.groupID != this.singleOutput.groupID) {
				// A group mismatch is only logged; the single output is still asked to write.
				Log.err(this, new Exception("BBS endWriteNotify groupID does not match single output groupID"));
			}
			this.singleOutput.execOutput.writeOutput();
		} else {
			final MultiBBSOutput mbo = this.outputList.get(bbrw.groupID);
			if (mbo != null) {
				mbo.execOutput.writeOutput();
			} else {
				Log.err(this, new Exception("MultiBBS endWriteNotify failed to locate output object"));
			}
		}
	}

	/**
	 * Returns true if this can only have one output ever
	 */
	public boolean isSingleOutput() {
		return (this.isSingleOut);
	}

	/**
	 * Returns true if this has at least one output
	 */
	public boolean hasOutputs() {
		boolean retval;
		if (this.isSingleOut) {
			retrieveVisibility();
			retval = this.singleOutput != null;
		} else {
			retval = !this.outputList.isEmpty();
		}
		return (retval);
	}

	/**
	 * Returns the MultiBBSOutput that contains the specified output object if
	 * any Returns null if the output isn't included in this
	 * 
	 * @param out
	 * @return
	 */
	private MultiBBSOutput getBBSOutput(final Outputable out) {
		MultiBBSOutput mbo = null;
		if (!this.isSingleOut) {
			/*
			 * TODO: we might need to basically synch around the addOutput and
			 * removeOutputxxx functions
			 */
			Iterator<Integer> i = this.outputList.keySet().iterator();
			while (i.hasNext()) {
				MultiBBSOutput candidate = this.outputList.get(i.next());
				// Outputs are matched by identity, not equals.
				if ((candidate != null) && (candidate.output == out)) {
					mbo = candidate;
					break;
				}
			}
		} else {
			retrieveVisibility();
			mbo = this.singleOutput;
			// If the single output is defined and the one being handed in
			// isn't it then throw a problem message
			if ((mbo != null) && (mbo.output != out)) {
				Log.err(this, new Exception("Single Output is defined and exists, but getBBSOutput() request is for a different output."));
				mbo = null;
			}
		}
		return (mbo);
	}

	public String toString() {
		StringBuilder retval = new StringBuilder();
		if (this.isSingleOut) {
			retval.append("Single Output");
		} else {
			retval.append("Output Count = ");
			retval.append(this.outputList.size());
		}
		retval.append('\n');
		final Iterator<MultiBBSOutput> i = outputIterator();
		while (i.hasNext()) {
			MultiBBSOutput mbo = i.next();
			if (mbo != null) {
				retval.append(mbo.toString());
				retval.append(" -> buffer count = ");
				retval.append(mbo.bufferList.size());
				retval.append('\n');
			}
		}
		return (retval.toString());
	}

	public String toStringDetail() {
		StringBuilder retval = new StringBuilder();
		if (this.isSingleOut) {
			retval.append("Single Output");
		} else {
			retval.append("Output Count = ");
			retval.append(this.outputList.size());
		}
		retval.append('\n');
		final Iterator<MultiBBSOutput> i = outputIterator();
		while (i.hasNext()) {
			MultiBBSOutput mbo = i.next();
			if (mbo != null) {
				retval.append('\n');
				retval.append(mbo.toString());
				retval.append(" -> buffer count = ");
				retval.append(mbo.bufferList.size());
				retval.append('\n');
				Iterator<BuffBytesOneReaderOneWriter> j = mbo.bufferList.iterator();
				for (; j.hasNext();) {
					BuffBytesOneReaderOneWriter bbs = j.next();
					if (bbs != null) {
						retval.append(">>>");
						retval.append(bbs.toString());
						retval.append('\n');
					}
				}
			}
		}

		return (retval.toString());
	}

	/** Volatile read/write used to publish singleOutput across threads */
	private volatile int threadStateVariableVisibility;

	private void sendVisibility() {
		this.threadStateVariableVisibility = 1;
	}

	private void retrieveVisibility() {
		// The read itself is the purpose; the value is not used.
		int x = this.threadStateVariableVisibility;
	}
}
