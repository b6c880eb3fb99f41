package com.amazon.whisperlink.service;

/**
 * The AuthService calls, as its Client and Processor use them.
 */
public interface AuthService$Iface {
	AuthResult authorize(Device from, Description to);
}
