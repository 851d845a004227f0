/*
 * Singleton whose notifyUpdate calls onUpdate on each callback in list order. The list is
 * package-private and has no add method, so same-package callers add and remove entries directly
 * and check contains themselves.
 */
package com.app.droid.voice.recorder.fragment;

import java.util.ArrayList;

public class UpdateInformer {
    ArrayList<OnUpdateCallBack> callbacks = new ArrayList<>();

    private UpdateInformer() {

    }


    public static UpdateInformer getInstance() {
        return UHolder.updateInformer;
    }

    /**
     * The for-each loop means that adding or removing a callback from inside onUpdate throws
     * ConcurrentModificationException.
     */
    public final void notifyUpdate() {
        for (OnUpdateCallBack updateCallBack : callbacks) {
            updateCallBack.onUpdate();
        }
    }

    private static class UHolder {
        private static UpdateInformer updateInformer = new UpdateInformer();
    }

    public interface OnUpdateCallBack {
        void onUpdate();
    }
}
