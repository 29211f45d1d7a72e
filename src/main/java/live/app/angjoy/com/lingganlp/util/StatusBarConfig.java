/*
 * Holds whether a coloured strip stands in for the status bar, and which colour resource it uses.
 */
package live.app.angjoy.com.lingganlp.util;

public class StatusBarConfig {
    public boolean enabled; //是否启用状态栏
    public int colorRes;    //状态栏颜色

    public StatusBarConfig(boolean enabled, int colorRes) {
        this.enabled = enabled;
        this.colorRes = colorRes;
    }
}
