// Stand-in for Connect SDK (not served by any registry): the response callback of every command.
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ResponseListener<T>
{
	void onSuccess(T object);

	void onError(ServiceCommandError error);
}
