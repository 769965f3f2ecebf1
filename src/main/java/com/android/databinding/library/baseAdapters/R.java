package com.android.databinding.library.baseAdapters;

public final class R {
    public static final class id {
        public static final int dataBinding = 0x7f0c0006;
        public static final int onAttachStateChangeListener = 0x7f0c0009;
        public static final int onDateChanged = 0x7f0c000a;
        public static final int textWatcher = 0x7f0c000e;
    }
}
