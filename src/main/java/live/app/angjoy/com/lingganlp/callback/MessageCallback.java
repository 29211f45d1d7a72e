/*
 * Listener for two events: a text message, and a VideoInfo payload.
 */
package live.app.angjoy.com.lingganlp.callback;

import live.app.angjoy.com.lingganlp.model.VideoInfo;

public interface MessageCallback {
  void onMessage(String message);

  void onPayload(VideoInfo video);
}
