/*
 * Drives the recorder end to end under Robolectric, with no real microphone. setUp installs a fake
 * AudioRecord source that gives each recorder instance three batches of one constant sample value.
 * The tests then tap record, pause, complete and delete on the home fragment and on the record
 * screen, or bind EzRecorderService directly, and check the WAV files, RecFile rows, toasts, wake
 * locks, ringer mode and notification that result. Recording runs off the main thread, so waitPart
 * polls the per-instance read counter before idling the main looper to run what the recorder
 * posted. setUp resets static state in Save, RecordDirectory and the two informers because it
 * outlives a single test.
 */
package com.app.droid.voice.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.appMainActivity;
import com.app.droid.voice.recorder.appRecordActivity;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.service.EzNoticeService;
import com.app.droid.voice.recorder.service.EzRecorderService;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.Save;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

/** Recording end to end: engine, the three recording screens, calls, ringer, notification. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFlowTest {
    /** Each AudioRecord the app makes, in order; part k delivers 3 batches of value 500 * (k + 1). */
    private final List<AudioRecord> records = new ArrayList<>();
    /**
     * Kept in step with records: reads.get(k) counts calls to readInShortArray on record k. Counts
     * 0 to 2 are data batches, so a value of 4 or more means all three batches went out and the
     * recorder asked once more and got an empty read.
     */
    private final List<Integer> reads = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Asks Robolectric to bind the real EzRecorderService, so bindRecorder and the screens get
        // a working binder. tearDown clears it so later test classes in the same JVM are
        // unaffected.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own empty folder, so part files and WAV numbers from one test cannot
        // satisfy or break the checks of another.
        setRecordPath();
        // ButterKnife ignores a click until the main looper runs its re-enable post; a test that
        // ended between the two leaves it off
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // Save and RecordDirectory hold static fields that outlive a test; one test sets count 1
        // and recording true, and another sets the rate to 8000, so each start is reset here.
        Save.count = 0;
        Save.recording = false;
        RecordDirectory.sampleRate = 16000;
        // The informers are singletons, so listeners from activities and fragments of earlier
        // tests would otherwise still receive updates.
        SwitchInformer.getInstance().callbacks.clear();
        UpdateInformer.getInstance().callbacks.clear();
        // Several checks depend on an empty table: the default name "Recording #1" and the
        // next-index arithmetic come from the stored rows.
        for (RecFile f : DataSupport.findAll(RecFile.class)) DataSupport.delete(RecFile.class, f.getId());
        // The provider is asked once per AudioRecord; k is that instance's position in creation
        // order, so the first take is 0, the resumed take 1, and so on.
        ShadowAudioRecord.setSourceProvider(ar -> {
            final int k;
            synchronized (records) {
                // The contains check means a repeated call for the same instance keeps its
                // original index instead of adding a duplicate.
                if (!records.contains(ar)) { records.add(ar); reads.add(0); }
                k = records.indexOf(ar);
            }
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                    int n;
                    // The counter is read and bumped under the lock because the recorder thread
                    // reads while the test thread polls readsOf.
                    synchronized (records) { n = reads.get(k); reads.set(k, n + 1); }
                    // From the fourth call on, the source returns 0 samples and sleeps 5 ms, so a
                    // caller that keeps reading gets empty results at a slow pace.
                    if (n >= 3) {
                        try { Thread.sleep(5); } catch (InterruptedException ignored) { }
                        return 0;
                    }
                    // The value marks the part in the audio: part 0 writes 500, part 1 writes
                    // 1000, part 2 writes 1500. This lets the WAV checks find where one part ends
                    // and the next begins.
                    Arrays.fill(data, off, off + size, (short) (500 * (k + 1)));
                    return size;
                }
            };
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        ShadowAudioRecord.clearSource();
    }

    /**
     * Robolectric names its temp dir "robolectric-Class_method...", and the recorder joins part paths
     * with "_" (a device's storage path has none), so RecordDirectory.recordPath, fixed once per JVM, is pointed
     * at a fresh folder without "_" for each test.
     */
    private static void setRecordPath() throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Object unsafe = ReflectionHelpers.getStaticField(unsafeClass, "theUnsafe");
        java.lang.reflect.Field field = Class.forName(RecordDirectory.class.getName()).getField("recordPath");
        // staticFieldBase and staticFieldOffset locate the storage of recordPath, and putObject
        // writes the new path there directly.
        Object base = unsafeClass.getMethod("staticFieldBase", java.lang.reflect.Field.class).invoke(unsafe, field);
        Object offset = unsafeClass.getMethod("staticFieldOffset", java.lang.reflect.Field.class).invoke(unsafe, field);
        unsafeClass.getMethod("putObject", Object.class, long.class, Object.class)
                .invoke(unsafe, base, offset, Files.createTempDirectory("rec") + "/ETRecord");
        // If the system temp path itself held a "_", the joined part list could not be split back.
        // The test fails here rather than with a confusing error later.
        assertFalse(RecordDirectory.recordPath.contains("_"));
    }

    private static void idle() {
        // Runs the tasks posted to the main looper so far: click handlers, fragment commits,
        // service connections and the recorder's UI posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until part k has delivered all its batches, then runs what they posted. */
    private void waitPart(int k) throws InterruptedException {
        // Polls at most 500 times 10 ms, about 5 s, for the fourth read.
        for (int i = 0; i < 500 && readsOf(k) < 4; i++) Thread.sleep(10);
        assertTrue("part " + k + " recorded", readsOf(k) >= 4);
        // Once the batches are read, this runs what the recorder posted for them, such as informer
        // callbacks and wave updates.
        idle();
    }

    private int readsOf(int k) {
        // Returns 0 while record k has not been created, so waitPart can be called before the
        // recorder starts.
        synchronized (records) { return reads.size() > k ? reads.get(k) : 0; }
    }

    private boolean stopped(int k) {
        // Pausing is expected to stop the AudioRecord of the current part, not only stop reading
        // from it.
        return records.get(k).getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;
    }

    private int partBytes() {
        // 16 and 2 are the values of AudioFormat.CHANNEL_IN_MONO and ENCODING_PCM_16BIT. The tests
        // expect each part to add three minimum-size buffers of bytes to the WAV data.
        return 3 * AudioRecord.getMinBufferSize(RecordDirectory.sampleRate, 16, 2);
    }

    private void grant() {
        // Without these grants the recording screens show a permission dialog instead of
        // recording, as the tests that answer "no" rely on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.READ_PHONE_STATE);
    }

    private void pref(String key, Object value) {
        SharedPreferencesUtils.putValue(app, key, value);
    }

    private EzRecordFragment recordOnHome(appMainActivity home) {
        // The small lottie view on home opens EzRecordFragment in main_new; idle commits that
        // transaction so the lookup below finds it.
        home.findViewById(R.id.lottie_small).performClick();
        idle();
        return (EzRecordFragment) home.getFragmentManager().findFragmentById(R.id.main_new);
    }

    private static void confirm(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if no dialog is up, instead of clicking a view in a dialog that was already
        // dismissed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String tag(ByteBuffer b) {
        byte[] tag = new byte[4];
        // Reads four bytes and moves the buffer position past them, so the checks below walk the
        // header in order.
        b.get(tag);
        return new String(tag, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** Checks the WAV header against rate and data size and returns the samples. */
    private static short[] wav(String path, int rate, int dataBytes) throws Exception {
        // RIFF fields are little-endian.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The canonical header is 44 bytes, so the file is exactly the header plus the PCM data.
        assertEquals(44 + dataBytes, b.capacity());
        assertEquals("RIFF", tag(b));
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
        // data.
        assertEquals(36 + dataBytes, b.getInt());
        assertEquals("WAVEfmt ", tag(b) + tag(b));
        // fmt size, PCM, mono, rate, byte rate, block align, bits
        assertEquals(Arrays.asList(16, 1, 1, rate, rate * 2, 2, 16), Arrays.asList(b.getInt(), (int) b.getShort(),
                (int) b.getShort(), b.getInt(), b.getInt(), (int) b.getShort(), (int) b.getShort()));
        assertEquals("data", tag(b));
        assertEquals(dataBytes, b.getInt());
        short[] samples = new short[dataBytes / 2];
        // The short view starts at the current position 44 and takes the buffer's little-endian
        // order, so samples read back as the source wrote them.
        b.asShortBuffer().get(samples);
        return samples;
    }

    /** Binds the recorder service with the given highest index; the binder is in [0] once connected. */
    private EzRecorderService.MyBinder[] bindRecorder(int indexMax) {
        // A one-slot array because the anonymous connection can only capture an effectively final
        // local; it stays null until the looper runs onServiceConnected.
        final EzRecorderService.MyBinder[] binder = new EzRecorderService.MyBinder[1];
        // index_max sets the number used in file names: with 3, the engine test's parts are
        // Recording30.pcm and Recording31.pcm and the WAV is "Recording #3.wav".
        app.bindService(new Intent(app, EzRecorderService.class).putExtra("index_max", indexMax), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = (EzRecorderService.MyBinder) service;
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        idle();
        return binder;
    }

    @Test
    public void engineRecordsPartsAcrossPauseAndJoinsThemIntoOneWav() throws Exception {
        RecordDirectory.sampleRate = 8000;
        final List<ArrayList<Short>> batches = new ArrayList<>();
        // Collects every batch the engine publishes through SwitchInformer, to check count and
        // content.
        SwitchInformer.getInstance().register(batches::add);
        EzRecorderService.MyBinder[] binder = bindRecorder(3);
        waitPart(0);
        assertEquals(3, batches.size());
        assertEquals(Short.valueOf((short) 500), batches.get(0).get(0));
        binder[0].pauseRecording();
        assertTrue(stopped(0));
        // With Save.count at 1, the resumed take is recorded as the second part, Recording31.pcm,
        // and not on top of the first.
        Save.count = 1;
        Save.recording = true;
        binder[0].restartRecording();
        idle();
        waitPart(1);
        binder[0].pauseRecording();
        String part0 = RecordDirectory.recordPath + "/Recording30.pcm", part1 = RecordDirectory.recordPath + "/Recording31.pcm";
        // The part paths are joined with "_", so the recording folder must contain none (see
        // setRecordPath).
        assertEquals(part0 + "_" + part1, SharedPreferencesUtils.getValue(app, "savePcmPath", ""));

        binder[0].completeRecording(app);
        short[] samples = wav(RecordDirectory.recordPath + "/Recording #3.wav", 8000, 2 * partBytes());
        assertEquals(500, samples[0]);
        // The two parts are equal in size, so the last sample of the first half and the first of
        // the second mark the join: 500 then 1000.
        assertEquals(500, samples[samples.length / 2 - 1]);
        assertEquals(1000, samples[samples.length / 2]);
        assertEquals(1000, samples[samples.length - 1]);

        // a part listed in savePcmPath that no longer exists is skipped; the next number is used
        assertTrue(new File(part0).delete());
        // Runs again on the same savePcmPath. With part0 gone only part1 remains, so the WAV holds
        // partBytes of 1000s and takes number 4.
        binder[0].completeRecording(app);
        samples = wav(RecordDirectory.recordPath + "/Recording #4.wav", 8000, partBytes());
        assertEquals(1000, samples[0]);
    }

    @Test
    public void homeRecordButtonRecordsPausesResumesSavesAndDeletes() throws Exception {
        grant();
        appMainActivity home = Robolectric.buildActivity(appMainActivity.class).setup().get();
        EzRecordFragment fragment = recordOnHome(home);
        waitPart(0);
        // Kept to check later that a pause or resume tap releases this first lock.
        PowerManager.WakeLock lock = ReflectionHelpers.getField(fragment, "wakeLock");
        View button = fragment.getView().findViewById(R.id.iv_button);
        // The first tap pauses; the second resumes, which creates record 1.
        button.performClick();
        assertTrue(stopped(0));
        button.performClick();
        idle();
        waitPart(1);
        fragment.getView().findViewById(R.id.btn_complete).performClick();
        idle();

        List<RecFile> rows = DataSupport.findAll(RecFile.class);
        assertEquals(1, rows.size());
        RecFile row = rows.get(0);
        assertEquals(1, row.getIndex());
        assertEquals("Recording #1", row.getName());
        assertEquals(RecordDirectory.recordPath + "/Recording #1.wav", row.getPath());
        // Duration formatted as hh:mm:ss and size as megabytes with one or two decimals.
        assertTrue(row.getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(row.getSize().matches("\\d+\\.\\d{1,2}MB"));
        assertNotNull(row.getWhen());
        short[] samples = wav(row.getPath(), 16000, 2 * partBytes());
        assertEquals(1000, samples[samples.length - 1]);
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
        assertNull(home.getFragmentManager().findFragmentById(R.id.main_new));
        assertEquals(View.GONE, home.findViewById(R.id.main_new).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.old_main).getVisibility());
        // After a save the home panel offers the next index as the default name.
        assertEquals("Recording #2", ((TextView) home.findViewById(R.id.name)).getText().toString());
        // Part files are removed once they are joined into the WAV.
        assertFalse(new File(RecordDirectory.recordPath + "/Recording10.pcm").exists());
        assertFalse("first lock released on the next tap", lock.isHeld());
        assertFalse("wake lock ends with the screen", ((PowerManager.WakeLock) ReflectionHelpers.getField(fragment, "wakeLock")).isHeld());

        // The second take starts at once and uses record 2; its first part is again written as
        // Recording10.pcm.
        fragment = recordOnHome(home);
        waitPart(2);
        File part = new File(RecordDirectory.recordPath + "/Recording10.pcm");
        assertTrue(part.exists());
        fragment.getView().findViewById(R.id.btn_delete).performClick();
        // Confirming delete removes the part, stops the AudioRecord, adds no row and closes the
        // fragment.
        confirm(R.id.sure);
        assertFalse(part.exists());
        assertTrue(stopped(2));
        assertEquals(1, DataSupport.findAll(RecFile.class).size());
        assertNull(home.getFragmentManager().findFragmentById(R.id.main_new));
        assertEquals(View.VISIBLE, home.findViewById(R.id.old_main).getVisibility());
    }

    @Test
    public void recordScreenAsksPermissionsThenRecordsNextIndexAndReturnsOk() throws Exception {
        // Indexes 1, 4 and 2: the new take must be numbered 5, one above the highest stored index,
        // not from the row count (4) or the last row saved (3).
        for (int index : new int[]{1, 4, 2}) {
            RecFile f = new RecFile();
            f.setIndex(index);
            f.save();
        }
        appRecordActivity activity = Robolectric.buildActivity(appRecordActivity.class).setup().get();
        idle();
        // Without permissions the screen shows a dialog; "no" declines, and no AudioRecord is ever
        // made.
        confirm(R.id.no);
        assertTrue(records.isEmpty());

        grant();
        activity.findViewById(R.id.iv_button).performClick();
        idle();
        waitPart(0);
        activity.findViewById(R.id.back).performClick();
        // Back asks first, and "close" only dismisses the dialog, so the take and the screen
        // survive.
        confirm(R.id.close);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_complete).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Rows come back in insertion order here, so the fourth row is the new one.
        RecFile row = DataSupport.findAll(RecFile.class).get(3);
        assertEquals(5, row.getIndex());
        assertEquals("Recording #5", row.getName());
        wav(RecordDirectory.recordPath + "/Recording #5.wav", 16000, partBytes());

        // back, confirmed, discards the take and closes without a result
        activity = Robolectric.buildActivity(appRecordActivity.class).setup().get();
        idle();
        waitPart(1);
        activity.findViewById(R.id.back).performClick();
        confirm(R.id.sure);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Discarding removes the take's part file and leaves the table at its four rows.
        assertFalse(new File(RecordDirectory.recordPath + "/Recording50.pcm").exists());
        assertEquals(4, DataSupport.findAll(RecFile.class).size());
    }

    @Test
    public void homePanelShowsEditsAndRefreshesNameAndWaveFollowsSamples() throws Exception {
        appMainActivity home = Robolectric.buildActivity(appMainActivity.class).setup().get();
        TextView name = home.findViewById(R.id.name);
        EditText edit = home.findViewById(R.id.edit_text);
        assertEquals("Recording #1", name.getText().toString());
        home.findViewById(R.id.edit_pen).performClick();
        // The pen moves focus to the editor, and typing shows in the name label as it goes.
        assertTrue(edit.isFocused());
        edit.setText("Meeting");
        assertEquals("Meeting", name.getText().toString());
        // Blank text, once focus leaves, puts the default name back.
        edit.setText(" ");
        edit.clearFocus();
        assertEquals("Recording #1", name.getText().toString());

        RecFile f = new RecFile();
        f.setIndex(4);
        f.save();
        // A fresh notifyUpdate makes home re-read the rows: highest index 4 gives "Recording #5"
        // in both the label and the editor.
        UpdateInformer.getInstance().notifyUpdate();
        assertEquals("Recording #5", name.getText().toString());
        assertEquals("Recording #5", edit.getText().toString());

        // Recording is started through the service alone; home's wave still follows the samples it
        // produces.
        app.bindService(new Intent(app, EzRecorderService.class), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName n, IBinder s) { }
            @Override public void onServiceDisconnected(ComponentName n) { }
        }, Context.BIND_AUTO_CREATE);
        idle();
        waitPart(0);
        // Part 0's samples are all 500, and the wave line shows volume 50 for them.
        assertEquals(50, ((WaveLineView) home.findViewById(R.id.waveLineView)).getVolume());
    }

    @Test
    public void recordingModeSetsWakeLockWhichEndsWithScreen() throws Exception {
        grant();
        // With luminance_index 1 the screen holds a SCREEN_DIM_WAKE_LOCK while recording.
        pref("luminance_index", 1);
        ActivityController<appRecordActivity> controller = Robolectric.buildActivity(appRecordActivity.class).setup();
        idle();
        PowerManager.WakeLock first = ReflectionHelpers.getField(controller.get(), "wakeLock");
        assertTrue(first.isHeld());
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int) ReflectionHelpers.getField(first, "mFlags"));
        waitPart(0);
        // A pause tap swaps in a new wake lock: the first is released, and the second is held
        // until the activity is destroyed.
        controller.get().findViewById(R.id.iv_button).performClick();
        PowerManager.WakeLock second = ReflectionHelpers.getField(controller.get(), "wakeLock");
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());
        controller.pause().stop().destroy();
        assertFalse(second.isHeld());
    }

    /** Outgoing call, ringing and answering each pause the running part; a tap resumes the next. */
    private void callsPause(View button, int part) throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each of the three call events pauses the current part, and a tap resumes into a new one,
        // so one run uses records part through part + 2.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        idle();
        assertTrue(stopped(part));
        button.performClick();
        idle();
        waitPart(part + 1);
        // The phone-state broadcast comes first; setCallState on the shadow TelephonyManager then
        // delivers the state to its registered listeners.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(stopped(part + 1));
        button.performClick();
        idle();
        waitPart(part + 2);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(stopped(part + 2));
        // Returns the call state to idle so a later call of this helper starts from a quiet phone.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void callsPauseRecordingInBothRecordingScreens() throws Exception {
        grant();
        // With onCalling on, calls pause the take.
        pref("onCalling", true);
        ActivityController<appRecordActivity> controller = Robolectric.buildActivity(appRecordActivity.class).setup();
        idle();
        waitPart(0);
        callsPause(controller.get().findViewById(R.id.iv_button), 0);
        controller.pause().stop().destroy();

        appMainActivity home = Robolectric.buildActivity(appMainActivity.class).setup().get();
        EzRecordFragment fragment = recordOnHome(home);
        // The record screen above used records 0 to 2, so home's take is record 3.
        waitPart(3);
        callsPause(fragment.getView().findViewById(R.id.iv_button), 3);
    }

    @Test
    public void ringerIsSilencedWhileRecordingAndRestored() throws Exception {
        grant();
        // Both settings on: recording silences the ringer and every way of stopping gives the
        // earlier mode back.
        pref("disturb_power", true);
        pref("notifi_voice", true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The user's own mode comes back, not always normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        appRecordActivity activity = Robolectric.buildActivity(appRecordActivity.class).setup().get();
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        waitPart(0);
        // Pause restores the user's mode and resume silences again, each at once, before any idle.
        activity.findViewById(R.id.iv_button).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        idle();
        activity.findViewById(R.id.iv_button).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        idle();
        waitPart(1);
        activity.findViewById(R.id.btn_complete).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        appMainActivity home = Robolectric.buildActivity(appMainActivity.class).setup().get();
        EzRecordFragment fragment = recordOnHome(home);
        // Opening the home fragment silences at once, since it starts recording right away.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        waitPart(2);
        fragment.getView().findViewById(R.id.btn_delete).performClick();
        confirm(R.id.sure);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // leaving the screen by the system back while recording restores it too
        ActivityController<appRecordActivity> controller = Robolectric.buildActivity(appRecordActivity.class).setup();
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        waitPart(3);
        controller.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void withoutATakeCompleteDoesNothingAndDeleteCloses() throws Exception {
        appRecordActivity activity = Robolectric.buildActivity(appRecordActivity.class).setup().get();
        idle();
        // With permissions declined there is no take: complete does nothing, and a confirmed back
        // closes the screen.
        confirm(R.id.no);
        activity.findViewById(R.id.btn_complete).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        confirm(R.id.sure);
        assertTrue(activity.isFinishing());

        appMainActivity home = Robolectric.buildActivity(appMainActivity.class).setup().get();
        EzRecordFragment fragment = recordOnHome(home);
        // Home's fragment asks for permissions too; after declining, complete is ignored and a
        // confirmed delete closes the fragment with no rows and no AudioRecord made.
        confirm(R.id.no);
        fragment.getView().findViewById(R.id.btn_complete).performClick();
        fragment.getView().findViewById(R.id.btn_delete).performClick();
        confirm(R.id.sure);
        assertNull(home.getFragmentManager().findFragmentById(R.id.main_new));
        assertTrue(DataSupport.findAll(RecFile.class).isEmpty());
        assertTrue(records.isEmpty());
    }

    @Test
    public void permissionDialogOpensPolicyAccessOnceThenAsksForPermissions() throws Exception {
        appMainActivity home = Robolectric.buildActivity(appMainActivity.class).setup().get();
        recordOnHome(home);
        // While notification policy access is missing, "sure" opens its settings page, and only
        // that: no second activity and no permission request.
        confirm(R.id.sure);
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(home).getLastRequestedPermission());

        // With access granted, a second record tap and "sure" go on to the runtime permission
        // request, with request code 2.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        home.getFragmentManager().findFragmentById(R.id.main_new).getView().findViewById(R.id.iv_button).performClick();
        confirm(R.id.sure);
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void startingRecordingPostsNotificationThatOpensHome() throws Exception {
        grant();
        Robolectric.buildActivity(appRecordActivity.class).setup();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Scans the started services in order until the notice service turns up.
        while (!EzNoticeService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService(); // the bound recorder is listed too
        }
        assertEquals(0, started.getIntExtra("from", -1));
        // Robolectric records started services without running them, so the notice service is
        // built and started here with the same intent.
        Robolectric.buildService(EzNoticeService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(101);
        assertNotNull(notification);
        // Inflates the notification's remote views so the tap on their root can be simulated.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        content.findViewById(R.id.rv_root).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(appMainActivity.class.getName(), opened.getComponent().getClassName());
        waitPart(0);
    }

    @Test
    public void serviceCreatedWhileSaveSaysRecordingStillRecords() throws Exception {
        // a new service has no canvas to continue, so it records a new one
        Save.count = 1;
        Save.recording = true;
        EzRecorderService.MyBinder[] binder = bindRecorder(2);
        waitPart(0);
        binder[0].pauseRecording();
        binder[0].completeRecording(app);
        wav(RecordDirectory.recordPath + "/Recording #2.wav", 16000, partBytes());
    }

    @Test
    public void recordingNotificationStillOpensItsScreenAfterPlaybackNotice() throws Exception {
        // The same service gets a recording notice (from 0) and then a playback notice (from 1);
        // notification 101 must still lead to fragment 0.
        Robolectric.buildService(EzNoticeService.class, new Intent().putExtra("from", 0)).create().startCommand(0, 1)
                .withIntent(new Intent().putExtra("from", 1)).startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View content = shadowOf(manager).getNotification(101).contentView.apply(app, new FrameLayout(app));
        content.findViewById(R.id.rv_root).performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("fragment", -1));
    }
}
