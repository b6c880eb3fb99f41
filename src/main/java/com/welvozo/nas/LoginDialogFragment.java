/*
 * Builds the login dialog for a chosen device from the login_dialog layout, filling in the address
 * from the ip argument. It wires the HTTPS, show-password, login and cancel controls to their
 * listeners. The created AlertDialog is also stored on the activity, so the cancel listener can
 * dismiss it. The fragment's arguments must supply both the ip and title strings.
 */
package com.welvozo.nas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zyxel.zCloud.R;

public class LoginDialogFragment extends DialogFragment {
	FindNASActivity activity;
	LayoutInflater inflater;
	View dialogView;
	EditText addressEdit;
    EditText usernameEdit;
    EditText passwordEdit;
    CheckBox httpsCheck;
    CheckBox showPasswordCheck;

	/**
	 * The activity passed here is replaced by getActivity() once the dialog is created.
	 */
	public LoginDialogFragment(FindNASActivity findNasActivity) {
		activity = findNasActivity;

		inflater = activity.getLayoutInflater();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedState) {
		super.onCreate(savedState);
		// Retaining the instance keeps this fragment and its fields across configuration changes.
		setRetainInstance(true);
		activity = (FindNASActivity) getActivity();
		inflater = activity.getLayoutInflater();

		dialogView = inflater.inflate(R.layout.login_dialog, null);
        addressEdit = (EditText) dialogView.findViewById(R.id.address);
        usernameEdit = (EditText) dialogView.findViewById(R.id.username);
        passwordEdit = (EditText) dialogView.findViewById(R.id.password);
        httpsCheck = (CheckBox) dialogView.findViewById(R.id.https);
        showPasswordCheck = (CheckBox) dialogView.findViewById(R.id.showpassword);

	    // getArguments must not be null and ip must be non-null, since setupForm calls equals and
	    // startsWith on it.
	    Bundle args = getArguments();
	    
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
	    final View dialogView = setupForm(args.getString("ip"));
	    dialogBuilder.setTitle(args.getString("title")).setView(dialogView);

        dialogView.findViewById(R.id.login_btn).setOnClickListener(new LoginClickListener(this, dialogView));
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new LoginCancelListener(this));
        
        activity.alertDialog = dialogBuilder.create();
	    return activity.alertDialog;
	}

	private View setupForm(final String ip) {
        // A non-empty ip is shown locked, so only the credentials can be edited; an empty ip
        // leaves the address editable.
        if (!ip.equals("")) {
            addressEdit.setEnabled(false);
            addressEdit.setFocusable(false);
            addressEdit.setText(ip);
            usernameEdit.setSelection(0);
        }

        if (ip.startsWith("https://")) httpsCheck.setChecked(true);

        httpsCheck.setOnCheckedChangeListener(new HttpsCheckListener(this));
        showPasswordCheck.setOnCheckedChangeListener(new ShowPasswordListener(this));
        
        return dialogView;
	}
}
