/*
 * Reloads the upload settings screen when a login or account-added broadcast arrives, then removes
 * the sticky broadcast so it is not delivered again.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.AppSession;

// 建立broadcast子類別，以便接收登入設定
class LoginStateReceiver extends BroadcastReceiver {

    final InstantUploadSettingsFragment fragment;

    LoginStateReceiver(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }
		
    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        //是否登入
        if(action.equals("com.welvozo.nas.mainactivity.loging")){
            // After a login, settings are cleared and reloaded for the current user and the views
            // redrawn. Any exception, such as a firmware code that is not a number, is printed and
            // skips the remaining steps.
            try {
                fragment.resetSettings();
                fragment.loadSettings(AppSession.getInstance().getUserId());

                fragment.updateViews();
                fragment.firmwareVersion = Integer.parseInt(GlobalStateApplication.getFirmwareVersionCode());
            }catch (Exception e){
                System.out.println("SettingsFragment error:"+e.toString());
            }
        }else if(action.equals("com.welvozo.nas.mainactivity.added")){
            // An added account reloads the settings without resetting them or redrawing the views.
            fragment.loadSettings(AppSession.getInstance().getUserId());
        }
		
		context.removeStickyBroadcast(intent);
    }
}
