// Stand-in for ExoPlayer r1's DefaultBandwidthMeter (not served).
package com.google.android.exoplayer.upstream;

public class DefaultBandwidthMeter {
}
