/*
 * Binds a list of recorded audio entries (RecFile) to RecyclerView rows, showing each entry's
 * name, time, size and date, and sends row and button taps to EzPlayerService as an Intent
 * carrying the entry's database id. playMode and playingId together choose each row's play or
 * pause icon; setPlayingId switches to mode 2 and redraws every row. Share, rename and delete are
 * public methods keyed by list position. Share hands a FileProvider URI to a chooser. Rename moves
 * the file, then updates the LitePal row and the list entry. Delete removes the row, the file and
 * the list entry, then notifies both callbacks. The single dialog field is reused by the rename
 * and delete dialogs, so it always holds the most recently created one.
 */
package com.app.droid.voice.recorder.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.fragment.EzPlayFragment;
import com.app.droid.voice.recorder.fragment.UpdateInformer;
import com.app.droid.voice.recorder.service.EzPlayerService;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder back to MyHolder,
 * which onCreateViewHolder always produces.
 */
public class FileAdapter extends RecyclerView.Adapter {

    /**
     * The constructors store the caller's list reference directly, so removals and renames made
     * here are visible to whoever passed it in; every position argument indexes into this list.
     */
    public List<RecFile> recFiles;
    private EzPlayFragment fragment;
    Context context;
    AlertDialog dialog;
    /**
     * Sentinel values; the delete confirmation resets emptyPosition to -1001, and resets
     * selectedPosition to -1000 only when it equals the deleted position.
     */
    public int emptyPosition = -1001;
    public int selectedPosition = -1000;
    public int playPosition;
    public CallBack emptyCallBack;
    /**
     * Set when a delete dialog opens and cleared by that dialog's dismiss listener, so
     * showDeleteDialog ignores calls while one is already showing.
     */
    boolean deleting = false;
    /** 正在播放 */
    Boolean isPlaying = false;
    /** 音频管理 */
    private AudioManager audioManager = null;
    /** 音频播放控制 */
    private EzPlayerService playerService = null;
    /** 当前播放的id */
    public Long playingId;
    /** 记录当前播放id */
    private Long nowId;
    /** 播放模式 */
    public int playMode=-1;

    /**
     * May stay null; every call site checks it before invoking a callback.
     */
    public IEventListener eventListener = null;
    /**
     * Filled with six localized colour names only by the two-argument constructor.
     */
    private ArrayList<String> colorNames;

