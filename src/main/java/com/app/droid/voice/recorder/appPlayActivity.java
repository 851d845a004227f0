/*
 * Hosts an EzPlayFragment in the fl_container frame. The fragment is given the record id from the
 * launching intent and the RecFile row that LitePal loads with that id. The fragment's back
 * callback closes the activity.
 */
package com.app.droid.voice.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.fragment.EzPlayFragment;

import org.litepal.crud.DataSupport;

public class appPlayActivity extends BaseActivity {

    private FrameLayout container;


    private long recordId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        container = (FrameLayout) findViewById(R.id.fl_container);
        EzPlayFragment f = new EzPlayFragment();
        f.callBack = new EzPlayFragment.CallBack() {
            @Override
            public void onBackClick() {
                finish();
            }
        };
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, f).commit();
        Intent data = getIntent();
        if (data != null) {
            // A missing "id" extra yields 0, which is still passed on as playPosition and used for
            // DataSupport.find.
            recordId = data.getLongExtra("id", 0);
            f.playPosition = recordId;
            f.currentFile = DataSupport.find(RecFile.class, recordId);
        }
    }


}
