package com.zenrator.core.commandInterfaces;

import com.zenrator.util.udl.Udl;

public interface ReceiveUdlEvent {

	// this interface expects a udl callback to be set up. When you see this
	// implemented, there is a udl callback to a RCEvents.xml in the backing
	// store of the classes directory

	public void receiveUdlEvent(Udl event);
}
