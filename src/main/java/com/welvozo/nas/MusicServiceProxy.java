/*
 * Exposes the music service through the MusicPlayServiceStub interface by forwarding each call to
 * it. The service is held through a weak reference, so the proxy does not keep it alive. Every
 * method dereferences that reference directly, so a call made after the service has been collected
 * throws NullPointerException. A few calls do more than forward: choosing an index raises
 * cachedReady and resets state first, playlist replacement and appending are mirrored into
 * NowPlayingState, and appending rebuilds the play order from the repeat mode.
 */
package com.welvozo.nas;

import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;

import java.lang.ref.WeakReference;
import java.util.List;

class MusicServiceProxy extends MusicPlayServiceStub{
    /**
     * Weak, so that holding this proxy does not stop the service from being garbage collected.
     */
    WeakReference<MusicService> serviceRef;

    MusicServiceProxy(MusicService service){
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public void setPlaybackIndex(int index) {
        serviceRef.get().cachedReady = true;
        serviceRef.get().resetPlayState();
        serviceRef.get().setCurrentIndex(index);
    }

    @Override
    public void addItem(MusicItem item) {
        // Appends straight to the service list, with no broadcast and no NowPlayingState update,
        // unlike setPlaylist and appendPlaylist.
        serviceRef.get().playlist.add(item);
    }

    @Override
    public void setPlaylist(List playlist) {
        serviceRef.get().setPlaylist(playlist);
        // NowPlayingState receives the same list that was passed in.
        NowPlayingState.getInstance().setItems(playlist);
    }

    @Override
    public void setPlaylistAt(List playlist, int startIndex) {
        serviceRef.get().addItemsAndPlay(playlist, startIndex);
    }

    @Override
    public void setModes(boolean shuffle, boolean loop) {
        serviceRef.get().buildShuffleOrder(shuffle, loop);
    }

    @Override
    public boolean isPlaying() {
        return serviceRef.get().isPlaying();
    }

    @Override
    public void pause() {
        serviceRef.get().pauseState();
    }

    @Override
    public void seekTo(int pos) {
        serviceRef.get().seekTo(pos);
    }

    @Override
    public void appendPlaylist(List playlist) {
        serviceRef.get().appendToPlaylist(playlist);
        NowPlayingState.getInstance().setItems(serviceRef.get().playlist);
        // Repeat mode 1 rebuilds the order with loop on, and any other mode with loop off; shuffle
        // is always off after an append.
        if (WelvoZoService.repeatMode == 1){
            serviceRef.get().buildShuffleOrder(false, true);
        }else {
            serviceRef.get().buildShuffleOrder(false, false);
        }
    }

    @Override
    public int getItemId(int position) {
        return serviceRef.get().seekTo(position);
    }

    @Override
    public void next() {
        serviceRef.get().playNext();
    }

    @Override
    public void previous() {
        // Within the first 5 s of a track previous goes back a track; later it restarts the track.
        if (serviceRef.get().getBufferedPosition() < 5000){
            serviceRef.get().playPrevious();
        }else {
            serviceRef.get().seekTo(0);
            serviceRef.get().resumePlayer();
        }
    }

    @Override
    public void setRepeatMode(int mode) {
        serviceRef.get().setRepeatMode(mode);
    }

    @Override
    public void stop() {
        serviceRef.get().stopPlayback();
    }

    @Override
    public void setShuffleMode(int shuffleMode) {
        serviceRef.get().setPlayMode(shuffleMode);
    }

    @Override
    public void resume() {
        serviceRef.get().resumePlayer();
    }

    @Override
    public void removeItem(int index) {
        serviceRef.get().removeItem(index);
    }

    @Override
    public void release() {
        serviceRef.get().setNextMusic();
    }

    @Override
    public boolean isItemCached(int index) {
        // Any index below the loaded playlist size counts as cached; with 20 items, 0 to 19 return
        // true, and negative indexes do too.
        return index < serviceRef.get().playlist.size();
    }

    @Override
    public int getDuration() {
        return serviceRef.get().getNextIndex();
    }

    @Override
    public int getPosition() {
        return serviceRef.get().getDuration();
    }

    @Override
    public int getPlaylistSize() {
        return serviceRef.get().getBufferedPosition();
    }

    @Override
    public boolean isLooping() {
        return serviceRef.get().isFavorite();
    }

    @Override
    public int getPlaybackState() {
        return serviceRef.get().getPosition();
    }

    @Override
    public String getCurrentTitle() {
        return serviceRef.get().getSongName();
    }

    @Override
    public String getCurrentArtist() {
        return serviceRef.get().getAlbumName();
    }

    @Override
    public String getCurrentAlbum() {
        return serviceRef.get().getArtistName();
    }

    @Override
    public String getCurrentPath() {
        return serviceRef.get().getCoverUrl();
    }

    @Override
    public int getRepeatMode() {
        return serviceRef.get().getRepeatMode();
    }

    @Override
    public int getShuffleMode() {
        return serviceRef.get().getPlayMode();
    }

    @Override
    public List getPlaylist() {
        return serviceRef.get().getPlaylist();
    }

    @Override
    public int getBufferPercent() {
        return serviceRef.get().nextTrackIndex();
    }

    @Override
    public int getSessionId() {
        return serviceRef.get().player.getAudioSessionId();
    }

    @Override
    public void clearPlaylist() {
        serviceRef.get().clearPlaylist();
    }

    @Override
    public MusicItem getCurrentItem() {
        return serviceRef.get().getCurrentMusicItem();
    }

    @Override
    public void skipForward() {
        serviceRef.get().playCurrent();
    }

    @Override
    public void skipBackward() {
        // Passing null removes every pending callback and message on the progress handler;
        // playback position is not changed.
        serviceRef.get().progressHandler.removeCallbacksAndMessages(null);
    }
}
