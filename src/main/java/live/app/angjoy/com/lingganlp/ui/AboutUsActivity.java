/*
 * Screen that shows AppDataManager.versionName prefixed with "V" and closes when the back view is
 * tapped, supplying its layout, views and listeners through the BaseActivity hooks.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.view.View;
import android.widget.TextView;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppDataManager;

/** The app's name and version. */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.live_about_us;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.about_version)).setText("V" + AppDataManager.versionName);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
        // The transition is overridden right after finish so that it applies to this exit.
        overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
    }
}
