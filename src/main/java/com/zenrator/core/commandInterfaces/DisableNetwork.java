package com.zenrator.core.commandInterfaces;

public interface DisableNetwork {

	// TODO add in knowledge of the different connection types and make an
	// argument for them (lan, wan, VPN)

	public boolean disableNetwork();
}
