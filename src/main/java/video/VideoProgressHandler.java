package video;

import android.os.Handler;
import android.os.Message;

/**
 * Periodically updates the progress of the video view
 */
final class VideoProgressHandler extends Handler {
    /**
     * The video view
     */
    private MyVideoView view;

    /**
     * Constructs a new 'VideoProgressHandler'
     *
     * @param parent -
     *            The video view
     */
    VideoProgressHandler(MyVideoView parent) {
        super();
        view = parent;
    }

    /**
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Once showingProgress is cleared, nothing is rescheduled, so the chain of delayed
        // messages ends by itself.
        if (view.showingProgress) {
            // the returned value is the delay until the next update
            int dif = view.updateProgress();
            // A returned delay of zero or less also ends the updates. A positive value schedules
            // exactly one next message.
            if (dif > 0) {
                view.progressHandler.sendEmptyMessageDelayed(0, dif);
            }
        }
    }
}
