package video;

import android.media.MediaPlayer;

/**
 * Respond to onPrepared events
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * The video view
     */
    private MyVideoView view;

    /**
     * Constructs a new 'VideoPreparedListener'
     *
     * @param parent -
     *            The video view
     */
    VideoPreparedListener(MyVideoView parent) {
        view = parent;
    }

    /**
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.
     *      MediaPlayer)
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Called when the media file is ready for playback
        view.onVideoPrepared();
        // A resume position of 0 means playback starts from the beginning, so no seek is made. The
        // position is static and shared by every MyVideoView, and it is applied only after
        // onVideoPrepared has run.
        if (MyVideoView.resumePosition != 0) {
            view.seekToPosition(MyVideoView.resumePosition);
        }
    }
}
