package com.zenrator.core.communications.common.comminfo;

/**
 * Receives parent and child connect and disconnect events. Register with a numeric child uid,
 * MANAGER, ALL_AGENTS or ALL.
 */
public interface ConnectionListener
{
	/**
	 *	Used to fulfill listener requests for all agents listeners of this module.
	 */
	public static final String ALL_AGENTS = "agent";
	/**
	 * Used to fulfill listener requests for managers listeners of this module.
	 */
	public static final String MANAGER = "manager";

	/**
	 * ALL is null, so registering with a null uid receives every event. Registries compare these
	 * constants by reference.
	 */
	public static final String ALL = null;
	/**
	 * Called when the parent of this module connects.
	 */
	void parentConnected();

	/**
	 * Called when the parent of this module disconnects.
	 */
	void parentDisconnected();

	/**
	 * Called when a child of this module connects
	 * @param uid
	 */
	void childConnected(int uid);

	/**
	 * Called when a child of this module disconnects
	 * @param uid
	 */
	void childDisconnected(int uid);
}
