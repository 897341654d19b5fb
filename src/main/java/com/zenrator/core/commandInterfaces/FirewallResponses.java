/*
 * Declares blocking and unblocking calls for IP addresses, IP ranges and incoming and outgoing
 * ports. Each call takes an Integer protocol code from the constants below.
 */
package com.zenrator.core.commandInterfaces;

import com.zenrator.util.IpAddressByteArray;

public interface FirewallResponses {
	/**
	 * Interface fields are implicitly static and final. TCP is 1, UDP is 2 and ICMP is 3, passed
	 * as the protocol argument.
	 */
	public static Integer TCP = new Integer(1);
	public static Integer UDP = new Integer(2);
	public static Integer ICMP = new Integer(3);

	// TODO all of these
	public void blockIp(IpAddressByteArray[] ip, Integer protocol);

	public void unblockIp(IpAddressByteArray[] ip, Integer protocol);

	/**
	 * Each range is given by its two endpoints; the unblock variants mirror the block variants
	 * argument for argument.
	 */
	public void blockIpRange(IpAddressByteArray startip, IpAddressByteArray endip,
			Integer protocol);

	public void unblockIpRange(IpAddressByteArray startip, IpAddressByteArray endip,
			Integer protocol);

	public void blockIncomingPort(Integer[] port, Integer protocol);

	public void unblockIncomingPort(Integer[] port, Integer protocol);

	public void blockIncomingPortRange(Integer startPort, Integer endPort,
			Integer protocol);

	public void unblockIncomingPortRange(Integer startPort, Integer endPort,
			Integer protocol);

	public void blockOutgoingPort(Integer[] port, Integer protocol);

	public void unblockOutgoingPort(Integer[] port, Integer protocol);

	public void blockOutgoingPortRange(Integer startport, Integer endport,
			Integer protocol);

	public void unblockOutgoingPortRange(Integer startport, Integer endport,
			Integer protocol);
}
