/*
 * Base activity that fixes the start-up order of every screen.
 */
package live.app.angjoy.com.lingganlp.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the layout, then binds the views and their listeners before the subclass's onCreate goes
 * on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews so the subclass can find its views in the layout.
        setContentView(getLayoutId());
        initViews();
        // Runs last, once views are bound.
        initListeners();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListeners();
}
