/*
 * Singleton, created on first getInstance, holding an untyped listener list; EzRecorderFragment
 * adds itself in onCreateView and removes itself in onDestroyView.
 */
package com.app.droid.voice.recorder.fragment;

import java.util.ArrayList;

public class FMImformer {
    ArrayList<Object> listeners = new ArrayList<>();

    private FMImformer() {

    }

    public static FMImformer getInstance() {
        return Holder.fmImformer;
    }

    private static class Holder {
        private static FMImformer fmImformer = new FMImformer();
    }
}
