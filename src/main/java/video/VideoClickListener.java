package video;

import android.view.View;

/**
 * Respond to onClick events on the screen
 */
final class VideoClickListener implements View.OnClickListener {
    /**
     * The video view
     */
    private MyVideoView view;

    /**
     * Constructs a new 'VideoClickListener'
     *
     * @param parent -
     *            The video view
     */
    VideoClickListener(MyVideoView parent) {
        view = parent;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // A click anywhere on the view ends the video. This is the same exit as completion and a
        // repeated playback error.
        view.finishVideo();
    }
}
