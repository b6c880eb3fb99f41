/* Stand-in for the missing WhisperLink core class DefaultSystemService: a service the platform hosts (its description and its Thrift processor). */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Description;

import org.apache.a.j;

public abstract class DefaultSystemService {
	public abstract j createProcessor();

	public abstract Object getProcessorImpl();

	public abstract Description getSystemServiceDescription();
}
