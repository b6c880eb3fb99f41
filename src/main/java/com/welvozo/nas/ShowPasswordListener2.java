/*
 * Switches the login dialog's password field between visible and masked text as the show-password
 * checkbox is toggled.
 */
package com.welvozo.nas;

import android.text.InputType;
import android.widget.CompoundButton;

class ShowPasswordListener2 implements CompoundButton.OnCheckedChangeListener {
	final LoginDialogFragment2 dialog;
	
	ShowPasswordListener2(LoginDialogFragment2 newDialog) {
		dialog = newDialog;
	}
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if(isChecked){
     	   // Both branches keep TYPE_CLASS_TEXT and change only the variation, so the field stays
     	   // a text field.
     	   dialog.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
     	   dialog.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

}
