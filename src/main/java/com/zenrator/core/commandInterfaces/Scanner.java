package com.zenrator.core.commandInterfaces;

public interface Scanner {

	// TODO add in knowledge of the different ports that can be scanned (udp
	// tcp/ip, IP addresses, loopback etc) should be seen as arguments to have
	// different behaviors

	// TODO add in the additional validation of mac machines etc as arguments
	// and options to the user for which types of operating systems to scan for

	// specifics need to be implemented in the policy or configuration file
	public void runScan();

}
