package com.dalnolor.kidsvideoplayer.youtube;

/**
 * Implemented by whatever can set up its player for playback when asked to.
 */
public interface PlaybackPreparer {

  /**
   * Prepares the player for playback.
   */
  void preparePlayback();

}
