/*
 * Robolectric tests drive the recordings list screen against RecFile rows saved through LitePal,
 * each backed by an empty .wav file in the record directory. They also check how that screen works
 * with EzPlayerService and EzNoticeService. Each test saves records with rec first and then calls
 * open, so the list loads them. Clicks go through helpers that idle the main looper, so posted
 * work has run before the asserts. The shadow application queues every service start and stop
 * intent, and play replays the next queued start into a ServiceController. That makes the order
 * click, then play, then assert, and any notice intent left in the queue must be read off before
 * the next play.
 */
package com.app.droid.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.fragment.UpdateInformer;
import com.app.droid.voice.recorder.service.EzNoticeService;
import com.app.droid.voice.recorder.service.EzPlayerService;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class FilestoreTest {
    /**
     * The Robolectric application, used for service-intent queues, string lookups and system
     * services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // listener is a static field, so clearing it keeps a screen from an earlier test from
        // getting this test's player callbacks.
        EzPlayerService.listener = null;
        // RecordDirectory.recordPath is fixed at class load; keep external storage (FileProvider's root) on it.
        ShadowEnvironment.setExternalStorageDirectory(new File(RecordDirectory.recordPath).getParentFile().toPath());
        // The directory is created under the new external root before rec writes any file into it.
        RecordDirectory.createRecordDir();
        // Every data source reports a 1000 ms duration and no preparation delay, so the files can
        // stay zero bytes and still play for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Creates an empty file named after the record and saves a row pointing at it. The returned
     * object carries the id that later asserts compare with intent extras and DataSupport.find.
     */
    private RecFile rec(String name, String when, String time, String size) throws Exception {
        File file = new File(RecordDirectory.recordPath, name + ".wav");
        // Opening and closing the stream is enough to create the file with no content.
        new FileOutputStream(file).close();
        RecFile r = new RecFile();
        r.setName(name);
        r.setWhen(when);
        r.setTime(time);
        r.setSize(size);
        r.setPath(file.getPath());
        // save assigns the row id; without it the "id" extras and find calls in the tests would
        // have nothing to match.
        r.save();
        return r;
    }

    private RecFile rec(String name) throws Exception {
        return rec(name, "2024-01-01", "00:00:00", "1.00MB");
    }

    /**
     * setup runs create, start and resume. The idle then lets list loading posted to the main
     * looper finish. Each call builds a new instance, which is how tests reload the list from the
     * store.
     */
    private appfilestoreActivity open() {
        appfilestoreActivity a = Robolectric.buildActivity(appfilestoreActivity.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(appfilestoreActivity a, int i) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the caller must ask only for rows on screen.
        return a.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String name(appfilestoreActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.name)).getText().toString();
    }

    private static ImageView rowButton(appfilestoreActivity a, int i) {
        // Idling first applies pending adapter updates, such as icon changes after a player
        // callback, before the icon is read.
        idle();
        return (ImageView) row(a, i).findViewById(R.id.sm_button);
    }

    private static int icon(ImageView v) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons can be
        // compared with R.mipmap ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Runs the player service with the next start request the app made. */
    private EzPlayerService play(ServiceController<EzPlayerService> c) {
        // getNextStartedService removes the intent from the queue. Checking its class catches a
        // notice intent that a test forgot to consume.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(EzPlayerService.class.getName(), next.getComponent().getClassName());
        // The same controller is reused across calls, so service state such as the playing id
        // carries from one start command to the next.
        c.withIntent(next).startCommand(0, 1);
        idle();
        return c.get();
    }

    private static Dialog clickForDialog(appfilestoreActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types a name into the rename dialog of the selected row and confirms it. */
    private static void rename(appfilestoreActivity a, String name) {
        Dialog d = clickForDialog(a, R.id.rename);
        ((EditText) d.findViewById(R.id.edit_text)).setText(name);
        d.findViewById(R.id.sure).performClick();
        idle();
    }

    @Test
    public void listShowsRowsWithDividerOrEmptyView() throws Exception {
        appfilestoreActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.delete).getVisibility());

        rec("first");
        rec("second", "2023-12-31", "00:00:00", "2.00MB");
        a = open();
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
        // Child count is the number of laid-out rows, here both records.
        assertEquals(2, a.recyclerView.getChildCount());
        assertEquals("first", name(a, 0));
        assertEquals("2023-12-31", ((TextView) row(a, 1).findViewById(R.id.when)).getText().toString());
        assertEquals("2.00MB", ((TextView) row(a, 1).findViewById(R.id.size)).getText().toString());
        // The divider is the first decoration added to the list.
        MyDividerItemDecoration divider = (MyDividerItemDecoration) a.recyclerView.getItemDecorationAt(0);
        int height = divider.dividerDrawable.getIntrinsicHeight();
        RecyclerView.LayoutManager lm = a.recyclerView.getLayoutManager();
        // Only a row that is not last gets a bottom offset equal to the drawable's height. The
        // last row gets 0, so no divider hangs below the list.
        assertEquals(height, lm.getBottomDecorationHeight(row(a, 0)));
        assertEquals(0, lm.getBottomDecorationHeight(row(a, 1)));
        // Drawing runs the decoration's draw pass. The bounds left on the drawable afterwards
        // belong to row 0, the only row that gets a divider.
        a.recyclerView.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(row(a, 0).getBottom(), divider.dividerDrawable.getBounds().top);
        assertEquals(height, divider.dividerDrawable.getBounds().height());
    }

    @Test
    public void tapSelectsRowPlaysItAndScreenFollowsService() throws Exception {
        // A service the system created before the screen opened reports to the screen's listener.
        ServiceController<EzPlayerService> c = Robolectric.buildService(EzPlayerService.class).create();
        RecFile r = rec("talk", "2024-01-01", "00:00:50", "1.00MB");
        appfilestoreActivity a = open();
        // A tap selects the row: the title takes its name, rename and share show, and a player
        // start carrying the row's id is queued.
        row(a, 0).performClick();
        assertEquals("talk", a.fileNameView.getText().toString());
        assertEquals(View.VISIBLE, a.renameButton.getVisibility());
        assertEquals(View.VISIBLE, a.shareButton.getVisibility());
        // peek leaves the intent queued so play can deliver it next.
        assertEquals(r.getId(), shadowOf(app).peekNextStartedService().getLongExtra("id", -1));

        // The service reports playback to the screen: the line animation runs, the pause button
        // hides and the row shows the pause icon.
        play(c);
        assertTrue(a.animLineView.isRunning());
        assertEquals(View.GONE, a.pauseButton.getVisibility());
        assertEquals(R.mipmap.pause, icon(rowButton(a, 0)));

        // The progress timer ticks every 50 ms (a 50 s file); the seek bar follows the player.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        // The progress timer runs on its own thread in real time, so the sleep lets it tick
        // against the advanced clock. idle then applies the updates it posted.
        Thread.sleep(200);
        idle();
        // The bar's max equals the 1000 ms duration from the media info provider. Progress is at
        // least 400 because the clock moved 400 ms.
        assertEquals(1000, a.seekBar.getMax());
        assertTrue(a.seekBar.getProgress() >= 400 && a.seekBar.getProgress() < 1000);

        // A further second passes the end of the one-second file. Completion then shows the toast,
        // stops the animation, restores the play icon, queues the notice and records a stop of the
        // player service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertFalse(a.animLineView.isRunning());
        assertEquals(View.VISIBLE, a.pauseButton.getVisibility());
        assertEquals(R.mipmap.play, icon(rowButton(a, 0)));
        assertEquals(EzNoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EzPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sameIdTogglesAndOtherIdPlaysInService() throws Exception {
        rec("one");
        RecFile second = rec("two");
        appfilestoreActivity a = open();
        // Unlike the previous test, the service is created after the screen opens.
        ServiceController<EzPlayerService> c = Robolectric.buildService(EzPlayerService.class).create();
        row(a, 0).performClick();
        play(c);
        shadowOf(app).getNextStartedService(); // the notice

        // A second start for the id already playing pauses it instead of restarting it.
        rowButton(a, 0).performClick(); // same id: pause
        play(c);
        assertFalse(a.animLineView.isRunning());
        assertEquals(R.mipmap.play, icon(rowButton(a, 0)));
        // Pausing queues no notice, so the queue is empty.
        assertNull(shadowOf(app).peekNextStartedService());

        // Resume queues no notice either; otherwise the class check in the later play call would
        // fail on it.
        a.pauseButton.performClick(); // same id again: resume
        play(c);
        assertTrue(a.animLineView.isRunning());
        assertEquals(R.mipmap.pause, icon(rowButton(a, 0)));

        // A start for a different id switches playback. Row 0 goes back to play, row 1 shows
        // pause, and a notice with "from" 1 is queued.
        rowButton(a, 1).performClick(); // another id: plays that file
        play(c);
        assertEquals(second.getId(), a.adapter.playingId.longValue());
        assertEquals(R.mipmap.play, icon(rowButton(a, 0)));
        assertEquals(R.mipmap.pause, icon(rowButton(a, 1)));
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("from", -1));
    }

    @Test
    public void newPlayShowsNoticeAndKeepPlayRequestsFocus() throws Exception {
        rec("memo");
        appfilestoreActivity a = open();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With keep_play off, a play requests no audio focus.
        SharedPreferencesUtils.putValue(app, "keep_play", false);
        row(a, 0).performClick();
        // A fresh service for each play, so nothing from an earlier start affects focus handling.
        play(Robolectric.buildService(EzPlayerService.class).create());
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        Intent notice = shadowOf(app).getNextStartedService();
        assertEquals(EzNoticeService.class.getName(), notice.getComponent().getClassName());
        assertEquals(1, notice.getIntExtra("from", -1));
        // Delivering the queued notice intent to the notice service posts the notification checked
        // under id 102.
        Robolectric.buildService(EzNoticeService.class, notice).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(102));

        // With keep_play on, a new service requests AUDIOFOCUS_GAIN when it plays.
        SharedPreferencesUtils.putValue(app, "keep_play", true);
        row(a, 0).performClick();
        play(Robolectric.buildService(EzPlayerService.class).create());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void renameMovesFileAndUpdatesRowAndStore() throws Exception {
        RecFile r = rec("old");
        appfilestoreActivity a = open();
        row(a, 0).performClick();
        // Renaming needs a selected row; the file, the row label and the stored name and path all
        // move to the new name.
        rename(a, "renamed");
        File renamed = new File(RecordDirectory.recordPath + "/renamed.wav");
        assertTrue(renamed.exists());
        assertFalse(new File(r.getPath()).exists());
        assertEquals("renamed", name(a, 0));
        RecFile stored = DataSupport.find(RecFile.class, r.getId());
        assertEquals("renamed", stored.getName());
        assertEquals(renamed.getPath(), stored.getPath());
    }

    @Test
    public void renameWithEmptyNameOrMissingFileShowsToast() throws Exception {
        RecFile r = rec("keep");
        appfilestoreActivity a = open();
        row(a, 0).performClick();
        Dialog d = clickForDialog(a, R.id.rename);
        // Confirming with the field untouched gives the empty-name toast and leaves file, store
        // and row unchanged.
        d.findViewById(R.id.sure).performClick();
        idle();
        assertEquals(app.getString(R.string.name_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(r.getPath()).exists());
        assertEquals("keep", DataSupport.find(RecFile.class, r.getId()).getName());
        assertEquals("keep", name(a, 0));

        // With the file gone, a rename reports the missing file and keeps the old name and path in
        // both the store and the list.
        new File(r.getPath()).delete();
        rename(a, "gone");
        assertEquals(app.getString(R.string.fail_file_is_not_exists), ShadowToast.getTextOfLatestToast());
        RecFile stored = DataSupport.find(RecFile.class, r.getId());
        assertEquals("keep", stored.getName());
        assertEquals(r.getPath(), stored.getPath());
        assertEquals("keep", name(a, 0));
    }

    @Test
    public void deleteRemovesRowStoreAndFile() throws Exception {
        RecFile gone = rec("gone");
        rec("stays");
        // save_size starts at 2, one per record; deleting one must leave 1.
        SharedPreferencesUtils.putValue(app, "save_size", 2);
        // A one-element array lets the lambda below change the count.
        int[] updates = {0};
        // callbacks is a private list in the UpdateInformer singleton. Adding a counting callback
        // through reflection shows that one delete sends exactly one update.
        Field f = UpdateInformer.class.getDeclaredField("callbacks");
        f.setAccessible(true);
        ((List<UpdateInformer.OnUpdateCallBack>) f.get(UpdateInformer.getInstance())).add(() -> updates[0]++);
        appfilestoreActivity a = open();
        row(a, 0).performClick();
        clickForDialog(a, R.id.delete).findViewById(R.id.sure).performClick();
        idle();
        assertNull(DataSupport.find(RecFile.class, gone.getId()));
        assertFalse(new File(gone.getPath()).exists());
        assertEquals(1, SharedPreferencesUtils.getValue(app, "save_size", 0));
        assertEquals(1, updates[0]);
        assertEquals(1, a.recyclerView.getChildCount());
        assertEquals("stays", name(a, 0));
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void deletingLastRowShowsEmptyView() throws Exception {
        rec("only");
        appfilestoreActivity a = open();
        row(a, 0).performClick();
        // Deleting the only record empties the store and list, shows the empty view, resets the
        // title to "Voice Record" and hides rename.
        clickForDialog(a, R.id.delete).findViewById(R.id.sure).performClick();
        idle();
        assertTrue(DataSupport.findAll(RecFile.class).isEmpty());
        assertEquals(0, a.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        assertEquals("Voice Record", a.fileNameView.getText().toString());
        assertEquals(View.INVISIBLE, a.renameButton.getVisibility());
    }

    @Test
    public void shareOpensChooserWithProviderUri() throws Exception {
        RecFile r = rec("shared");
        appfilestoreActivity a = open();
        row(a, 0).performClick();
        a.shareButton.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/shared.wav"));
    }

    @Test
    public void sortDialogSavesChoiceOrdersListAndCancelRestores() throws Exception {
        rec("big", "2024-01-01", "00:00:03", "3.00MB");
        rec("small", "2024-01-02", "00:00:01", "1.00MB");
        appfilestoreActivity a = open();
        Dialog dialog = clickForDialog(a, R.id.sort);
        // Size key with ascending order, confirmed: rank_index 2 and rank_sequence true are saved,
        // and the 1.00MB "small" comes first.
        dialog.findViewById(R.id.ll_size).performClick();
        dialog.findViewById(R.id.positive_sequence).performClick();
        dialog.findViewById(R.id.sure).performClick();
        idle();
        assertEquals(2, SharedPreferencesUtils.getValue(app, "rank_index", 0));
        assertEquals(true, SharedPreferencesUtils.getValue(app, "rank_sequence", false));
        assertEquals("small", name(a, 0));

        dialog = clickForDialog(a, R.id.sort);
        dialog.findViewById(R.id.ll_date).performClick();
        dialog.findViewById(R.id.inverted_sequence).performClick();
        // Choosing date descending and then "no" closes the dialog and leaves rankIndex,
        // rankSequence and the order unchanged.
        dialog.findViewById(R.id.no).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, a.rankIndex);
        assertTrue(a.rankSequence);
        assertEquals("small", name(a, 0));
        // The saved choice orders the list and is what the dialog shows when the screen opens again.
        a = open();
        assertEquals("small", name(a, 0));
        ImageView size = (ImageView) clickForDialog(a, R.id.sort).findViewById(R.id.iv_button_size);
        // The size row's icon shows the checked mark, read back from the saved rank_index.
        assertEquals(R.mipmap.checked, icon(size));
    }

    @Test
    public void sortOrdersByEachKeyBothWays() throws Exception {
        rec("a", "2024-01-02", "00:00:03", "1.00MB");
        rec("b", "2024-01-03", "00:00:01", "2.00MB");
        rec("c", "2024-01-01", "00:00:02", "3.00MB");
        appfilestoreActivity a = open();
        // date: true is newest first; time and size: true is ascending.
        String[] want = {"bac", "cab", "bca", "acb", "abc", "cba"};
        for (int k = 0; k < 6; k++) {
            // k / 2 picks key 0 date, 1 time or 2 size, and even k passes true. For example, k 2
            // sorts by time ascending: b 1 s, c 2 s, a 3 s, giving "bca".
            a.sortRecord(k / 2, k % 2 == 0);
            String order = "";
            // sortRecord reorders the adapter's list directly, so the order can be read before any
            // layout.
            for (RecFile r : a.adapter.recFiles) order += r.getName();
            assertEquals(want[k], order);
        }
        // After the last sort, by size descending as "cba", the laid-out first row is c.
        idle();
        assertEquals("c", name(a, 0));
    }

    @Test
    public void renameOntoATakenNameChangesNothing() throws Exception {
        RecFile r = rec("keep");
        RecFile taken = rec("taken");
        appfilestoreActivity a = open();
        row(a, 0).performClick();
        rename(a, "taken");
        // A name already used by another record gives the toast, and neither record's file or path
        // changes.
        assertEquals(app.getString(R.string.name_cant_be_used), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(r.getPath()).exists());
        assertEquals(r.getPath(), DataSupport.find(RecFile.class, r.getId()).getPath());
        assertEquals(taken.getPath(), DataSupport.find(RecFile.class, taken.getId()).getPath());
        assertEquals("keep", name(a, 0));
    }

    @Test
    public void serviceWithNoListenerPlaysTogglesAndCompletes() throws Exception {
        // The player screen's rows start the service with no listener attached.
        Intent intent = new Intent(app, EzPlayerService.class).putExtra("id", rec("alone").getId());
        // The intent carries only the id, so every start command below refers to the same
        // recording.
        ServiceController<EzPlayerService> c = Robolectric.buildService(EzPlayerService.class, intent).create();
        // zero length; not sticky, so the system brings no null intent after killing it
        assertEquals(Service.START_NOT_STICKY, c.get().onStartCommand(intent, 0, 1));
        // The second start for the same id pauses, and the third resumes.
        c.startCommand(0, 2); // pause
        c.startCommand(0, 3); // resume
        // Two seconds outlast the one-second file after resuming, so completion shows its toast
        // with no screen attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchReleasesVisualizerMissingFileFailsAndDestroyEndsTimer() throws Exception {
        rec("one", "2024-01-01", "00:00:50", "1.00MB");
        rec("two");
        // The "lost" record keeps its row but loses its file.
        new File(rec("lost").getPath()).delete();
        appfilestoreActivity a = open();
        ServiceController<EzPlayerService> c = Robolectric.buildService(EzPlayerService.class).create();
        row(a, 0).performClick();
        play(c);
        // The private visualizer field is read now, while the first recording is playing.
        Visualizer first = ReflectionHelpers.getField(c.get(), "visualizer");
        shadowOf(app).getNextStartedService(); // the notice
        rowButton(a, 1).performClick(); // another recording: the first one's visualizer is released
        play(c);
        // Calling getEnabled on a released Visualizer throws IllegalStateException, which proves
        // the switch released the first one.
        assertThrows(IllegalStateException.class, first::getEnabled);
        // Discards the notice queued by the second play.
        shadowOf(app).getNextStartedService();

        rowButton(a, 2).performClick(); // its file is gone: the failure shows, playback ends
        play(c);
        assertEquals(app.getString(R.string.fail_file_is_not_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(a.animLineView.isRunning());
        assertEquals(R.mipmap.play, icon(rowButton(a, 2)));
        // A failed play queues no notice, and the stop recorded next is the player service.
        assertNull(shadowOf(app).peekNextStartedService()); // no playing notice
        assertEquals(EzPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The timer is read before destroy, since that call cancels it.
        Timer timer = ReflectionHelpers.getField(c.get(), "timer");
        c.destroy(); // cancels the progress timer
        // java.util.Timer refuses new tasks with IllegalStateException once cancelled.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override public void run() { }
        }, 1));
    }
}
