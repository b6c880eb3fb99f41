/*
 * Turns the service's broadcast actions into service calls. The nested negated comparisons let at
 * most one branch run per intent. A photo pager change shows the current photo. Exit, and logout
 * unless keepConnectionOnLogout is set, stop any slideshow, clear the data cache and disconnect
 * the renderer. The notification actions toggle pause, skip forward, tear down the player, or
 * reopen it. Unmatched actions do nothing, and every intent is removed as a sticky broadcast at
 * the end.
 */
package com.welvozo.nas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvozo.util.DataCache;
import com.welvozo.util.MediaType3;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.PlaybackQueue;
import com.welvozo.util.RendererManager;

class RemoteControlBroadcastReceiver extends BroadcastReceiver {
    final RemoteControlService service;

    RemoteControlBroadcastReceiver(RemoteControlService service) {
        super();
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each negated test passes a non-matching action on to the next test, so the handler for
        // an action sits in the else branch of its own test.
        if (! action.equals("com.mirtastar.nas.photopagerviewchanged")) {
            if  (!action.equals("com.welvozo.nas.mainactivity.logout"))
            {
                if  (!action.equals("com.welvozo.nas.mainactivity.exit"))
                {
                    if (!action.equals("com.welvozo.nas.musicservicecommand.remoteplayer.togglepause"))
                       {
                        if (! action.equals("com.welvozo.nas.remoteplayer.musicservicecommand.next"))
                           {
                            if  (!"com.welvozo.nas.notification_deleted_remote_player".equals(action))
                               {
                                if  (!"com.welvozo.nas.remoteplayer.toggle_notification".equals(action))
                                {}else
                                {
                                    // A list counts as loaded when it is non-null with at least
                                    // one entry. restorePlaylists runs only when neither playlist
                                    // nor videoItems is loaded, and always before the player
                                    // opens.
                                    if (((service.playlist != null) && ((long)service.playlist.size() > 0L)) || ((service.videoItems != null) && ((long)service.videoItems.size() > 0L)) )
                                    {
                                        // playlists are still loaded
                                    }else
                                        service.restorePlaylists();
                                    service.openPlayer();
                                }
                            }
                            else
                            {
                                // The current controller is checked before each use because it can
                                // be null when no renderer is connected.
                                if(RendererManager.getInstance().getCurrentController()!=null)
                                    RendererManager.getInstance().getCurrentController().stop();
                                service.releasePlayer();
                                if(RendererManager.getInstance().getCurrentController()!=null)
                                {
                                    // Music clears the resume offset, and video zeroes the queue
                                    // value that MediaLaunchListener passes to seek, so the next
                                    // launch starts from the beginning.
                                    if(RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Music))
                                    {
                                        NowPlayingState.getInstance().setOffset(0);
                                    }else if(RendererManager.getInstance().getCurrentController().getMediaType().equals(MediaType3.Video))
                                    {
                                        PlaybackQueue.getInstance().setTotalCount(0);
                                    }

                                }
                                MainActivity.instance.refreshDrawer();

                                if(service.app!=null)
                                {
                                    // Only the music page or the remote video page is told to
                                    // finish; any other page stays open.
                                    if(service.app.getCurrentPage().equals(PageType.MusicPlayActivity))
                                    {
                                        service.sendStickyAction("com.mirtastar.nas.activity_finish");
                                    }else if (service.app.getCurrentPage().equals(PageType.RemoteVideoPlayActivity))
                                    {
                                        service.sendStickyAction("com.mirtastar.nas.remotevideoactivity_finish");
                                    }
                                }
                                System.out.println("notification is deleted!");


                            }
                        }
                        else
                        {
                            //next
                            service.playNext();
                        }
                    }else
                    {
                        // isPlaying picks the direction, so the same action pauses a playing item
                        // and resumes or starts one that is not playing.
                        if(service.isPlaying()){
                            service.pausePlayback();
                        }else{
                            service.playOrResume();
                        }
                    }
                }else
                {
                    if(service.slideshowActive){
                        service.stopSlideshow();
                    }
                    DataCache.getInstance().clear();
                    if(RendererManager.getInstance().getCurrentController()!=null){
                        RendererManager.getInstance().getCurrentController().disconnect();
                    }
                }
            }else
            {
                // Unlike exit, logout skips this whole teardown when keepConnectionOnLogout is
                // set.
                if (!service.keepConnectionOnLogout) {
                    if(service.slideshowActive){
                        service.stopSlideshow();
                    }
                    DataCache.getInstance().clear();
                    if(RendererManager.getInstance().getCurrentController()!=null){
                        RendererManager.getInstance().getCurrentController().disconnect();
                    }
                }
            }
        }else
        {
            // Outside a slideshow the page's photo is simply shown. During one, both timers are
            // cancelled first, so an old countdown cannot advance the slideshow or stop it after
            // the page changed.
            if(!service.slideshowActive){
                service.showPhoto();
            }else{
                if(service.slideshowTimer!=null)
                    service.slideshowTimer.cancel();
                if(service.connectionTimer!=null)
                    service.connectionTimer.cancel();
                // With no current controller, the renderer is reconnected before the photo is
                // shown.
                if(RendererManager.getInstance().getCurrentController()==null){
                    service.reconnectRenderer();
                    service.showPhoto();
                }else{
                    service.showPhoto();
                }
            }
        }

        // Removing the sticky intent keeps it from being delivered again to receivers registered
        // later.
        service.removeStickyBroadcast(intent);

    }
}
