/* Stand-in for the missing WhisperLink core class DescriptionFilter: picks a service by sid on a device. */
package com.amazon.whisperlink.service;

public class DescriptionFilter {
	public String sid;
	public Device device;

	public DescriptionFilter(String sid, Device device) {
		this.sid = sid;
		this.device = device;
	}
}
