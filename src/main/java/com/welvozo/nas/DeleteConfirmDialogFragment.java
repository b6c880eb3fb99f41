/*
 * Builds the confirmation dialog shown before a remembered NAS device is removed. The constructor
 * captures the host activity and the device. onCreateDialog then picks one of two button sets,
 * depending on whether that device is the NAS currently held by AppSession. Each button gets a
 * listener that is handed this fragment.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.welvozo.util.AppSession;
import com.welvozo.util.NasDevice;
import com.zyxel.zCloud.R;

@SuppressLint("ValidFragment")
public class DeleteConfirmDialogFragment extends DialogFragment {
	final RememberedNasActivity host;
	Activity owner;
	NasDevice device;

	public DeleteConfirmDialogFragment(RememberedNasActivity cmp,
			NasDevice item, Activity activity) {
		host = cmp;
		device = item;
		owner = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		super.onCreate(savedInstanceState);
		// Only the constructor sets host, device and owner, so keeping the instance across
		// configuration changes is what keeps those fields filled.
		setRetainInstance(true);		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The session check comes first, so device IDs are compared only when a current NAS
		// exists; device itself must be non-null. Matching IDs select the logout notice, whose OK
		// button goes to the logout listener.
		if (AppSession.getCurrentNas() != null && device.getDeviceId().equals(AppSession.getCurrentNas().getDeviceId())) {
			builder.setTitle(device.getName())
					.setMessage(R.string.delete_logout_notify)
					.setPositiveButton(R.string.ok,
							new RememberedNasLogoutListener(this))
					.setNegativeButton(R.string.cancel,
							new DeleteCancelListener(this));
		} else {
			// Any other device, including every device when no NAS is current, gets the plain
			// remove prompt.
			builder.setTitle(device.getName())
					.setMessage(R.string.delete_notify)
					.setPositiveButton(R.string.remove,
							new RememberedNasDeleteListener(this))
					.setNegativeButton(R.string.cancel,
							new CancelDialogListener3(this));
		}
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
