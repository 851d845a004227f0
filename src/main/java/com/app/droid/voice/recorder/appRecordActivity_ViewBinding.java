/*
 * Binds the recording screen's views to its activity. The constructor finds four image buttons and
 * one custom text view in a given root view and stores them in the activity's fields. Each
 * button's clicks go to the activity's shared onViewClicked handler. The clickable views are also
 * kept here so that unbind() can detach their listeners later. unbind() may run only once, after
 * the constructor has finished.
 */
package com.app.droid.voice.recorder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.util.CustomerTypefaceTextView;

public class appRecordActivity_ViewBinding implements Unbinder {
  private appRecordActivity target;

  /**
   * The clickable views are kept apart from the target's fields because unbind() nulls those
   * fields first but still needs these views to clear their listeners.
   */
  private View backView;

  private View btnDeleteView;

  private View ivButtonView;

  private View btnCompleteView;

  @UiThread
  public appRecordActivity_ViewBinding(final appRecordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is not under source, and the description string goes into
    // that error; castView also fails if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing listener ignores clicks that come in quick succession. All four buttons pass
    // the clicked view to the same handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", CustomerTypefaceTextView.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onViewClicked'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", ImageView.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_button, "field 'ivButton' and method 'onViewClicked'");
    target.ivButton = Utils.castView(view, R.id.iv_button, "field 'ivButton'", ImageView.class);
    ivButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_complete, "field 'btnComplete' and method 'onViewClicked'");
    target.btnComplete = Utils.castView(view, R.id.btn_complete, "field 'btnComplete'", ImageView.class);
    btnCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    appRecordActivity target = this.target;
    // A second call throws because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.time = null;
    target.btnDelete = null;
    target.ivButton = null;
    target.btnComplete = null;

    // Clearing the listeners releases the anonymous classes that capture target, so the views no
    // longer keep the activity reachable.
    backView.setOnClickListener(null);
    backView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    ivButtonView.setOnClickListener(null);
    ivButtonView = null;
    btnCompleteView.setOnClickListener(null);
    btnCompleteView = null;
  }
}
