package video;

import android.media.MediaPlayer;

/**
 * Respond to onError events
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    /**
     * The video view
     */
    private MyVideoView view;

    /**
     * Constructs a new 'VideoErrorListener'
     *
     * @param parent -
     *            The video view
     */
    VideoErrorListener(MyVideoView parent) {
        view = parent;
    }

    /**
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.
     *      MediaPlayer, int, int)
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // on the first error retry with the low quality file
        if (view.errorCount++ <= 0) {
            // Only the first error retries, because the count is 0 before the post-increment.
            // Everything from the last '.' onward is dropped, so "intro.mp4" becomes
            // "intro_low.mp4". Any later error finishes the video instead.
            view.videoPath = view.videoPath.substring(0, view.videoPath.lastIndexOf('.'));
            view.videoPath += "_low.mp4";
            view.playVideo();
        } else {
            view.finishVideo();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
