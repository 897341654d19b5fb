package com.zenrator.core.commandInterfaces;

/**
 * this should be configured using a specifically named .config file and should
 * take the general expansion structure as such for example:
 * this._fileBase/foo/bar/config/IntegrityCheck/SpecificCaseName/SpecificCaseName.config
 * 
 * where _fileBase is defined by a property
 * foo is { puma, athena } only puma and athena allowed
 * bar is {integrity, common}
 * SpecificCaseName is the actual task being done, it can either-or be a white space string
 * or not. "IP Protocol Integrity" is a valid name, so is "IpProtocolIntegrity".
 * there is no standard for this
 * ResourceClaims.config is always the filename and must always be a result of the .config base
 * class to the name above broke upwards
 * 
 * There is a strict standard on the white space name, for typical class names
 * remove the white space between words and each initial letter of every word should be
 * capitalized. for instance Ip Protocol Integrity becomes
 * IpProtocolIntegrity.config for a file with the ResourceClaims.config nested in it
 * 
 */
public interface IntegrityCheck {

	/**
	 * Runs an Integrity check on the filesystem. The implementor has the sole
	 * responsibility of reseting the master table on each run. This is large
	 * enough to have a set of config files to set up the process. This is based
	 * on the filesystem to be true when the calls are made.
	 * 
	 */
	public void integrityCheck();
}
