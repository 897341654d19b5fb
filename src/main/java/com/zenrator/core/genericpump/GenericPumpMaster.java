package com.zenrator.core.genericpump;

import com.zenrator.core.datacenter.DataListener;

import java.util.HashMap;

/**
 * <li>Title: GenericPumpMaster</li>
 * <li>Description: This interface allows the registration of GenericPumps with a CircuitMaster to allow
 * for the status of queues to be painted </li>
 */
public interface GenericPumpMaster
{
	/**
	 * Register a GenericPump as a Listener to another Data Source
	 * @param circuitName - The Name by which the Pump should be painted on the status display.
	 * @param queueSize - The maximum size in memory for the Pump
	 * @param dl - The Local Listener for the pump for data to go into the pump.
	 * @param iv - Initialization data for the listener.
	 * @param configdir - The directory for any config data including the "Q" queue directory
	 * @param purge - if true, erase any present queue at config
	 */
	public void registerListener(String circuitName, int queueSize, DataListener dl, byte[] iv, String configdir, boolean purge);

	/**
	 * Paints a hashmap of status to show the sizes of the various queues in the circuit.
	 */
		
	public HashMap getPumpStatus();

}
