/*
 * Singleton with a public, untyped listener list, created on first getInstance through its holder
 * class; it has no notify method of its own.
 */
package com.app.droid.voice.recorder.fragment;

import java.util.ArrayList;

public class IndexInformer {
    public ArrayList<Object> listeners = new ArrayList<>();

    private IndexInformer() {

    }

    public static IndexInformer getInstance() {
        return CompleteHolder.indexInformer;
    }

    private static class CompleteHolder {
        private static IndexInformer indexInformer = new IndexInformer();
    }
}
