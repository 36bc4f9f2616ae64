/*
 * Shows the FAQ page in a WebView and hides the progress bar once loading reaches 100. Followed
 * links load in the same WebView, and the back key closes the screen.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

public class FAQActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);

        // Stops before any view lookup when the inherited contentFailed flag is set.
        if(contentFailed) return;

        progressBar = (ProgressBar) findViewById(R.id.More_pb);

        webView = (WebView) findViewById(R.id.More_webView);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar is hidden at 100 and never shown again, so later link loads show no
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each clicked URL loads in this WebView; returning true stops the system from
                // opening another app.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // The WebView does not save passwords or form data.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webView.loadUrl("https://support.example/app/FAQ.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen even when the WebView has pages in its history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackPageView(this, "FAQ");
    }
}
