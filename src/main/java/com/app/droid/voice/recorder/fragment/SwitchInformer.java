/*
 * Singleton registry of OnRecorderCallback listeners, created on first getInstance through its
 * holder class. register skips a callback already in the list, so each listener appears at most
 * once. The list is public and keeps registration order, and unregister removes a listener by
 * equality.
 */
package com.app.droid.voice.recorder.fragment;

import java.util.ArrayList;

public class SwitchInformer {
    public ArrayList<OnRecorderCallback> callbacks = new ArrayList<>();

    private SwitchInformer() {

    }


    public static SwitchInformer getInstance() {
        return Holder.informer;
    }

    public final void register(OnRecorderCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public final void unregister(OnRecorderCallback callback) {
        callbacks.remove(callback);
    }

    private static class Holder {
        private static SwitchInformer informer = new SwitchInformer();
    }
    public interface OnRecorderCallback {
        void onVolumeSamples(ArrayList<Short> point);
    }
}
