// Stand-in for ExoPlayer r1's HlsPlaylistParser (not served): the stand-in fetches no playlist to parse.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestFetcher;

public class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {
}
