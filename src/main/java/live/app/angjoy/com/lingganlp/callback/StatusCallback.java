package live.app.angjoy.com.lingganlp.callback;

/**
 * Playback listener. It reports play state changes, the current item index and the end of playback
 * through onDone.
 */
public interface StatusCallback {
  void onStateChanged(boolean playing, int what);

  void onItemChanged(int playingIndex, boolean playing);

  void onDone();
}
