/*
 * Keeps the login dialog's address scheme in step with the HTTPS checkbox.
 */
package com.welvozo.nas;

import android.widget.CompoundButton;

import com.welvozo.util.UrlUtils;

class HttpsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LoginDialogFragment dialog;

    HttpsCheckListener(LoginDialogFragment d) {
        dialog = d;
    }
    
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The text is passed through UrlUtils.stripScheme and then prefixed, so after each toggle
        // the field starts with the scheme that matches the checkbox.
        if (isChecked) {
            dialog.addressEdit.setText("https://" + UrlUtils.stripScheme(dialog.addressEdit.getText().toString()));
        } else {
                    dialog.addressEdit.setText("http://" + UrlUtils.stripScheme(dialog.addressEdit.getText().toString()));
                }
    }
}
