package com.welvozo.nas;

import android.widget.CompoundButton;

import com.welvozo.util.UrlUtils;

class HttpsCheckListener2 implements CompoundButton.OnCheckedChangeListener {
	final LoginDialogFragment2 dialog;
	
	HttpsCheckListener2(LoginDialogFragment2 newDialog) {
		dialog = newDialog;
	}
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
     	   dialog.addressField.setText("https://"+UrlUtils.stripScheme(dialog.addressField.getText().toString()));
        } else {
    	   dialog.addressField.setText("http://"+UrlUtils.stripScheme(dialog.addressField.getText().toString()));
        }
    }

}
