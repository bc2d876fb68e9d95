package video;

import android.media.MediaPlayer;

/**
 * Respond to onCompletion events
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * The video view
     */
    private MyVideoView view;

    /**
     * Constructs a new 'VideoCompletionListener'
     *
     * @param parent -
     *            The video view
     */
    VideoCompletionListener(MyVideoView parent) {
        view = parent;
    }

    /**
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.
     *      MediaPlayer)
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Playback reaching its end takes the same exit as a click on the view or a second
        // playback error.
        view.finishVideo();
    }
}
