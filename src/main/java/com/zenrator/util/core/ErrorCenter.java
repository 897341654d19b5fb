/*
 * Keeps the last error object posted by each thread, keyed on the Thread in a synchronized
 * weak-keyed map so that entries for threads no longer referenced can be dropped; reading a
 * thread's error also clears it.
 */
package com.zenrator.util.core;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ErrorCenter
{
        

	private static ErrorCenter _inst = null;

	private Map _errors;

	private ErrorCenter()
            {
		_errors = Collections.synchronizedMap(new WeakHashMap());
            }

        public static synchronized ErrorCenter getInstance()
            {
		if (_inst == null)
                    {
                    _inst = new ErrorCenter();
                    }

		return _inst;
            }

	public  void postError(final Object o)
            {
		// A second post from the same thread replaces the first.
		_errors.put(Thread.currentThread(), o);
            }

	public String getLastErrorString()
            {
		Object o = getLastError();

		return (o == null) ? null : o.toString();
            }

	public Object getLastError()
            {
		Object o = _errors.get(Thread.currentThread());

		// Removing right after the read makes each posted error readable only once.
		_errors.remove(Thread.currentThread());

		return o;
            }
}
