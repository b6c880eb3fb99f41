/*
 * Reacts to connection events of a remote playback device on behalf of one BroadcastActions
 * player. On disconnect, it drops the player's launch session and controls and removes that
 * device's controllers from RendererManager. It then sends either a manual or an unexpected
 * disconnect broadcast and unregisters the player's listener. On a failed connection, it
 * disconnects and unregisters. Device readiness and pairing requests are only logged.
 */
package com.welvozo.util;

import android.os.PowerManager;
import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.welvozo.nas.GlobalStateApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class RemotePlayerListener implements ConnectableDeviceListener {

        final BroadcastActions player;

        RemotePlayerListener(BroadcastActions broadcastActions) {

            this.player = broadcastActions;

        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {

            System.out.println("onDeviceReady");


        }




        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {

            // The session is closed with a null listener, then cleared so later commands cannot
            // reuse it.
            if(player.getLaunchSession() != null) {

                player.getLaunchSession().close(null);

            }

            player.setLaunchSession(null);


            player.setVolumeControl(null);
            player.setMediaControl(null);
            player.setMediaPlayer(null);

            player.setPlaybackState(player.getPlaybackState());

            // The controllers are copied before the manager is cleared. Every one whose id differs
            // from the disconnected device is then added back.
            List<BroadcastActions> controllers = new ArrayList<BroadcastActions>(RendererManager.getInstance().getControllers());
            Iterator<BroadcastActions> itr = controllers.iterator();

            RendererManager.getInstance().clearControllers();

            if( controllers.size()>0) {


                while (itr.hasNext()) {
                    BroadcastActions controller = itr.next();
                    if(!controller.getId().equals(device.getId()))
                         RendererManager.getInstance().addController(controller);

                }
            }

            for (BroadcastActions e:(List<BroadcastActions>) RendererManager.getInstance().getControllers()){

                System.out.println("onDeviceDisconnected:"+e.getFriendlyName());


            }

            System.out.println("isDisConnectedByManually:"+ player.disconnectedManually);

            // This flag is reset on each disconnect, and only the unexpected branch below can set
            // it back to true.
            player.wasScreenOff = false;

            // The manual flag is consumed here. After MANUAL_DISCONNECT_ACTION is sent, the flag
            // is reset, so the next disconnect counts as unexpected unless the flag is set again.
            if( player.disconnectedManually ) {

                player.send(BroadcastActions.MANUAL_DISCONNECT_ACTION);
                player.disconnectedManually = false;

            } else {


				// "power" is the PowerManager service name. A screen that is off at the moment of
				// disconnect is recorded in wasScreenOff.
				if( !( (PowerManager)player.context.getSystemService( "power" ) ).isScreenOn() )
					player.wasScreenOff = true;

                // deviceDisconnected is static, so the flag is shared by all BroadcastActions
                // instances.
                BroadcastActions.deviceDisconnected = true;
                player.send(BroadcastActions.DISCONNECT_ACTION);

            }

            // The listener is unregistered after the broadcast, so no further events from this
            // device reach the player.
            player.device.removeListener(player.listener);
            System.out.println("remotePlayer disconntected!");

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

            // Any exception from disconnecting or unregistering is logged and otherwise ignored.
            try {
                player.device.disconnect();
                player.device.removeListener(player.listener);
            } catch (Exception e) {
                System.out.println("error " + e+ " occured in onConnectionFailed function in RemotePlayer.java");}


            System.out.println("remotePlayer onConnectionFailed!");

        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

            Log.d("2ndScreenAPP", "Connected to " + player.device.getIpAddress());

            // NONE and any other type fall to the default case, so only the connection line above
            // is logged.
            switch (pairingType)
            {
                case FIRST_SCREEN:
                    Log.d("2ndScreenAPP", "First Screen");

                    System.out.println("2ndScreenApp First Screen");

                    break;
                case PIN_CODE:
                    Log.d("2ndScreenAPP", "Pin Code");

                    System.out.println("2ndScreenApp Pin Code");

                    break;

                default:
                    break;
            }
        }
    }
