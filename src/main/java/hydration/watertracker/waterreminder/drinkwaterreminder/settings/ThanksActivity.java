/*
 * Shows a fixed help page in an in-app WebView, with a progress bar that is hidden once loading
 * reaches 100 percent. Links tapped in the page load in the same WebView. When the static
 * openUrlOnStart flag is set, the next onCreate also sends the page to an external viewer through
 * an ACTION_VIEW intent and then clears the flag, so it fires once for each time it is set. Back
 * finishes the screen.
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

public class ThanksActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Static, so the flag is shared by all instances and survives across activity launches;
     * nothing in this class sets it to true.
     */
    private static boolean openUrlOnStart;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);

        if (contentFailed) return;

        progressBar = (ProgressBar) findViewById(R.id.More_pb);
        webView = (WebView) findViewById(R.id.More_webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is only ever hidden, never shown again, so later navigations inside the
                // page show no progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);

                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        final WebSettings settings = webView.getSettings();

        // Turns off the WebView's storing of passwords and form data.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        webView.loadUrl("https://developer.example/website/app/language/thanks.html");

        if (openUrlOnStart) {
            openUrl("https://developer.example/website/app/language/thanks.html");
            openUrlOnStart = false;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void closePage() {
        finish();
    }

    public void openUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task rather than stacking it on this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackPageView(this, "Thanks");
    }



}
