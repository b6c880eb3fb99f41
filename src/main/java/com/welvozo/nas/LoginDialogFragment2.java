/*
 * Builds the login dialog from a layout. onCreateDialog inflates the form, binds its fields, fills
 * it from the "ip" and "title" arguments, and wires the login, cancel, HTTPS and show-password
 * listeners, which reach the fields through this fragment's package-visible members. The created
 * dialog is stored on the host activity, where the button listeners dismiss it.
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

public class LoginDialogFragment2 extends DialogFragment {
	final MainActivity activity;
	LayoutInflater inflater;
	View rootView;
	EditText addressField;
	EditText usernameField;
	EditText passwordField;
	CheckBox httpsCheckBox;
	CheckBox showPasswordCheckBox;

	public LoginDialogFragment2(MainActivity mainActivity)
	{
		activity = mainActivity;
		// The activity's inflater is captured here and used later by onCreateDialog.
		inflater = activity.getLayoutInflater();
	}
	
	/**
	 * Requires the fields to be bound first. A non-empty address is shown and locked against
	 * editing. The HTTPS box is checked before its listener is attached, so this initial check
	 * does not rewrite the address.
	 */
	private View bindLoginForm(String address) 
	{	
		if(!address.equals(""))
		{
			addressField.setEnabled(false);
			addressField.setFocusable(false);
			addressField.setText(address);
			usernameField.setSelection(0);
		}
		
		if(address.startsWith("https://"))
		{
			httpsCheckBox.setChecked(true);
		}
		
		httpsCheckBox.setOnCheckedChangeListener(new HttpsCheckListener2(this));
		showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordListener2(this));
        
        return rootView;
    }

     // create an AlertDialog and return it
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Use the Builder class for convenient dialog construction
        rootView = inflater.inflate(R.layout.login_dialog, null);
        addressField = (EditText)rootView.findViewById(R.id.address);
        usernameField = (EditText)rootView.findViewById(R.id.username);
        passwordField = (EditText)rootView.findViewById(R.id.password);
        httpsCheckBox = (CheckBox)rootView.findViewById(R.id.https);
        showPasswordCheckBox = (CheckBox)rootView.findViewById(R.id.showpassword);
        // The "ip" argument must be present, because bindLoginForm calls equals on it.
        final Bundle args = getArguments();
   	 	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
   	 	View view = bindLoginForm(args.getString("ip"));
        builder.setTitle(args.getString("title"))
        	   .setView(view);

     // Add action buttons
        rootView.findViewById(R.id.login_btn).setOnClickListener(new LoginButtonListener(this,view));
        // Both button listeners act through this fragment; the login listener also gets the
        // inflated form so it can read the entered values.
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(new CancelButtonListener(this));
        // Create the AlertDialog object and return it
        activity.loginDialog = builder.create();
		// The activity keeps this dialog so the button listeners can dismiss it.
		return activity.loginDialog;
    }
}
