package com.zenrator.core.commandInterfaces;

import com.zenrator.util.udl.Udl;

/**
 * This interface is used to query an event log on the machine this is installed
 * on along with setting up UDL updates to listen for log changes to it. This is
 * an expensive call especially if using large log files for log files. This
 * means to be careful of the size of the files.
 */
public interface EventLogQuery {

	/**
	 * @param backingDatastoreName
	 *            is the name of the backing store to read in. This is expected
	 *            to be a filepath and not *.ldc type
	 * @param udlQuery
	 *            is the basic filter on what data you want
	 * @param priorResultsUdlId
	 *            is the unique id from a prior run, if you are specifying
	 *            multiple queries against the same data set and the resultSet of
	 *            one query should operate on the results of the previous query.
	 *            If you do not have a prior query and this set to zero, the
	 *            entire backingDatabase will be operated on. If you are
	 *            executing multiple queries and the priorResultsUdlId is 0,
	 *            then the backingDatabase will be loaded and parsed multiple
	 *            times for each request
	 * @return a Udl that has one Udl container named "resultSet" with 0 or more
	 *         results recorded in it. If priorResultsUdlId is specified, the
	 *         result may be null if no information from the query matches the
	 *         backing database or there is nothing in the priorResult. The
	 *         returned udl will indicate that a query result or resultSet label
	 *         will be determined by the incoming query
	 */
	public Udl getQuery(String backingDatastoreName, String udlQuery,
			int priorResultsUdlId);

	/**
	 * Sets up a UDL callback to your class UDL callback. The UDL to will refer to
	 * a file that is (to take the place of backingDatastoreName in getQuery) and
	 * will send it a UDL object (to take the place of the returned class from
	 * getQuery).
	 * 
	 * 
	 * @param backingDatastoreName
	 *            is the name of the backing store to read in. This is expected
	 *            to be an xml file
	 * @param udlQuery
	 *            is the basic filter on what data you want
	 * @param callingUdlId
	 *            is the UDL id that is watching this class and is expecting
	 *            messages
	 */
	public boolean setUdlCallback(String backingDatastoreName,
			String udlQuery, int callingUdlId, String udlQueryId);

	/**
	 * This call will receive a file name to re-read into memory. This might be
	 * used to make sure that a event log will get loaded immediately when it is
	 * created
	 */
	public void rereadLogfile(String filename);
}
