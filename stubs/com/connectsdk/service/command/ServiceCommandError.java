// Stand-in for Connect SDK (not served by any registry): the error a renderer answers a command with.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception
{
	private final int code;

	public ServiceCommandError(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return "ServiceCommandError " + code + ": " + getMessage();
	}
}
