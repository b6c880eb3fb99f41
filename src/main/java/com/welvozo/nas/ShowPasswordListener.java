/*
 * Switches the login dialog's password field between masked and visible text as the show-password
 * box changes.
 */
package com.welvozo.nas;

import android.text.InputType;
import android.widget.CompoundButton;

class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final LoginDialogFragment dialog;

    ShowPasswordListener(LoginDialogFragment d) {
        dialog = d;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            // The password and visible-password variation bits OR to the visible-password value,
            // so typed text is shown; unchecked restores plain masking.
            dialog.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            dialog.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
