/*
 * Click handler that opens MusicPlayActivity, started from the clicked view's own Context.
 */
package com.welvozo.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvozo.nas.MusicPlayActivity;

final class OpenPlayerClickListener implements View.OnClickListener {
	@Override
	public void onClick(final View v) {
		Context ctx = v.getContext();
		ctx.startActivity(new Intent(ctx, MusicPlayActivity.class));
	}
}
