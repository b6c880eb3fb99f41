/*
 * Dialog click handler whose onClick body is empty, so it takes no action.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
