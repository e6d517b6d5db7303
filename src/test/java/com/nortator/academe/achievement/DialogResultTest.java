/*
 * Shows each dialog in a fresh FragmentActivity, presses one of its buttons or dismisses it, and
 * records what its listener receives in results, so each assertion checks both the codes and their
 * order. The codes seen here are -8 for confirming or the right button, -9 for the left, cancel or
 * an unticked submit, and -7 for a dismiss without a button. JUnit makes a new instance for each
 * test, so results starts empty every time.
 */
package com.nortator.academe.achievement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.nortator.academe.R;
import com.nortator.academe.dialog.AuthorizeExpireDialog;
import com.nortator.academe.dialog.BottomCheckDenyDialog;
import com.nortator.academe.dialog.DefaultIntroduceDialog;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.fragment.ResultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Result codes and values that the dialogs hand to the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class DialogResultTest {

    private final List<String> results = new ArrayList<>();

    private View show(DialogFragment dialog) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Idling runs the pending fragment transaction, so getView is no longer null when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void promptHandsOnTheTypedTextOnceWithMinus8() {
        DefaultPromptDialog dialog = new DefaultPromptDialog();
        // The initial text is replaced before submitting, so the result must carry the new text.
        dialog.setInitialText("http://old");
        dialog.setListener(new ResultHandler<String>() {
            @Override
            public void handleResult(int result, String value) {
                results.add(result + " " + value);
            }
        });
        View view = show(dialog);
        ((EditText) view.findViewById(R.id.dialog_select)).setText("http://10.0.2.2:8080");
        view.findViewById(R.id.dialog_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dismiss destroys the view, which must not report -7 after the -8
        assertEquals("[-8 http://10.0.2.2:8080]", results.toString());
    }

    @Test
    public void confirmReportsLeftAsMinus9AndAClosedWindowAsMinus7() {
        DefaultConfirmDialog left = new DefaultConfirmDialog();
        left.setListener(new ResultCallback() {
            @Override
            public void onResult(int result) {
                results.add("left " + result);
            }
        });
        // The left button alone gives one -9; its own dismissal, run when the next show idles the
        // looper, adds no -7.
        show(left).findViewById(R.id.dialog_left).performClick();

        DefaultConfirmDialog closed = new DefaultConfirmDialog();
        closed.setListener(new ResultCallback() {
            @Override
            public void onResult(int result) {
                results.add("closed " + result);
            }
        });
        show(closed);
        // Dismissing from code, with no button pressed, gives -7.
        closed.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[left -9, closed -7]", results.toString());
    }

    @Test
    public void checkDenyConfirmsOnlyWhenNeverShowAgainIsTicked() {
        // The same dialog is run ticked and unticked, and each boolean labels its own result.
        for (final boolean tick : new boolean[]{true, false}) {
            BottomCheckDenyDialog dialog = new BottomCheckDenyDialog();
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int result) {
                    results.add(tick + " " + result);
                }
            });
            View view = show(dialog);
            if (tick) {
                // Ticking is a click on dialog_bottom; submit is pressed either way.
                view.findViewById(R.id.dialog_bottom).performClick();
            }
            view.findViewById(R.id.dialog_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[true -8, false -9]", results.toString());
    }

    @Test
    public void introduceConfirmsWithMinus8WithoutAnAnimationAndAPickerTakesNoItems() {
        DefaultIntroduceDialog introduce = new DefaultIntroduceDialog();
        // A lambda works as the listener here, since ResultCallback has one method.
        introduce.setDismissListener(result -> results.add("introduce " + result));
        show(introduce).findViewById(R.id.dialog_submit).performClick();

        AuthorizeExpireDialog picker = new AuthorizeExpireDialog();
        // Null item lists still let the dialog show, and its cancel button gives -9.
        picker.setItems(null, null, 3);
        picker.setDismissListener(result -> results.add("picker " + result));
        show(picker).findViewById(R.id.dialog_cancel).performClick();
        assertEquals("[introduce -8, picker -9]", results.toString());
    }
}
