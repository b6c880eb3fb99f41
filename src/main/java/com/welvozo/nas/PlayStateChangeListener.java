/*
 * Listens to the renderer's play state and drives automatic advance for music and video.
 * finishedAndPlayNext is shared with PositionChangeListener and MediaLaunchListener, and Playing
 * and Paused set it. A Finished state for an mp3 or mp4 item then chooses between the next item, a
 * repeat, or nothing. Both finishedAndPlayNext and playStateDirty are cleared after every such
 * Finished, so one Finished event acts only once.
 */
package com.welvozo.nas;

import android.util.Log;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.welvozo.util.NowPlayingState;

/**
 * Reacts to renderer play states: Playing arms finishedAndPlayNext, Paused clears it, and Finished advances,
 * replays or does nothing depending on finishedAndPlayNext and playOnFinish.
 */
class PlayStateChangeListener implements MediaControl.PlayStateListener
{

    PlayStateChangeListener(RemoteControlService service)
    {
        super();
        this.service = service;
    }

    public void onError(ServiceCommandError error)
    {
        // Errors are only logged; both flags keep their values.
        Log.d("LG", (new StringBuilder()).append("Playstate Listener error = ").append(error).toString());
        System.out.println((new StringBuilder()).append("play state error:").append(error).toString());
    }

    public void onPlayStateChanged(MediaControl.PlayStateStatus playState)
    {
        Log.d("LG", (new StringBuilder()).append("Playstate changed | playState = ").append(playState).toString());
        // States other than Playing, Paused and Finished match no case and change nothing.
        switch(playState)
        {
            case Playing:
                // Arming on Playing means a Finished that follows a real playback period moves on,
                // and a Finished without an earlier Playing does not.
                this.service.finishedAndPlayNext = true;
                System.out.println("Playing");
                break;
            case Paused:
                // A Finished that follows a pause, with no new Playing in between, takes the else
                // branch below.
                this.service.finishedAndPlayNext = false;
                System.out.println("Paused");
                break;

            case Finished:
                // For any other MIME type, Finished is only logged and the flags are left as they
                // are.
                if(this.service.mimeType.equals("audio/mp3") || this.service.mimeType.equals("video/mp4"))
                {
                    // finishedAndPlayNext still set from a Playing state means the next item follows; for
                    // music the resume offset is reset first, and play mode 2 repeats
                    // NowPlayingState's index instead.
                    if(this.service.finishedAndPlayNext)
                    {
                        if(this.service.mimeType.equals("audio/mp3"))
                        {
                            // The bound skips the advance once currentIndex has reached the
                            // playlist's end: with 3 items, an index of 3 does nothing.
                            if(this.service.currentIndex < this.service.playlist.size())
                            {
                                NowPlayingState.getInstance().setOffset(0);
                                this.service.position = 0L;
                                if(this.service.getPlayMode() ==2)
                                {
                                    this.service.playItemAt(NowPlayingState.getInstance().getIndex());
                                }else
                                {
                                    this.service.playNext();
                                    System.out.println("prev????");
                                }
                            }
                        } else
                        {
                            // Video advances with no play-mode check and leaves the service
                            // position unchanged.
                            if(this.service.currentIndex < this.service.videoItems.size())
                                this.service.playNext();
                        }
                    } else
                    {
                        // Without finishedAndPlayNext, playOnFinish replays the current index; the service
                        // position is reset only for music.
                        if(this.service.playStateDirty){

                            if(this.service.mimeType.equals("audio/mp3"))
                            {
                                if(this.service.currentIndex < this.service.playlist.size())
                                {
                                    this.service.position = 0L;
                                    this.service.playItemAt(this.service.currentIndex);
                                }
                            } else
                            {
                                if(this.service.mimeType.equals("video/mp4")){
                                    if(this.service.currentIndex < this.service.videoItems.size()){
                                        this.service.playItemAt(this.service.currentIndex);
                                    }
                                }
                            }
                            // This log runs whenever playStateDirty was set, even when an index
                            // check skipped the replay.
                            System.out.println("is finished and go to play next item.");
                        }


                        System.out.println("not auto next");
                    }

                    this.service.finishedAndPlayNext =false;
                    this.service.playStateDirty = false;
                }
                System.out.println("Finished");
                break;
        }

    }

    public void onSuccess(Object playState)
    {
        // The generic success callback casts its argument to PlayStateStatus.
        onPlayStateChanged((MediaControl.PlayStateStatus)playState);
    }

    final RemoteControlService service;
}
