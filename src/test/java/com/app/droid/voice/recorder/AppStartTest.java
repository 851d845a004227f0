/*
 * Drives the home screen under Robolectric in a single test. It checks the first suggested name
 * and the hidden buttons, then that each button starts the expected screen. It also checks that
 * play needs a stored recording and opens the newest one, and that a tap on lottie_small swaps in
 * the recording fragment. Each step builds on the ones before, since the same activity and store
 * carry through.
 */
package com.app.droid.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.fragment.EzRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeSuggestsFirstNameAndEachButtonReachesItsScreen() {
        appMainActivity activity = Robolectric.buildActivity(appMainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With an empty store the suggested name is expected to carry number 1.
        assertEquals("Recording #1", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_complete).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());

        activity.findViewById(R.id.btn_play).performClick();
        // Matches the isEmpty check in onClick: with no rows, play must start nothing.
        assertNull("no recording, nothing to play", shadow.getNextStartedActivity());

        activity.findViewById(R.id.btn_recorder).performClick();
        assertEquals(appRecordActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.findViewById(R.id.btn_files).performClick();
        assertEquals(appfilestoreActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(appSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Two rows, so the test can tell whether the last row or the first is passed on; both are
        // saved with default fields.
        RecFile older = new RecFile();
        older.save();
        RecFile newest = new RecFile();
        newest.save();
        activity.findViewById(R.id.btn_play).performClick();
        Intent play = shadow.getNextStartedActivity();
        assertEquals(appPlayActivity.class.getName(), play.getComponent().getClassName());
        // A default of -1 makes a missing extra fail rather than match a stored id.
        assertEquals(newest.getId(), play.getLongExtra("id", -1));

        activity.findViewById(R.id.lottie_small).performClick();
        // Fragment commits are asynchronous; this runs the pending replace before the fragment is
        // looked up.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_new) instanceof EzRecordFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_new).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.old_main).getVisibility());
        // without the permissions the recording asks for them; "no" closes the question
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
    }
}
