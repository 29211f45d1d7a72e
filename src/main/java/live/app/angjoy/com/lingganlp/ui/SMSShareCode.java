/*
 * Activity that keeps the latest text passed to setPresetText, replacing any earlier one.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.app.Activity;

/** The host of the share-code list; a tapped row hands it the link to send. */
public class SMSShareCode extends Activity {

    private String presetText;

    public void setPresetText(String text) {
        presetText = text;
    }
}
