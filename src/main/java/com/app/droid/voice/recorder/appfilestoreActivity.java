/*
 * Lists the stored recordings, lets the user pick one to rename, delete, share or play, and sorts
 * the list by a saved key and direction. Rows are loaded through LitePal into files, which the
 * activity sorts in place and gives to FileAdapter. The adapter reports selection and deletion
 * back through its event listener and empty callback, and these set selectedId, position and the
 * title. Playback runs in EzPlayerService, started by intents that carry the selected id. The
 * service reports back through the app-wide player's AnimeListener, which swaps the pause button
 * for the animation and drives the seek bar; onCreate installs that listener and onDestroy removes
 * it.
 */
package com.app.droid.voice.recorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.app.droid.voice.R;
import com.app.droid.voice.recorder.adapter.FileAdapter;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.service.EzPlayerService;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;
import com.app.droid.voice.recorder.view.MusicAnimLineView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Holds the selection, playback and sort state that the adapter callbacks, the player listener and
 * the click handler all read and write.
 */
public class appfilestoreActivity extends BaseActivity implements View.OnClickListener {
   RecyclerView recyclerView;
   FileAdapter adapter;
   List<RecFile> files;
   private ImageView backButton;
   private ImageView sortButton;
   private LinearLayout emptyView;
   TextView fileNameView;
   private LinearLayout bottomBar;
   ImageView renameButton;
   ImageView deleteButton;
   ImageView shareButton;
   /**
    * Adapter row of the current selection, used by rename, delete and share; it stays 0 until the
    * adapter calls onPositionSelected.
    */
   int position;
   /**
    * Id of the chosen record, or null when none is chosen; play clicks send nothing without it,
    * and onDeleted resets it to null.
    */
   Long selectedId;
   /**
    * Id last reported by the player listener, copied into the adapter so it can mark the playing
    * row.
    */
   Long playingId;
   RecFile selectedFile;
   private int selectedPosition = -1;
   private int playIndex;
   String currentName = null;
   private int itemHeight;
   private  int rowOffset = 0 ;
   private  int scrollOffset = 0 ;
   SeekBar seekBar;
   private int seekProgress = 0;
   ImageView pauseButton ;
   MusicAnimLineView animLineView;
   AlertDialog sortDialog;
   /**
    * Sort key: 0 sorts by getWhen, 1 by getTime and 2 by getSize. The dialog rows change it at
    * once, and closing the dialog restores it from preferences.
    */
   int rankIndex;
   /**
    * Sort direction picked in the dialog; sortRecord shows how true and false map to each key's
    * order.
    */
   boolean rankSequence;
   ImageView dateRankIcon;
   ImageView timeRankIcon;
   ImageView sizeRankIcon;
   ImageView invertedRankIcon;
   ImageView positiveRankIcon;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filestore);
        recyclerView =  (RecyclerView) findViewById(R.id.rv);
        backButton = (ImageView) findViewById(R.id.back);
        sortButton = (ImageView) findViewById(R.id.sort);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        fileNameView = (TextView) findViewById(R.id.file_name);
        bottomBar = (LinearLayout) findViewById(R.id.bottom);
        renameButton = (ImageView) findViewById(R.id.rename);
        deleteButton = (ImageView) findViewById(R.id.delete);
        shareButton = (ImageView) findViewById(R.id.share);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        pauseButton = (ImageView) findViewById(R.id.button_pause);
        animLineView = (MusicAnimLineView) findViewById(R.id.musicanimlineview);
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        animLineView.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        // selectedId is still unset when the activity is created, so the title starts as the
        // default.
        if (selectedId == null) {
            fileNameView.setText("Voice Record");
        }
        // Record actions stay hidden until onIdSelected reports a selection, so rename, delete and
        // share cannot run before a row is picked.
        renameButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        playIndex=-1;
        itemHeight = getResources().getDimensionPixelSize(R.dimen.d56);
        Log.e("klt","initRv: " + itemHeight + "dimen = " + getResources().getDimension(R.dimen.d56));
        // Loads every RecFile row; the adapter shares this list, and sortRecord later sorts it in
        // place.
        files =  DataSupport.findAll(RecFile.class);
        adapter = new FileAdapter(this,files);
        // Runs when the adapter reports that its list is empty. It reloads the rows so
        // refreshEmptyState checks the current count and shows the empty view.
        adapter.emptyCallBack = new FileAdapter.CallBack() {
            @Override
            public void onEmpty() {
                files =  DataSupport.findAll(RecFile.class);
                refreshEmptyState();

            }
        };
        adapter.eventListener = new FileAdapter.IEventListener() {
            @Override
            public void onNameSelected(String name) {
                currentName = name;
                fileNameView.setText(name);
            }

            @Override
            public void onIdSelected(Long id) {
                selectedId = id;
                // The record is read again by id. Showing the three action buttons below is what
                // makes rename, delete and share reachable.
                selectedFile = DataSupport.find(RecFile.class, id);
                Log.e("recFile.getTime", " recFile.getTime" + selectedFile.getTime());
                renameButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPositionSelected(int selectedPosition) {
                position = selectedPosition;

            }

            // Returns the screen to the no-selection state: default title, empty seek bar and
            // hidden actions, as onCreate sets it up.
            @Override
            public void onDeleted() {
                fileNameView.setText("Voice Record");
                selectedId = null;
                seekBar.setProgress(0);
                renameButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);


            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MyDividerItemDecoration decoration = new MyDividerItemDecoration(this);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_horizien);
        // Stops with an exception if the divider resource cannot be loaded, so no decoration is
        // installed without a drawable.
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }

        decoration.dividerDrawable = divider;

        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!appfilestoreActivity.this.recyclerView.canScrollVertically(1) && !appfilestoreActivity.this.recyclerView.canScrollVertically(-1)) {
                    return;
                }
                appfilestoreActivity.this.recyclerView.canScrollVertically(1);
            }
        });
        recyclerView.setAdapter(adapter);
        // Restores the last confirmed sort. With nothing stored yet this is index 0 with sequence
        // true, which sortRecord turns into largest getWhen first.
        rankIndex = (int) SharedPreferencesUtils.getValue(this, "rank_index", 0);
        rankSequence = (boolean) SharedPreferencesUtils.getValue(this, "rank_sequence", true);
        sortRecord(rankIndex, rankSequence);
        // Must come after files is loaded, because it reads files.size() to show or hide the empty
        // view.
        refreshEmptyState();

        // Registers on the app-wide player, so this activity gets playback events while it lives;
        // onDestroy unregisters it.
        App.getInstance().player.setAnimeListener(new EzPlayerService.AnimeListener() {
            @Override
            public void onStart() {
                // Playback started: the moving animation takes the pause button's place, and
                // onStop swaps them back.
                Log.e("dasdas", "enter===");
                pauseButton.setVisibility(View.GONE);
                animLineView.setVisibility(View.VISIBLE);
                animLineView.startAnime();
            }

            @Override
            public void onStop() {
                animLineView.stopAnim();
                animLineView.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }

            // playMode 1 here and 3 in onNewPlay are adapter states keyed to playingId; the full
            // list is redrawn so the previous row loses its marker.
            @Override
            public void onResume(long id) {
                Log.e("tasdasd", "enter===playStart");
                playingId = id;
                if (playingId != null) {
                    adapter.playingId = id;
                    adapter.playMode = 1;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete(long id) {
                playingId = id;
                Log.e("tasdasd", "enter===playComplete");
                if (playingId != null) {
                    // Complete and pause go through the adapter's setPlayingId, while resume and
                    // new play set the adapter fields and redraw directly.
                    adapter.setPlayingId(id);
                }
                // Playback finished, so the service is stopped; a later play click starts it again
                // through startService.
                Intent stopservice = new Intent(appfilestoreActivity.this, EzPlayerService.class);
                stopService(stopservice);
            }

            @Override
            public void onPause(long id) {
                Log.e("tasdasd", "enter===playComplete");
                playingId = id;
                if (playingId != null) {
                    adapter.setPlayingId(id);
                }
            }

            @Override
            public void onNewPlay(long id) {
                Log.e("tasdasd", "differentid=" + id);
                playingId = id;
                if (playingId != null) {
                    adapter.playingId = id;
                    adapter.playMode = 3;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProgress(int currentPosition, int duration) {
                // A position of 0 is drawn as a full bar, with max 100 and progress 100. Otherwise
                // max is the duration and progress the position, so 1500 of 6000 fills a quarter.
                if (currentPosition != 0) {
                    seekBar.setMax(duration);
                    seekBar.setProgress(currentPosition);
                    Log.e("jkshe", "seekBar.getMax()=" + seekBar.getMax() + "seekBar.getProgress()=" + seekBar.getProgress());

                } else {
                    seekBar.setMax(100);
                    seekBar.setProgress(100);
                    Log.e("jkshe", "seekBar.getMax()=" + seekBar.getMax() + "seekBar.getProgress()=" + seekBar.getProgress());

                }

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                seekProgress =seekBar.getProgress();
                Log.e("jkshe","  seekBar.getProgress()="+seekBar.getProgress());
            }
        });
    }
    /**
     * With no records it shows the empty view, hides the actions and resets the title. With
     * records it only hides the empty view and leaves the buttons as they were.
     */
    void refreshEmptyState() {
        if (files.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            renameButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            fileNameView.setText("Voice Record");
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.back:
               finish();
               break;
           // Tapping the animation brings back the pause button even with no selection, but it
           // sends the service an intent only when a record is selected.
           case R.id.musicanimlineview:
               animLineView.setVisibility(View.GONE);
               pauseButton.setVisibility(View.VISIBLE);
               if (null != selectedId) {
                   Intent playservice = new Intent(appfilestoreActivity.this, EzPlayerService.class);
                   // The service gets the record to play through the "id" extra, the same intent
                   // the pause button sends.
                   playservice.putExtra("id",selectedId);
                   startService(playservice);
               }
               break;
           case R.id.button_pause:
               // Unlike the animation click, nothing changes here without a selection, so the
               // pause button stays visible.
               if (null != selectedId) {
                   pauseButton.setVisibility(View.GONE);
                   animLineView.setVisibility(View.VISIBLE);
                   Intent playservice = new Intent(appfilestoreActivity.this, EzPlayerService.class);
                   playservice.putExtra("id",selectedId);
                   startService(playservice);
               }
               break;
           case R.id.rename:
               // All three actions work on the adapter row held in position, which
               // onPositionSelected keeps up to date.
               adapter.showRenameDialog(position);
               break;
           case R.id.delete:
               adapter.showDeleteDialog(position);
               break;
           case R.id.share:
               adapter.shareRecord(position);
               break;
           case R.id.sort:
               // The dialog layout is inflated again on each open, so the icon fields always point
               // at the dialog now on screen.
               View rankView = View.inflate(this, R.layout.dialog_rank, null);
               View ll_date = rankView.findViewById(R.id.ll_date);
               View ll_time = rankView.findViewById(R.id.ll_time);
               View ll_size = rankView.findViewById(R.id.ll_size);
               View positiveSequence = rankView.findViewById(R.id.positive_sequence);
               View invertedSequence = rankView.findViewById(R.id.inverted_sequence);
               dateRankIcon = (ImageView) rankView.findViewById(R.id.iv_button_date);
               timeRankIcon = (ImageView) rankView.findViewById(R.id.iv_button_time);
               sizeRankIcon = (ImageView) rankView.findViewById(R.id.iv_button_size);
               invertedRankIcon = (ImageView) rankView.findViewById(R.id.iv_button_inverted);
               positiveRankIcon = (ImageView) rankView.findViewById(R.id.iv_button_positive);
               TextView sure = (TextView) rankView.findViewById(R.id.sure);
               rankView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       sortDialog.dismiss();
                   }
               });
               // Marks the current key, and any index other than 0 or 1 shows size as checked.
               if (rankIndex == 0){
                   dateRankIcon.setImageResource(R.mipmap.checked);
                   timeRankIcon.setImageResource(R.mipmap.unchecked);
                   sizeRankIcon.setImageResource(R.mipmap.unchecked);
               } else if (rankIndex == 1){
                   dateRankIcon.setImageResource(R.mipmap.unchecked);
                   timeRankIcon.setImageResource(R.mipmap.checked);
                   sizeRankIcon.setImageResource(R.mipmap.unchecked);
               } else {
                   dateRankIcon.setImageResource(R.mipmap.unchecked);
                   timeRankIcon.setImageResource(R.mipmap.unchecked);
                   sizeRankIcon.setImageResource(R.mipmap.checked);
               }
               if (rankSequence){
                   positiveRankIcon.setImageResource(R.mipmap.checked);
                   invertedRankIcon.setImageResource(R.mipmap.unchecked);
               } else {
                   positiveRankIcon.setImageResource(R.mipmap.unchecked);
                   invertedRankIcon.setImageResource(R.mipmap.checked);
               }
               // Confirm saves the picked key and direction to preferences, then sorts the shared
               // list again and redraws the adapter.
               sure.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       sortDialog.dismiss();
                       SharedPreferencesUtils.putValue(appfilestoreActivity.this, "rank_index", rankIndex);
                       SharedPreferencesUtils.putValue(appfilestoreActivity.this, "rank_sequence", rankSequence);
                       AndroidSdk.a("排序弹窗", "点击确定按钮", "排序方式： "+rankIndex+" 排序顺序： "+rankSequence);
                       sortRecord(rankIndex,rankSequence);
                   }
               });
               // Row clicks only change the fields and icons; nothing is saved or sorted until
               // confirm.
               ll_date.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       rankIndex = 0;
                       dateRankIcon.setImageResource(R.mipmap.checked);
                       timeRankIcon.setImageResource(R.mipmap.unchecked);
                       sizeRankIcon.setImageResource(R.mipmap.unchecked);
                   }
               });
               ll_time.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       rankIndex = 1;
                       dateRankIcon.setImageResource(R.mipmap.unchecked);
                       timeRankIcon.setImageResource(R.mipmap.checked);
                       sizeRankIcon.setImageResource(R.mipmap.unchecked);
                   }
               });
               ll_size.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       rankIndex = 2;
                       dateRankIcon.setImageResource(R.mipmap.unchecked);
                       timeRankIcon.setImageResource(R.mipmap.unchecked);
                       sizeRankIcon.setImageResource(R.mipmap.checked);
                   }
               });
               positiveSequence.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       rankSequence = true;
                       positiveRankIcon.setImageResource(R.mipmap.checked);
                       invertedRankIcon.setImageResource(R.mipmap.unchecked);
                   }
               });
               invertedSequence.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       rankSequence = false;
                       positiveRankIcon.setImageResource(R.mipmap.unchecked);
                       invertedRankIcon.setImageResource(R.mipmap.checked);
                   }
               });
               sortDialog = new AlertDialog.Builder(this, R.style.dialog).create();
               // Reads the saved values back each time the dialog closes, so choices made and then
               // cancelled do not carry into the next opening.
               sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialogInterface) {
                       rankIndex = (int) SharedPreferencesUtils.getValue(appfilestoreActivity.this, "rank_index", 0);
                       rankSequence = (boolean) SharedPreferencesUtils.getValue(appfilestoreActivity.this, "rank_sequence", true);
                   }
               });
               sortDialog.getWindow().setWindowAnimations(R.style.dialog_animation);//添加动画
               // Tapping outside or pressing back closes the dialog without saving, and the
               // dismiss listener then restores the saved choice.
               sortDialog.setCanceledOnTouchOutside(true);
               sortDialog.setCancelable(true);
               sortDialog.show();
               // Set after show(), because AlertDialog installs its own layout when first shown
               // and would replace a view set before.
               sortDialog.getWindow().setContentView(rankView);
               break;
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the app-wide player, so later playback events do not reach
        // the views of a destroyed screen.
        App.getInstance().player.setAnimeListener(null);
    }
    /**
     * Sorts files in place with Collections.sort, which is stable, so equal keys keep their loaded
     * order. A null or empty list returns before the adapter is touched. An index outside 0 to 2
     * leaves the order as it is but still redraws.
     */
    void sortRecord(int index, boolean sequence) {
        if (files == null || files.size() == 0) {
            return;
        }
        //按照时间排序
        if (index == 1) {
            // Index 1: true puts the smallest getTime first and false the largest.
            if (sequence) {
                Collections.sort(files, new Comparator<RecFile>() {
                    @Override
                    public int compare(RecFile r1, RecFile r2) {
                        // The key getters must not return null or compareTo throws.
                        return r1.getTime().compareTo(r2.getTime());
                    }
                });
            } else {
                Collections.sort(files, new Comparator<RecFile>() {
                    @Override
                    public int compare(RecFile r1, RecFile r2) {
                        return -r1.getTime().compareTo(r2.getTime());
                    }
                });
            }
        } else if (index == 0) {
            // For getWhen the mapping is reversed: true puts the largest first, so values 5, 9, 7
            // become 9, 7, 5, and false gives 5, 7, 9.
            if (sequence) {
                Collections.sort(files, new Comparator<RecFile>() {
                    @Override
                    public int compare(RecFile r1, RecFile r2) {
                        return -r1.getWhen().compareTo(r2.getWhen());
                    }
                });
            } else {
                Collections.sort(files, new Comparator<RecFile>() {
                    @Override
                    public int compare(RecFile r1, RecFile r2) {
                        return r1.getWhen().compareTo(r2.getWhen());
                    }
                });
            }
        } else if (index == 2) {
            // Index 2: true puts the smallest getSize first and false the largest.
            if (sequence) {
                Collections.sort(files, new Comparator<RecFile>() {
                    @Override
                    public int compare(RecFile r1, RecFile r2) {
                        return r1.getSize().compareTo(r2.getSize());
                    }
                });
            } else {
                Collections.sort(files, new Comparator<RecFile>() {
                    @Override
                    public int compare(RecFile r1, RecFile r2) {
                        return -r1.getSize().compareTo(r2.getSize());
                    }
                });
            }
        }
        // The list is handed over again because emptyCallBack can replace files with a freshly
        // loaded list that the adapter does not hold yet.
        if (adapter != null) {
            adapter.recFiles = files;
            adapter.notifyDataSetChanged();
        }
    }
}
