// Stand-in for ExoPlayer r1's LoadControl (not served).
package com.google.android.exoplayer;

public interface LoadControl {
}
