/*
 * Lazily created singleton (holder idiom) that keeps a public list of callbacks and passes an id
 * to each of them, in list order, whenever notifyComplete is called; callers add callbacks to the
 * list directly.
 */
package com.app.droid.voice.recorder.fragment;

import java.util.ArrayList;

public class CompleteInformer {
    public ArrayList<OnCompleteCallback> callbacks = new ArrayList<>();

    private CompleteInformer() {

    }

    public static CompleteInformer getInstance() {
        return CompleteHolder.INSTANCE;
    }

    static class CompleteHolder {
        private static CompleteInformer INSTANCE = new CompleteInformer();
    }

    public final void notifyComplete(long id) {
        for (OnCompleteCallback callback : callbacks) {
            callback.onComplete(id);
        }
    }

    public interface OnCompleteCallback {
        void onComplete(long id);
    }
}
