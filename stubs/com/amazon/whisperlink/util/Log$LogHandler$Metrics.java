/* Stand-in for the missing WhisperLink core enum Log$LogHandler$Metrics: the kinds of metric Log.metric records. */
package com.amazon.whisperlink.util;

public enum Log$LogHandler$Metrics {
	COUNTER
}
