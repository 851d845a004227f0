/*
 * Wires four buttons to other screens and keeps the recorder panel fragment in old_main. When the
 * panel reports a complete click, a recording fragment replaces whatever is in main_new and the
 * two containers trade visibility; showOldMain trades them back. After that swap back, and after
 * the record screen returns RESULT_OK, the shared UpdateInformer notifies its listeners.
 */
package com.app.droid.voice.recorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.fragment.EzRecordFragment;
import com.app.droid.voice.recorder.fragment.EzRecorderFragment;
import com.app.droid.voice.recorder.fragment.UpdateInformer;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Home screen: the recorder panel (the "old main") and a row of buttons to the other screens.
 * The panel's record button swaps it for a recording fragment in main_new until that calls
 * showOldMain().
 */
public class appMainActivity extends BaseActivity implements View.OnClickListener,
        EzRecorderFragment.OnCompleteClickListener {
    /**
     * Lets onActivityResult pick out the result coming back from the record screen.
     */
    private static final int REQUEST_RECORD = 1;
    private View oldMain;
    private View mainNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        oldMain = findViewById(R.id.old_main);
        mainNew = findViewById(R.id.main_new);
        findViewById(R.id.btn_recorder).setOnClickListener(this);
        findViewById(R.id.btn_files).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        // The recording screens fill in the suggested name from the store once this is set.
        SharedPreferencesUtils.putValue(this, "firstinit", true);
        // On recreation the fragment manager restores the panel itself, and adding another here
        // would stack a second panel in old_main.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.old_main, new EzRecorderFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recorder:
                startActivityForResult(new Intent(this, appRecordActivity.class), REQUEST_RECORD);
                break;
            case R.id.btn_files:
                startActivity(new Intent(this, appfilestoreActivity.class));
                break;
            case R.id.btn_play:
                // Loads every stored recording only to pass on the id of the last one in the
                // returned list; with none stored the tap starts nothing.
                List<RecFile> recFiles = DataSupport.findAll(RecFile.class);
                if (!recFiles.isEmpty()) {
                    startActivity(new Intent(this, appPlayActivity.class)
                            .putExtra("id", recFiles.get(recFiles.size() - 1).getId()));
                }
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, appSettingsActivity.class));
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Hooked up on attach, not in onCreate, so a panel restored after recreation gets the
        // listener too.
        if (fragment instanceof EzRecorderFragment) {
            ((EzRecorderFragment) fragment).completeClickListener = this;
        }
    }

    @Override
    public void onCompleteClick() {
        // replace rather than add, so repeated complete clicks still leave a single recording
        // fragment in main_new.
        getFragmentManager().beginTransaction().replace(R.id.main_new, new EzRecordFragment()).commit();
        oldMain.setVisibility(View.GONE);
        mainNew.setVisibility(View.VISIBLE);
    }

    public void showOldMain() {
        mainNew.setVisibility(View.GONE);
        oldMain.setVisibility(View.VISIBLE);
        // Listeners hear of it only once the panel is visible again.
        UpdateInformer.getInstance().notifyUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled record screen, or any other request code, leaves the listeners unnotified.
        if (requestCode == REQUEST_RECORD && resultCode == Activity.RESULT_OK) {
            UpdateInformer.getInstance().notifyUpdate();
        }
    }
}
