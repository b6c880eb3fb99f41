/*
 * Handles the renderer dialog's cancel button. It closes the dialog, drops any connection still in
 * progress, and switches the dialog's views back to showing the list.
 */
package com.welvozo.util;

import android.content.DialogInterface;
import android.view.View;

import com.welvozo.nas.MainActivity;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final RendererDialog dialog;

	CancelClickListener(RendererDialog dialog)
    {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
		
		// A visible progress bar means a connection attempt is running. Only in that case is the
		// current controller disconnected and playback marked as stopped.
		if(RendererManager.getInstance().getCurrentController() != null && this.dialog.progressBar.getVisibility() == View.VISIBLE)
		{
		    RendererManager.getInstance().getCurrentController().disconnect();
			this.dialog.remoteService.setPlaying(false);
			MainActivity.instance.updateRemoteState();
		}
		
		this.dialog.progressBar.setVisibility(View.INVISIBLE);
		this.dialog.listView.setVisibility(View.VISIBLE);
		this.dialog.connecting = false;
	}
}
