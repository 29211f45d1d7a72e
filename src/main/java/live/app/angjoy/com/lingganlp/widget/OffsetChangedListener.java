/*
 * Turns the AppBarLayout's stream of scroll offsets into three coarse states. It calls the
 * subclass's abstract onOffsetChanged only when the state differs from the last one reported, so
 * subclasses see transitions rather than every pixel of movement.
 */
package live.app.angjoy.com.lingganlp.widget;

import android.support.design.widget.AppBarLayout;

/**
 * AppBarLayout offset listener that reports only changes between the expanded, collapsed and
 * in-between states.
 */
public abstract class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset that lands in between reports nothing until the bar
     * reaches either end.
     */
    private AppBarState currentState = AppBarState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        AppBarState state;
        if (verticalOffset == 0) {
            state = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = AppBarState.COLLAPSED;
        } else {
            state = AppBarState.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onOffsetChanged(appBarLayout, state);
        }
    }

    public abstract void onOffsetChanged(AppBarLayout appBarLayout, AppBarState state);
}
