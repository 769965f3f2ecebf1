// Stand-in for ExoPlayer r1's DefaultAllocator (not served): allocates nothing.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
