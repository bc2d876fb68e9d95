/*
 * Shows a full-screen VideoView over the game's activity and plays an intro file from the game's
 * data folder. Init makes the single shared view, and playMovie attaches it and chooses the low-
 * or normal-definition file. The listeners set in the constructor each get this view. Once
 * prepared the view starts playing and sends the first progress message. updateProgress then saves
 * the position and asks for a 500 ms delay while playing, until finishVideo stops playback, resets
 * the position and detaches the view.
 */
package video;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;

/**
 * Plays the intro video over the game
 */
public final class MyVideoView extends VideoView {
    /**
     * The playback position to resume from, 0 to start from the beginning
     */
    public static int resumePosition;

    /**
     * The view that playMovie shows
     */
    private static MyVideoView movie;

    /**
     * The number of playback errors so far
     */
    int errorCount;

    /**
     * The path of the video file
     */
    String videoPath;

    /**
     * Whether the progress updates are running
     */
    boolean showingProgress;

    /**
     * Sends the progress updates
     */
    VideoProgressHandler progressHandler;

    /**
     * Constructs a new 'MyVideoView'
     *
     * @param context -
     *            The activity
     */
    MyVideoView(Context context) {
        super(context);
        // The handler and every listener hold this view, so their callbacks act on this instance
        // and not on the static movie field.
        progressHandler = new VideoProgressHandler(this);
        setOnClickListener(new VideoClickListener(this));
        setOnCompletionListener(new VideoCompletionListener(this));
        setOnErrorListener(new VideoErrorListener(this));
        setOnPreparedListener(new VideoPreparedListener(this));
    }

    /**
     * Makes the video view on the game's activity
     */
    public static void Init() {
        // Must run before playMovie, which reads the movie field that this sets.
        movie = new MyVideoView(GloftM3HP.getActivityContext());
    }

    /**
     * Shows the video view over the game and plays the intro from the game's data folder
     */
    public static void playMovie() {
        // The view is added on every call. finishVideo removes it by asking its parent.
        GloftM3HP.getActivityContext().addContentView(movie, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        if (GloftM3HP.playLowDefVideo()) {
            movie.videoPath = GloftM3HP.getSDFolder() + "/intro_low.mp4";
        } else {
            movie.videoPath = GloftM3HP.getSDFolder() + "/intro.mp4";
        }
        movie.playVideo();
    }

    /**
     * Plays the file at videoPath
     */
    void playVideo() {
        // setVideoPath starts preparing the file without starting playback. start() is called
        // later, in onVideoPrepared.
        setVideoPath(videoPath);
    }

    /**
     * Starts playback and the progress updates
     */
    void onVideoPrepared() {
        start();
        showingProgress = true;
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Moves playback to the given position
     *
     * @param position -
     *            The position in milliseconds
     */
    void seekToPosition(int position) {
        seekTo(position);
    }

    /**
     * Saves the current position into resumePosition
     *
     * @return the delay in milliseconds to the next update, 0 once playback has stopped
     */
    int updateProgress() {
        if (!isPlaying()) {
            return 0;
        }
        // Saved only while playing. After a pause, resumePosition keeps the last save, which can
        // trail the real position by up to 500 ms.
        resumePosition = getCurrentPosition();
        return 500;
    }

    /**
     * Stops playback, clears the saved position and takes the view off the screen
     */
    void finishVideo() {
        showingProgress = false;
        stopPlayback();
        // Reset after stopping, so a later play starts from the beginning.
        resumePosition = 0;
        ((ViewGroup) getParent()).removeView(this);
    }
}
