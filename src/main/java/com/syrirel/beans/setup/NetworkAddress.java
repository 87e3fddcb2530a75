/*
 * Bundles three long network values and an automatic-address flag, all starting at 0 or false. The
 * fields are public, so callers can change them directly and bypass the setters, which add no
 * checks anyway.
 */
package com.syrirel.beans.setup;

public class NetworkAddress
{

	// Network Parameters
	public long ipAddress = 0;
	public long gateway = 0;
	public long netmask = 0;
	public boolean autoIp = false;

	public long getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(long ipAddress) {
		this.ipAddress = ipAddress;
	}

	public long getGateway() {
		return gateway;
	}

	public void setGateway(long gateway) {
		this.gateway = gateway;
	}

	public long getNetmask() {
		return netmask;
	}

	public void setNetmask(long netmask) {
		this.netmask = netmask;
	}

	public boolean isAutoIp() {
		return autoIp;
	}

	public void setAutoIp(boolean autoIp) {
		this.autoIp = autoIp;
	}

	
}
