/*
 * Robolectric tests for the intro video view that the game's start places as the last child of the
 * activity's content. They check which file it plays, how a click, a completion or a second error
 * finishes it, and how the playback position is kept. MyVideoView.resumePosition is static and
 * shared across starts, so each test sets it before the step under test and reads it afterwards. A
 * finished view is stopped, removed from its parent and has that position reset to 0.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;
import com.solsatra.android.GAND.GloftM3HP.Games;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyVideoViewTest {
    /** The game's start, then the view on top of the activity's content. */
    private static MyVideoView startVideo() {
        Activity activity = Games.start().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (MyVideoView) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Checks the three signs of a finished video together; callers first set resumePosition to a
     * non-zero value so the reset to 0 is visible.
     */
    private static void assertFinished(MyVideoView v) {
        assertEquals(ShadowVideoView.STOP, shadowOf(v).getCurrentVideoState());
        assertNull(v.getParent());
        assertEquals(0, MyVideoView.resumePosition);
    }

    @Test
    public void startPlaysIntroFromDataFolderLowOnLowDefDevices() {
        MyVideoView v = startVideo();
        assertEquals(GloftM3HP.getSDFolder() + "/intro.mp4", shadowOf(v).getVideoPath());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().height);

        // Build fields are static and seen by later tests, so the real values are saved here and
        // restored in finally even if the start throws.
        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;
        try {
            // With Build faked to this manufacturer and device pair, a new start chooses the low
            // file instead.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HTC");
            ReflectionHelpers.setStaticField(Build.class, "DEVICE", "supersonic");
            v = startVideo();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);
        }
        assertEquals(GloftM3HP.getSDFolder() + "/intro_low.mp4", shadowOf(v).getVideoPath());
    }

    @Test
    public void clickOrCompletionFinishesVideo() {
        MyVideoView v = startVideo();
        shadowOf(v).getOnPreparedListener().onPrepared(null);
        // A non-zero saved position lets assertFinished show that the click clears it; the same
        // steps follow with a completion instead of the click.
        MyVideoView.resumePosition = 1200;
        v.performClick();
        assertFinished(v);

        v = startVideo();
        shadowOf(v).getOnPreparedListener().onPrepared(null);
        MyVideoView.resumePosition = 1200;
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertFinished(v);
    }

    @Test
    public void firstErrorRetriesLowFileSecondFinishes() {
        MyVideoView v = startVideo();
        // The first error keeps the view attached and switches it to the low file; only a second
        // error finishes it.
        shadowOf(v).getOnErrorListener().onError(null, 1, 0);
        assertEquals(GloftM3HP.getSDFolder() + "/intro_low.mp4", shadowOf(v).getVideoPath());
        assertNotNull(v.getParent());

        shadowOf(v).getOnErrorListener().onError(null, 1, 0);
        assertFinished(v);
    }

    @Test
    public void preparedStartsAtSavedPositionAndProgressSavesUntilFinished() {
        MyVideoView v = startVideo();
        MyVideoView.resumePosition = 3000;
        // Preparing starts playback and seeks to the saved 3000 ms.
        shadowOf(v).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        assertEquals(3000, v.getCurrentPosition());

        v.seekTo(4000);
        // One second of looper time lets the progress handler run and save the current position,
        // 4000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4000, MyVideoView.resumePosition);

        // After stopping, a later seek is not saved: 4000 stays, and no message with what 0 is
        // left queued on progressHandler, so the periodic save has ended.
        v.stopPlayback();
        v.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4000, MyVideoView.resumePosition);
        assertFalse(v.progressHandler.hasMessages(0));
    }
}
