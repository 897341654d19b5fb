package com.zenrator.core.commandInterfaces;

public interface DisableLogin {

	// TODO add in support for enabling/disabling the guest account

	public boolean disableLogin(String userName);
}
