/*
 * Checks two kinds of screens under Robolectric. Both ExceptionInformationActivity classes must
 * show the text passed in the EXCEPTION extra. The two help-video screens share one flow in
 * playAndClose: the video URI points at the raw help video, and the play button is enabled only
 * after the player is prepared. Tapping play starts playback and hides the button, and the close
 * view finishes with the fade-out transition.
 */
package com.nortator.academe.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.nortator.academe.R;
import com.nortator.academe.activity.homepage.HomeHelpVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HelpAndCrashScreensTest {

    @Test
    public void bothCrashScreensShowTheExceptionText() {
        // Two classes share a simple name in different packages. The loop runs the same check over
        // both, so both must read the same extra key.
        for (Class<? extends Activity> type : java.util.Arrays.asList(ExceptionInformationActivity.class,
                com.nortator.academe.activity.routine.ExceptionInformationActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("nortator.Academe.EXCEPTION", "java.lang.IllegalStateException: boom\n\tat A.b(A.java:1)");
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The text is shown unchanged, including its newline and tab.
            assertEquals("java.lang.IllegalStateException: boom\n\tat A.b(A.java:1)",
                    ((TextView) activity.findViewById(R.id.base_text)).getText().toString());
        }
    }

    @Test
    public void insertHelpPlaysTheHelpVideoAndFadesOut() {
        // Here the close control is dialog_cancel. The home help video closes on its background
        // view, base_content.
        playAndClose(InsertHelpActivity.class, R.id.dialog_cancel);
    }

    @Test
    public void homeHelpVideoPlaysTheVideoItNamesByNumberAndFadesOutOnTheBackground() {
        Activity activity = playAndClose(HomeHelpVideoActivity.class, R.id.base_content);
        // The literal number must resolve to the insert_help_video resource entry; if generated
        // resource ids change, this assertion fails.
        assertEquals("insert_help_video", activity.getResources().getResourceEntryName(2131230720));
    }

    private Activity playAndClose(Class<? extends Activity> type, int closeId) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        VideoView video = activity.findViewById(R.id.dialog_content);
        ShadowVideoView shadow = shadowOf(video);
        // The URI is built from the package name and the raw resource id.
        assertEquals("android.resource://com.nortator.academe/" + R.raw.insert_help_video, shadow.getVideoURIString());
        View play = activity.findViewById(R.id.dialog_submit);
        // Play starts disabled because the video is not ready yet.
        assertFalse(play.isEnabled());

        // Robolectric's video view never prepares media itself, so the prepared listener is fired
        // by hand with a bare MediaPlayer.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(play.isEnabled());
        play.performClick();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());

        activity.findViewById(closeId).performClick();
        assertTrue(activity.isFinishing());
        // Finishing uses activity_alpha_out as the exit animation.
        assertEquals(R.anim.activity_alpha_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        return activity;
    }
}
