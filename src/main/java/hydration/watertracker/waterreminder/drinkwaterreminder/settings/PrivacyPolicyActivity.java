/*
 * Shows a web page, normally the privacy policy, inside a WebView, taking the address from the
 * "url" intent extra or falling back to a default policy page. Link taps load in the same WebView,
 * and the progress bar hides once loading reaches 100. The back key closes the screen. When the
 * static openExternally flag is set, the same address is also sent once to an external viewer.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

public class PrivacyPolicyActivity extends BaseActivity {

    /**
     * Static, so every instance shares it; onCreate resets it after one external open.
     */
    private static boolean openExternally;

    private WebView webView;

    private ProgressBar progressBar;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // When the base class flags contentFailed, no views or listeners are set up and webView
        // stays null.
        if (contentFailed) {
            return;
        }
        progressBar = (ProgressBar) findViewById(R.id.More_pb);
        webView = (WebView) findViewById(R.id.More_webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // 网页加载完成
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every link inside this WebView
                // instead of passing it to another app.
                view.loadUrl(url);

                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        // 是存密码
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        String url = getIntent().getStringExtra("url");
        if (url == null) {
            url = "https://policy.example/app/privacypolicy.html";
        }
        webView.loadUrl(url);
        if (openExternally) {
            openUrl(url);
            openExternally = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes at once, so back never steps through pages visited inside the WebView.
            closeScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeScreen() {
        finish();
    }

    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the viewer in its own task; startActivity throws
        // ActivityNotFoundException if no app can handle the address.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackPageView(this ,"Thanks");
    }

}
