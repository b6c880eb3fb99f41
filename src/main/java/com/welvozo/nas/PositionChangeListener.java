/*
 * Receives position reports from status polling and stores each one in the service. When the
 * current controller's service name matches the checked one, it also arms finishedAndPlayNext
 * inside the last five seconds. Once the item is seen to end, it advances or repeats the way
 * PlayStateChangeListener does on Finished.
 */
package com.welvozo.nas;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;

class PositionChangeListener implements MediaControl.PositionListener
{

    PositionChangeListener(RemoteControlService service)
    {
        super();
        this.service = service;
    }

    public void onError(ServiceCommandError error)
    {
        System.out.println((new StringBuilder()).append("position error:").append(error).toString());
    }

    public void onPositionChanged(Long position)
    {
        // With no controllers, only the position is stored.
        if(RendererManager.getInstance().getControllers()!=null){
            // AirPlay reports no finished state, so the end of an item is detected from the position
            if((this.service.duration - position) <= 5000L && (this.service.duration - position) > 0 && position>5000L &&  RendererManager.getInstance().getCurrentController().getServiceName().equals("AirPlay")){
                // For duration 180000 and position 176000 the remainder is 4000, inside the
                // window, so the flag is armed. For duration 6000 and position 2000 the remainder
                // also fits, but a position of 5000 or less is never armed.
                this.service.finishedAndPlayNext = true;
                System.out.println("isAutoNext==================================onsuccess");
            }
            // Any exception raised while advancing is logged and swallowed, so the position is
            // still stored at the end.
            try {
                // Advances when the position falls back to 0 after finishedAndPlayNext was armed, or when it
                // equals the duration exactly.
                if(((position==0L && this.service.duration != 0 && this.service.finishedAndPlayNext) || (position.longValue() == this.service.duration && position != 0 && this.service.duration != 0)) &&  RendererManager.getInstance().getCurrentController().getServiceName().equals("AirPlay"))
                {
                    if(this.service.mimeType.equals("audio/mp3"))
                    {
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
                            }
                        }
                    }else
                    {
                        // Video advances only while currentIndex is below the size of the video
                        // list.
                        if(this.service.currentIndex < this.service.videoItems.size())
                        {
                            this.service.playNext();
                        }
                    }
                    // Clearing the flag after advancing keeps the next poll at position 0 from
                    // advancing a second time.
                    this.service.finishedAndPlayNext = false;
                }
            }catch(Exception e){
                System.out.println(e.toString());
            }
        }
        // This runs after any advance, so the reported value replaces the 0 written for music
        // above: a report equal to the duration stores that duration.
        this.service.position = position;
    }

    public void onSuccess(Object position)
    {
        // The generic success callback casts its argument to Long.
        onPositionChanged((Long)position);
    }

    final RemoteControlService service;
}