    /**
     * Caches the views of one item_list row so binding does not repeat findViewById.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView whenView;
        private TextView timeView;
        private TextView sizeView;
        private LinearLayout rootLayout;
        ImageView playButton;

        public MyHolder(View view) {
            super(view);
            nameView = (TextView)view.findViewById(R.id.name);
            whenView = (TextView)view.findViewById(R.id.when);
            timeView = (TextView)view.findViewById(R.id.time);
            sizeView = (TextView)view.findViewById(R.id.size);
            rootLayout = (LinearLayout)view.findViewById(R.id.list_item_root);
            playButton = (ImageView)view.findViewById(R.id.sm_button);
        }
    }

    // 设置当前播放id并刷新列表
    public final void setPlayingId(Long playingId) {
        this.playingId = playingId;
        // Mode 2 makes onBindViewHolder draw the play icon on every row whatever playingId holds,
        // and notifyDataSetChanged rebinds all visible rows so the change shows at once.
        playMode = 2;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return recFiles.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The click listeners set below capture this bind-time position, so after the list
        // changes, rows must be rebound to keep taps pointing at the right entry.
        final MyHolder myHolder = (MyHolder)holder;
        Log.e("mymode","mode"+this.playMode);
        // Modes 1 and 3 draw pause on the row whose id compares equal to playingId and play on the
        // others, and mode 2 draws play everywhere. Any other value, including the initial -1,
        // sets no icon, so a recycled holder keeps the image from its previous bind.
        switch (playMode){
            case 1:
                myHolder.playButton.setImageResource(
                        (recFiles.get(position).getId()!=this.playingId)
                                ?R.mipmap.play:R.mipmap.pause);
                Log.e("asdsaddd","case 1 "+recFiles.get(position).getId()+ "id=" + playingId);
                break;
            case 2:
                myHolder.playButton.setImageResource(R.mipmap.play);
                Log.e("asdsaddd","case 2 "+recFiles.get(position).getId()+ "id=" + playingId);
                break;
            case 3:
                Log.e("asdsaddd","case 3 "+recFiles.get(position).getId()+ "id=" + playingId);
                myHolder.playButton.setImageResource(
                        (recFiles.get(position).getId()!=this.playingId)
                                ?R.mipmap.play:R.mipmap.pause);
                break;
        }

        Log.e("position","mList.get(position).getId()=" + recFiles.get(position).getId() + "NowID=" + nowId);

        // 界面设置
        myHolder.nameView.setText(recFiles.get(position).getName());
        myHolder.timeView.setText(recFiles.get(position).getTime());
        myHolder.sizeView.setText(recFiles.get(position).getSize());
        myHolder.whenView.setText(recFiles.get(position).getWhen());

        // A row tap reports name, position and id to the listener in that order, then starts the
        // service with the id. The service is started even when no listener is set.
        myHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onNameSelected(recFiles.get(position).getName());
                    eventListener.onPositionSelected(position);
                    eventListener.onIdSelected(recFiles.get(position).getId());

                }
                Intent intent = new Intent(context, EzPlayerService.class);
                intent.putExtra("id", recFiles.get(position).getId());
                context.startService(intent);
            }
        });


        // 功能 - 播放|暂停
        myHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the button's own context rather than the adapter's context, unlike
                // the row tap.
                Intent intent = new Intent(myHolder.playButton.getContext(), EzPlayerService.class);
                intent.putExtra("id", recFiles.get(position).getId());

                if (eventListener != null) {
                    eventListener.onNameSelected(recFiles.get(position).getName());
                }

                // isPlaying is one flag shared by all rows. Each tap flips it, and in both
                // branches the service receives the same intent with this row's id.
                if (!isPlaying) {
                    myHolder.playButton.getContext().startService(intent);
                    isPlaying = true;
                }else {
                    myHolder.playButton.getContext().startService(intent);
                    isPlaying = false;
                }
            }

        });

    }

    public final void shareRecord(int position) {
        AndroidSdk.a("录音文件条目", "点击分享", "");
        // When the file no longer exists on disk, the method returns quietly without showing any
        // message.
        String filepath = recFiles.get(position).getPath();
        Log.e("klt", "saveShare: " + filepath);
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                return;
            }
            // The authority is the application package name plus ".provider". FileProvider throws
            // IllegalArgumentException unless a provider with that authority covers the file's
            // directory; that exception is caught below.
            Uri shareUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("audio/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showRenameDialog(final int position) {
        AndroidSdk.a("录音文件条目", "点击重命名", "");
        // The whole dialog is built only on API 17 and later; on older versions the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final View renameView = View.inflate(context,R.layout.dialog_rename,null);
            TextView sureView = renameView.findViewById(R.id.sure);
            final EditText text = renameView.findViewById(R.id.edit_text);
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the name is checked, so a rejected name shows its
                    // toast after the dialog is gone. The dismiss listener then rebinds the list.
                    dialog.dismiss();
                    String newName = text.getText().toString();
                    if (TextUtils.isEmpty(newName)) {
                        Toast.makeText(context, context.getString(R.string.name_cant_be_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    File oldFile = new File(recFiles.get(position).getPath());
                    // The database row and the list entry below are updated only once the file has
                    // moved: a missing file, a name another file already has, or a failed rename
                    // shows a toast and changes nothing.
                    if (oldFile.exists()) {
                        // The new file always goes into RecordDirectory.recordPath with a ".wav" suffix,
                        // whatever the old directory or extension was.
                        File newFile = new File(RecordDirectory.recordPath + "/" + newName + ".wav");
                        if (newFile.exists() || !oldFile.renameTo(newFile)) {
                            Toast.makeText(context, R.string.name_cant_be_used, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(context, R.string.fail_file_is_not_exists, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // update database
                    ContentValues values = new ContentValues();
                    values.put("name", newName);
                    // The stored path is built exactly like newFile above, so the database row,
                    // the list entry and the file on disk all end up with the same path.
                    values.put("path", RecordDirectory.recordPath + "/" + newName + ".wav");
                    // The update is applied to the row whose id matches the entry's id.
                    DataSupport.update(RecFile.class, values, recFiles.get(position).getId());
                    // update file array
                    recFiles.get(position).setName(newName);
                    recFiles.get(position).setPath(RecordDirectory.recordPath + "/" + newName + ".wav");//update file path
                    notifyDataSetChanged();
                }
            });
            // Assigned to the shared field; the sure-button listener reads the field when it is
            // clicked, not when it is created.
            dialog = new AlertDialog.Builder(context, R.style.dialog).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Rebinds every row after any close, whether the rename succeeded, failed or
                    // was rejected.
                    notifyDataSetChanged();
                }
            });
            // Touches outside the dialog do not close it; only the sure button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            DisplayMetrics metrics = new DisplayMetrics();
            SdkEnv.c().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            // 允许弹出输入法
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);    // 始终显示键盘
            // The content is set after show(), so the inflated rename view takes the place of the
            // default alert layout in the window.
            dialog.getWindow().setContentView(renameView);
        }
    }

    public final void showDeleteDialog(final int position) {
        if (deleting) {
            return;
        }
        AndroidSdk.a("录音文件条目", "点击删除", "");
        deleting = true;
        View deleteView = View.inflate(context, R.layout.dialog_delete, null);
        deleteView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("jdfskdbf","position="+position+"mList.get(position).getId()"+recFiles.get(position).getId());
                // The database row is deleted first, whether or not the file still exists.
                DataSupport.delete(RecFile.class, recFiles.get(position).getId());
                File file = new File(recFiles.get(position).getPath());
                if (file.exists()) {
                    file.delete();
                    // The saved-count preference is lowered only when the file existed, whatever
                    // delete() returns. For example, 5 becomes 4; with nothing stored, the default
                    // 0 becomes -1.
                    int count = (Integer) SharedPreferencesUtils.getValue(context, "save_size", 0);
                    SharedPreferencesUtils.putValue(context, "save_size", count - 1);
                    UpdateInformer.getInstance().notifyUpdate();
                } else {
                    Toast.makeText(context, R.string.fail_file_is_not_exists, Toast.LENGTH_SHORT).show();
                }
                // The list entry is removed even when the file was missing, so the row disappears
                // in both cases.
                recFiles.remove(position);
                // emptyCallBack fires as soon as the last entry has been removed.
                if (recFiles.size() <= 0) {
                    if (emptyCallBack != null) {
                        emptyCallBack.onEmpty();
                    }
                }
                // Only an exact match is cleared; a selectedPosition after the deleted one keeps
                // its old index.
                if (selectedPosition == position) {
                    selectedPosition = -1000;
                }

                emptyPosition = -1001;
                // A full refresh rebinds every row, so the click listeners capture the shifted
                // positions.
                notifyDataSetChanged();
                if (eventListener != null) {
                    eventListener.onDeleted();
                }
                // Dismissing runs the listener that clears deleting, which allows the next delete
                // dialog.
                dialog.dismiss();
            }
        });
        deleteView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        // The animation style is set on the window before it is shown.
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation); //添加动画效果
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                deleting = false;
            }
        });
        dialog.show();

        DisplayMetrics metrics = new DisplayMetrics();
        SdkEnv.c().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // getRealMetrics reports the whole display, system bars included. On a 1080×2340 screen,
        // for example, the dialog window is sized to 1080×2340.
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // 全屏显示
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = screenWidth;
        lp.height = screenHeight;
        // Sticky immersive mode on KitKat and later, low profile on older versions.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE));
        // The size takes effect only once the changed attributes are written back, after show().
        dialog.getWindow().setAttributes(lp);

        // Replaces the default alert layout with the delete view, whose sure and no buttons were
        // wired above.
        dialog.getWindow().setContentView(deleteView);
    }

    /**
     * Row taps call the three selection callbacks in the order name, position, id. The play button
     * calls only onNameSelected, and onDeleted follows a confirmed delete.
     */
    public interface IEventListener {

        void onDeleted();

        void onPositionSelected(int position);

        void onIdSelected(Long id);

        void onNameSelected(String name);
    }

    /**
     * This constructor also builds the colour-name list from string resources, in the order white,
     * pink, blue, orange, green, purple.
     */
    public FileAdapter(Context context, List recFiles) {
       this.context = context;
       this.recFiles = recFiles;

        colorNames = new ArrayList<>();
        colorNames.add(context.getString(R.string.white));
        colorNames.add(context.getString(R.string.pink));
        colorNames.add(context.getString(R.string.blue));
        colorNames.add(context.getString(R.string.orange));
        colorNames.add(context.getString(R.string.green));
        colorNames.add(context.getString(R.string.purple));
    }

    /**
     * This constructor keeps the fragment but leaves colorNames unset.
     */
    public FileAdapter(Context context, List recFiles, EzPlayFragment fragment) {
        this.context = context;
        this.recFiles = recFiles;
        this.fragment = fragment;
    }

    /**
     * Invoked from the delete confirmation once the list has become empty.
     */
    public interface CallBack {
        void onEmpty();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
        return new MyHolder(itemView);
    }
}
