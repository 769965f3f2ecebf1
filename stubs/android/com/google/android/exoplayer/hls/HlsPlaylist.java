// Stand-in for ExoPlayer r1's HlsPlaylist (not served).
package com.google.android.exoplayer.hls;

public class HlsPlaylist {
}
