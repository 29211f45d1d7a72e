package live.app.angjoy.com.lingganlp.callback;

/**
 * Page callback of a one-page-at-a-time list. It reports a page leaving the screen, the page that
 * is selected once scrolling settles, and the end of the first layout (and of the first after the
 * data set changes) through onLayoutComplete.
 * isDown is true when the list moves toward the next page.
 */
public interface StatusCallback {
  void onPageRelease(boolean isDown, int position);

  void onPageSelected(int position, boolean isDown);

  void onLayoutComplete();
}
