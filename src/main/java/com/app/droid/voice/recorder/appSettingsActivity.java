/*
 * Runs the settings screen. One click handler serves every row: most rows start another activity
 * or hand a fixed address, link or package name to a helper. Two rows open selection dialogs, one
 * for a brightness mode and one for an audio quality level. Each dialog updates a field and its
 * check marks on every tap, and writes the chosen index to shared preferences only when the dialog
 * closes. The audio index also drives updateAudioQualityText, which labels the row and sets the
 * static sample rate in RecordDirectory. onCreate also parses an extra JSON string and sets the
 * result returned to the caller.
 */
package com.app.droid.voice.recorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.app.droid.voice.R;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.LLsayShare;
import com.app.droid.voice.recorder.util.MMTool;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class appSettingsActivity extends BaseActivity implements View.OnClickListener  {

    private LinearLayout moreLayout, contactUsLayout , focusUsLayout;
    private RelativeLayout dontDisturbLayout , audioQualityLayout;
    private RelativeLayout euPolicyLayout , priseUsLayout , advancedSettingLayout;
    private LinearLayout themeStyleLayout;
    private TextView themeStyleText, languageText ,audioQualityText ;
    private Handler handler = new Handler();
    /**
     * Holds whichever selection dialog was opened last. Each tap on either row replaces it with a
     * newly built dialog.
     */
    private AlertDialog modeDialog;
    /**
     * The values 0, 1 and 2 match the close-screen, lower-brightness and keep-brightness options
     * of the advanced-settings dialog. The value is persisted under luminance_index.
     */
    int luminanceIndex ;
    int audioQualityIndex ;//0：高音质;1：标准音质; 2:流畅音质 定义录音启动时的“录音文件采样率”
    /**
     * Set from the extra JSON in onCreate. It stays 0 when the key cannot be read or the JSON
     * fails to parse.
     */
    private long bannerRefreshDuration;
    //语言设置相关
    private int languageIndex;
    /**
     * languageIndex is the row of languageList that languageAdapter shows as checked. It is read
     * from language_current and returned in onCreate's result.
     */
    private List<String> languageList ;

    /**
     * Shows each entry of languageList, with the checked image on the row at languageIndex and the
     * unchecked image on every other row. languageList must be assigned before the adapter is
     * queried, or getCount fails. getView inflates a new row on every call and ignores
     * convertView, so rows are never recycled.
     */
    BaseAdapter languageAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return languageList.size();
        }

        @Override
        public Object getItem(int position) {
            return languageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(appSettingsActivity.this).inflate(R.layout.item_language ,parent , false) ;
            TextView languageText = view.findViewById(R.id.tv_language) ;
            ImageView itemImg = view.findViewById(R.id.iv_check) ;
            languageText.setText(languageList.get(position));
            if(position == languageIndex){
                itemImg.setImageResource(R.mipmap.checked);
            } else {
                itemImg.setImageResource(R.mipmap.unchecked);
            }
            return view;
        }
    } ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The string from AndroidSdk.e() is parsed as a JSON object. optInt gives 0 when
        // banner_refresh is missing or cannot be read as a number. Invalid JSON is caught and only
        // printed, so the screen still builds.
        try {
            Log.e("extra json" , "data=" + AndroidSdk.e()) ;
            JSONObject object = new JSONObject(AndroidSdk.e()) ;
            bannerRefreshDuration = object.optInt("banner_refresh") ;
            Log.e("extra json" , "duration=" + bannerRefreshDuration) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        euPolicyLayout = (RelativeLayout) findViewById(R.id.eu_policy);
        moreLayout = (LinearLayout) this.findViewById(R.id.more);
        contactUsLayout = (LinearLayout) findViewById(R.id.contact_us);
        focusUsLayout = (LinearLayout) findViewById(R.id.focus_us);
        priseUsLayout = (RelativeLayout) findViewById(R.id.prise_us);
        dontDisturbLayout = (RelativeLayout) findViewById(R.id.dont_disturb);
        advancedSettingLayout = (RelativeLayout) findViewById(R.id.advanced_setting) ;
        audioQualityLayout = (RelativeLayout) findViewById(R.id.audio_quality) ;
        languageText = (TextView) findViewById(R.id.tv_language) ;
        themeStyleLayout = (LinearLayout) this.findViewById(R.id.theme_style);
        audioQualityText =  (TextView)findViewById(R.id.tv_audio_quality);
        themeStyleText = (TextView) findViewById(R.id.tv_theme_style);

        // The back button and every row share this activity as their listener, so onClick
        // dispatches on the view id.
        findViewById(R.id.back).setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        themeStyleLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        focusUsLayout.setOnClickListener(this);
        dontDisturbLayout.setOnClickListener(this);
        priseUsLayout.setOnClickListener(this);
        euPolicyLayout.setOnClickListener(this);
        advancedSettingLayout.setOnClickListener(this);
        audioQualityLayout.setOnClickListener(this);
        // The policy row keeps the visibility set in its layout unless AndroidSdk.j() returns
        // true.
        if (AndroidSdk.j()){
            euPolicyLayout.setVisibility(View.VISIBLE);
        }
        // Each index is read under its own key, with 2, 1 and 0 passed as the defaults.
        luminanceIndex = (int) SharedPreferencesUtils.getValue(this, "luminance_index", 2);
        //设置权重: 3个等级 高质量:定义录音启动时的“录音文件采样率”为 44100 ;标准音质:定义录音启动时的“录音文件采样率”为 16000 ;流畅歌词:定义录音启动时的“录音文件采样率”为 8000
        audioQualityIndex = (int) SharedPreferencesUtils.getValue(this, "audio_quality_index", 1);
        languageIndex = (int) SharedPreferencesUtils.getValue(this, "language_current" , 0) ;
        // Called before any dialog can open, so the row label and RecordDirectory.sampleRate match
        // the stored quality as soon as the screen shows. For example, a stored 0 sets the rate to
        // 44100.
        updateAudioQualityText();
        // The result is set up front, so the caller receives code 1 with the language index read
        // here however the screen is closed.
        Intent intent = new Intent() ;
        intent.putExtra("langua" ,languageIndex) ;
        setResult(1 , intent) ;
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new dialog is built on each tap. Its icons start from luminanceIndex; an index
            // outside 0 to 2 leaves all three icons as the layout draws them.
            case R.id.advanced_setting :
                View contentView = View.inflate(this , R.layout.dialog_record_mode , null) ;
                final ImageView closeScreenIcon = (ImageView) contentView.findViewById(R.id.iv_close_screen) ;
                final ImageView downLuminanceIcon = (ImageView) contentView.findViewById(R.id.iv_down_luminance) ;
                final ImageView keepLuminanceIcon = (ImageView) contentView.findViewById(R.id.iv_keep_luminance);
                if(luminanceIndex == 0){
                    closeScreenIcon.setImageResource(R.mipmap.checked);
                    downLuminanceIcon.setImageResource(R.mipmap.unchecked);
                    keepLuminanceIcon.setImageResource(R.mipmap.unchecked);
                } else if(luminanceIndex == 1){
                    closeScreenIcon.setImageResource(R.mipmap.unchecked);
                    downLuminanceIcon.setImageResource(R.mipmap.checked);
                    keepLuminanceIcon.setImageResource(R.mipmap.unchecked);
                } else if (luminanceIndex == 2){
                    closeScreenIcon.setImageResource(R.mipmap.unchecked);
                    downLuminanceIcon.setImageResource(R.mipmap.unchecked);
                    keepLuminanceIcon.setImageResource(R.mipmap.checked);
                }
                // Each option sets luminanceIndex and redraws all three icons so that exactly one
                // is checked. The field changes at once, but the value is saved only on dismiss.
                contentView.findViewById(R.id.ll_close_screen).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        luminanceIndex = 0;
                        closeScreenIcon.setImageResource(R.mipmap.checked);
                        downLuminanceIcon.setImageResource(R.mipmap.unchecked);
                        keepLuminanceIcon.setImageResource(R.mipmap.unchecked);
                    }
                });
                contentView.findViewById(R.id.ll_down_luminance).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        luminanceIndex = 1;
                        closeScreenIcon.setImageResource(R.mipmap.unchecked);
                        downLuminanceIcon.setImageResource(R.mipmap.checked);
                        keepLuminanceIcon.setImageResource(R.mipmap.unchecked);
                    }
                });
                contentView.findViewById(R.id.ll_keep_luminance).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        luminanceIndex = 2;
                        closeScreenIcon.setImageResource(R.mipmap.unchecked);
                        downLuminanceIcon.setImageResource(R.mipmap.unchecked);
                        keepLuminanceIcon.setImageResource(R.mipmap.checked);
                    }
                });
                // The window animation is set before show(). The content view is set after show()
                // because AlertDialog installs its own layout when first shown, which would
                // replace a view set earlier.
                modeDialog = new AlertDialog.Builder(this, R.style.dialog).create();
                modeDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
                modeDialog.setCancelable(true);
                modeDialog.show();
                modeDialog.setContentView(contentView);
                // The dialog is cancelable, and cancelling also dismisses it, so closing it with
                // back or an outside tap still saves the last option tapped.
                modeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SharedPreferencesUtils.putValue(appSettingsActivity.this,"luminance_index", luminanceIndex);
                    }
                });
                break;
            // Follows the same pattern as the brightness dialog, but over audioQualityIndex and
            // its three quality rows.
            case R.id.audio_quality:
                View audioContent = View.inflate(this ,R.layout.dialog_voice_quality ,null) ;
                final ImageView highIcon = audioContent.findViewById(R.id.iv_quality_high) ;
                final ImageView standardIcon = audioContent.findViewById(R.id.iv_standard) ;
                final ImageView fluencyIcon = audioContent.findViewById(R.id.iv_fluency) ;
                if(audioQualityIndex == 0){
                    highIcon.setImageResource(R.mipmap.checked);
                    standardIcon.setImageResource(R.mipmap.unchecked);
                    fluencyIcon.setImageResource(R.mipmap.unchecked);
                }
                else if(audioQualityIndex == 1){
                    highIcon.setImageResource(R.mipmap.unchecked);
                    standardIcon.setImageResource(R.mipmap.checked);
                    fluencyIcon.setImageResource(R.mipmap.unchecked);
                } else if(audioQualityIndex == 2){
                    highIcon.setImageResource(R.mipmap.unchecked);
                    standardIcon.setImageResource(R.mipmap.unchecked);
                    fluencyIcon.setImageResource(R.mipmap.checked);
                }
                audioContent.findViewById(R.id.ll_high).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioQualityIndex = 0 ;
                        highIcon.setImageResource(R.mipmap.checked);
                        standardIcon.setImageResource(R.mipmap.unchecked);
                        fluencyIcon.setImageResource(R.mipmap.unchecked);
                    }
                }) ;
                audioContent.findViewById(R.id.ll_standard).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioQualityIndex = 1;
                        highIcon.setImageResource(R.mipmap.unchecked);
                        standardIcon.setImageResource(R.mipmap.checked);
                        fluencyIcon.setImageResource(R.mipmap.unchecked);
                    }
                });
                audioContent.findViewById(R.id.ll_fluency).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioQualityIndex = 2;
                        highIcon.setImageResource(R.mipmap.unchecked);
                        standardIcon.setImageResource(R.mipmap.unchecked);
                        fluencyIcon.setImageResource(R.mipmap.checked);
                    }
                });
                modeDialog = new AlertDialog.Builder(this, R.style.dialog).create();
                modeDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
                modeDialog.setCancelable(true);
                modeDialog.show();
                modeDialog.setContentView(audioContent);
                // Besides saving the index, this refreshes the label and sample rate at once. For
                // example, tapping the fluency row sets the index to 2, stores 2, and sets the
                // rate to 8000.
                modeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SharedPreferencesUtils.putValue(appSettingsActivity.this,"audio_quality_index", audioQualityIndex);
                        updateAudioQualityText();
                    }
                });
                break;
            case R.id.back:
                finish();
                break;
            // The remaining cases finish the screen or pass a fixed support address, page link,
            // developer link or this app's package name to helpers.
            case R.id.contact_us:
                if (!TextUtils.isEmpty("support@voicerecorder.example")) {
                    LLsayShare.sendEmail("support@voicerecorder.example", this);
                }
                break;
            case R.id.dont_disturb:
                startActivity(new Intent(this, appDontDisturbActivity.class));
                break;
            case R.id.eu_policy:
                AndroidSdk.k();
                break;
            case R.id.focus_us:
                startActivity(LLsayShare.getFacebookIntent(getPackageManager(),
                        "https://www.facebook.com/example-page/"));
                break;
            case R.id.more:
                MMTool.openUrl(this, "https://play.google.com/store/apps/developer?id=");
                break;
            case R.id.prise_us:
                MMTool.openMarket(this, getPackageName());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The label joins the audio_quality string with the chosen level's string in parentheses. For
     * example, index 1 shows the standard string. sampleRate is static, so the rate written here
     * outlives this activity. An index outside 0 to 2 changes neither the label nor the rate.
     */
    final void updateAudioQualityText(){
        if(audioQualityIndex == 0){
            audioQualityText.setText(getString(R.string.audio_quality) + "(" + getString(R.string.high_Q) + ")");
            RecordDirectory.sampleRate=44100;

        }
        else if(audioQualityIndex ==1){
              audioQualityText.setText(getString(R.string.audio_quality) + "(" + getString(R.string.standard) + ")");
            RecordDirectory.sampleRate=16000;
        }
        else  if(audioQualityIndex == 2){
            audioQualityText.setText(getString(R.string.audio_quality) +"(" + getString(R.string.fluency_set) + ")");
            RecordDirectory.sampleRate = 8000;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
