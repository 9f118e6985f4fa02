package framework.foundation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.activity.SlidingActivity;

/**
 * Shows the page of extra "weburl", titled with extra "webtitle" when given. Opened from the
 * splash ad ("isFromAD"), closing it goes on to the home screen, since the splash has finished.
 */
public class WebViewActivity extends BaseActivity {

    private boolean isFromAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        isFromAD = getIntent().getBooleanExtra("isFromAD", false);
        ((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("webtitle"));

        WebView webView = (WebView) findViewById(R.id.webview_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("weburl"));

        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (isFromAD) {
            startActivity(new Intent(this, SlidingActivity.class));
        }
        finish();
    }
}
