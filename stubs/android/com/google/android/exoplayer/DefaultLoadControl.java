// Stand-in for ExoPlayer r1's DefaultLoadControl (not served): nothing is buffered.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    public DefaultLoadControl(DefaultAllocator allocator) {
    }
}
