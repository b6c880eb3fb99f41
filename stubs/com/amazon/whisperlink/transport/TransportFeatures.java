/* Stand-in for the missing WhisperLink core class TransportFeatures: what a channel offers; channels are ordered by priority. */
package com.amazon.whisperlink.transport;

public class TransportFeatures {
	private int priority;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int compareTo(TransportFeatures other) {
		return Integer.compare(priority, other.priority);
	}
}
