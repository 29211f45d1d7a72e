/*
 * Two-way choice callback: onSelect for yes, onDeselect for no.
 */
package live.app.angjoy.com.lingganlp.base;

/** The update dialog's answer: go ahead, or ask first (no Wi-Fi). */
public interface SelectCallback {
    void onSelect();

    void onDeselect();
}
