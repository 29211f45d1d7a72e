/*
 * Retry screen: its only listener is on the retry view, which starts LogoActivity and closes this
 * one.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.view.View;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.base.BaseActivity;

/** Shown when loading the data timed out or failed; retry starts the splash again. */
public class LoadOverActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.live_load_over;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.retry) {
            startActivity(new Intent(this, LogoActivity.class));
            // Finishing here keeps this screen out of the back stack, so going back from the
            // restarted flow does not return to it.
            finish();
        }
    }
}
