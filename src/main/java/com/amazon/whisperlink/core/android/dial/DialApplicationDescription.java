package com.amazon.whisperlink.core.android.dial;

import android.content.Intent;

import com.amazon.whisperlink.core.android.feature.DialServer;
import com.amazon.whisperlink.platform.AbstractDialApplicationDescription;
import com.amazon.whisperlink.platform.DialApplicationDescriptionParameters;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

/**
 * DIAL application description for Android.
 * <p>
 * Launches the target package, either with its default launch intent or with a
 * custom action, and optionally broadcasts a history intent configured by the
 * {@link DialServer} feature.
 */

public class DialApplicationDescription extends AbstractDialApplicationDescription {
    
    public DialApplicationDescription(DialApplicationDescriptionParameters parameters) {
        super(parameters);
    }

    /**
     * Launches the application without params, so neither intent gets the DIAL_PARAM extra.
     */
    public void startService() {
        startService(null);
    }

    /**
     * Starts the service. This involves launching the app and, if configured,
     * sending the history broadcast.
     * 
     * @param params
     *            Optional parameter to be launched with the service
     */
    @Override
    public void startService(String params) {
        Intent activityIntent;
        Intent historicalIntent = null;
        // The history intent's action and category come from the DialServer feature. An empty
        // action means no history broadcast is built at all.
        DialServer server = (DialServer) PlatformManager.getPlatformManager().getFeature(DialServer.class);
        String dialServerAction = server.getDialServerDetailsAction();
        String dialServerCategory = server.getDialServerDetailsCategory();

        // Use the package's default launch intent unless a custom action is set
        if (action == null) {
            Log.info("DialApplicationDescription", "Launching " + targetPackage + " with default launch " + "intent");

            activityIntent = baseContext.getPackageManager().getLaunchIntentForPackage(targetPackage);
            if (activityIntent == null) {
                Log.info("DialApplicationDescription", "No launch intent found for " + targetPackage);
                return;
            }
        } else {
            // Invoke app with custom action.

            Log.info("DialApplicationDescription", "Launching " + targetPackage + " with custom action launch " + action);
            activityIntent = new Intent(action);
            // Android requires NEW_TASK when startActivity is called from a context that is not an
            // Activity.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Explicit direction - no chooser
            activityIntent.setPackage(targetPackage);
        }

        // Add params if specified
        if (!StringUtil.isEmpty(params)) {
            // This key is shared with the history intent, so both intents carry the params under
            // the same extra name.
            activityIntent.putExtra("com.amazon.extra.DIAL_PARAM", params);
        }

        if (!StringUtil.isEmpty(dialServerAction)) {
            Log.info("DialApplicationDescription", "Building history intent " + dialServerAction);
            historicalIntent = new Intent(dialServerAction);
            if (!StringUtil.isEmpty(dialServerCategory)) {
                historicalIntent.addCategory(dialServerCategory);
            }
            historicalIntent.putExtra("com.amazon.extra.DIAL_PACKAGE", targetPackage);
            // The launch intent skips empty params, but this check only tests for null, so an
            // empty string is still forwarded here.
            if (params != null)
                historicalIntent.putExtra("com.amazon.extra.DIAL_PARAM", params);
        }
    
        // Launch the application, then broadcast historical message
    
        baseContext.startActivity(activityIntent);
    
        // Send the history intent after the application is launched.
    
        if (historicalIntent != null) {
            // This runs only after startActivity has returned without throwing, so a failed launch
            // never produces a history broadcast.
            Log.debug("DialApplicationDescription","Broadcasting history intent " + dialServerAction + " " + dialServerCategory);
            baseContext.sendBroadcast(historicalIntent);
        }
    }
}
