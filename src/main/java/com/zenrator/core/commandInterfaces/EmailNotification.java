package com.zenrator.core.commandInterfaces;

public interface EmailNotification {

	// TODO add a test so that we can validate the parameters before sending/and
	// check on ranges

	public void sendEmailNotification(String toAddr, String ccAddr,
			String subject, String body, String from);

	public void setHost(String host);
}
