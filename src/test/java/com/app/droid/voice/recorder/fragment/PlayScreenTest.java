/*
 * Robolectric tests for the play screen: appPlayActivity hosts EzPlayFragment in fl_container and
 * is opened with the id of the last of three saved recordings. saveRecordings creates empty files
 * a, b and c with records, and the shadow player makes each one last five seconds. Tests move
 * playback by advancing the main looper clock with idle. They drive the buttons through click and
 * read the fragment's currentFile, mediaPlayer, recFiles and fileAdapter fields.
 */
package com.app.droid.voice.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.appPlayActivity;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.util.RecordDirectory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    /**
     * Kept in creation order a, b, c, so index 2 is c.
     */
    private final List<RecFile> saved = new ArrayList<>();
    private appPlayActivity activity;
    private EzPlayFragment fragment;

    @Before
    public void saveRecordings() throws Exception {
        // The host's player: every file lasts 5 s and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The directory must exist before createNewFile runs.
        RecordDirectory.createRecordDir();
        for (String name : Arrays.asList("a", "b", "c")) {
            File f = new File(RecordDirectory.recordPath, name + ".wav");
            f.createNewFile();
            RecFile r = new RecFile();
            r.setName(name);
            r.setPath(f.getPath());
            r.setTime("00:00:05");
            r.save();
            saved.add(r);
        }
    }

    private void open() {
        // The id of c picks the recording to play first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), appPlayActivity.class)
                .putExtra("id", saved.get(2).getId());
        activity = Robolectric.buildActivity(appPlayActivity.class, intent).setup().get();
        idle(0);
        // Looked up after idling, so the fragment has been added to its container.
        fragment = (EzPlayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * idleFor moves the clock and runs any task that comes due, which also moves the shadow
     * player's position.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int buttonIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_button)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void playsNewestAtOnceSeeksFollowsWaveAndGoesBack() {
        open();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals("c", fragment.currentFile.getName());
        assertTrue(fragment.mediaPlayer.isPlaying());
        // A 5000 ms duration shows as 00:05 for both the maximum and total time, and it sets the
        // bar's max.
        assertEquals("00:05", text(R.id.time_max));
        assertEquals("00:05", text(R.id.time));
        assertEquals(5000, seekBar.getMax());
        assertEquals(R.mipmap.pause, buttonIcon());
        idle(1000);
        assertEquals("00:01", text(R.id.time_current));
        // After one second the bar is within 50 ms of 1000.
        assertEquals(1000, seekBar.getProgress(), 50);
        idle(1000);
        assertEquals("00:02", text(R.id.time_current));

        // The visualizer's waveform peak 127 sets the wave to (127 + 128) / 3.
        Visualizer visualizer = ReflectionHelpers.getField(fragment, "visualizer");
        ShadowVisualizer sv = Shadow.extract(visualizer);
        // A capture size of 4 makes the waveform buffer four bytes; the source writes the peak
        // into the second one.
        ReflectionHelpers.setField(sv, "captureSize", 4);
        sv.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] bytes) {
                bytes[1] = 127;
                return Visualizer.SUCCESS;
            }
        });
        sv.triggerDataCapture();
        assertEquals(85, ((WaveLineView) activity.findViewById(R.id.waveLineView)).getVolume());

        seekBar.setProgress(4000);
        // Setting the progress and ending the touch seeks the player to 4000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(4000, fragment.mediaPlayer.getCurrentPosition());

        // keep_play defaults on: focus was requested, and a transient loss pauses.
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(fragment.mediaPlayer.isPlaying());

        RecFile added = new RecFile();
        // An empty record saved now sorts first after the reload. The adapter holds the fragment's
        // own list, which grows to four.
        added.save();
        fragment.reloadFiles();
        assertSame(fragment.recFiles, fragment.fileAdapter.recFiles);
        assertEquals(4, fragment.fileAdapter.getItemCount());
        assertEquals(added.getId(), fragment.fileAdapter.recFiles.get(0).getId());

        click(R.id.back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void prevAndNextWalkTheReversedListAndWrapAtBothEnds() {
        open();
        // Reversed order: c, b, a; next goes to a lower index, prev to a higher one.
        click(R.id.btn_next);
        // From c at index 0, next wraps to a at the end. Prev from a wraps to c, and prev again
        // reaches b.
        assertEquals("a", fragment.currentFile.getName());
        assertTrue(fragment.mediaPlayer.isPlaying());
        click(R.id.btn_pre);
        assertEquals("c", fragment.currentFile.getName());
        click(R.id.btn_pre);
        assertEquals("b", fragment.currentFile.getName());
        assertTrue(fragment.mediaPlayer.isPlaying());
        // Switching files starts the new one from position 0.
        assertEquals(0, fragment.mediaPlayer.getCurrentPosition(), 50);
        idle(1000);
        assertEquals(1000, fragment.mediaPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void pauseThenResumeKeepsThePosition() {
        open();
        idle(2000);
        click(R.id.iv_button);
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.play, buttonIcon());
        // The paused position stays fixed for three seconds of clock time, and the label stays at
        // 00:02.
        int paused = fragment.mediaPlayer.getCurrentPosition();
        idle(3000);
        assertEquals(paused, fragment.mediaPlayer.getCurrentPosition());
        assertEquals("00:02", text(R.id.time_current));
        click(R.id.iv_button);
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.pause, buttonIcon());
        idle(1000);
        // Resuming continues from the paused position, so one second adds 1000.
        assertEquals(paused + 1000, fragment.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void completionToastsAndResetsTheButtonThenPlaysAgain() {
        open();
        // Five seconds reach the end: the toast shows, the player is released to null, and time
        // and bar stay at the end.
        idle(5000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.play, buttonIcon());
        assertNull(fragment.mediaPlayer);
        assertEquals("00:05", text(R.id.time_current));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        // The button builds a new player that starts from 0.
        click(R.id.iv_button);
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.pause, buttonIcon());
        assertEquals(0, fragment.mediaPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void aMissingFileStartsNothing() {
        // With c's file deleted, c is still selected, but the player never starts and the play
        // icon stays.
        assertTrue(new File(saved.get(2).getPath()).delete());
        open();
        assertEquals("c", fragment.currentFile.getName());
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.play, buttonIcon());
    }
}
