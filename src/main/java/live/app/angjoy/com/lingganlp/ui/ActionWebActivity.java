/*
 * Screen that loads the URL from the "link" intent extra into a WebView with JavaScript on, and
 * closes when the back view is tapped.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.base.BaseActivity;

/** Shows the page of the "link" extra, as a start-up ad's click opens it. */
public class ActionWebActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.live_action_web;
    }

    @Override
    public void initViews() {
        WebView webView = (WebView) findViewById(R.id.webview);
        // Without a WebViewClient, pages the view navigates to would open in an outside browser
        // instead of this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
