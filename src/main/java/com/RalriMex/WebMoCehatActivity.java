/*
 * Builds a screen with a toolbar and back arrow, a WebView and a progress bar in onCreate, and
 * loads the page only when a connection is reported. The WebChromeClient drives the bar from the
 * page's load progress. Both the back key and the toolbar arrow go through onBackPressed. It first
 * steps back through the WebView's history, then either returns to HomeScreen when isMenuClick is
 * set or leaves as usual.
 */
package com.RalriMex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * "Know Your Medicine" from the side menu: the medicine information pages of the app's web site
 * (served beside the backend, TEST_API + knowmedicine) in a WebView. Links open inside it and back
 * walks its history before leaving; from the menu (isMenuClick) leaving returns to the home
 * screen.
 */
public class WebMoCehatActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    /**
     * Read from the launching intent; when the extra is absent it is false, and back then falls
     * through to the default behaviour.
     */
    boolean isMenuClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_web_mocehat);

            Toolbar toolbar = findViewById(R.id.toolbar);
            webView = findViewById(R.id.webview);
            progressBar = findViewById(R.id.progress_loading);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            isMenuClick = getIntent().getBooleanExtra("isMenuClick", false);

            webView.getSettings().setJavaScriptEnabled(true);
            // Setting a plain WebViewClient keeps followed links inside this WebView instead of
            // handing them to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    // The bar hides only at exactly 100: progress 40 shows it at 40%, and 100
                    // removes it from layout.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });

            if (MedicineMainActivity.isInternetConnected(this)) {
                webView.loadUrl(MedicineMainActivity.TEST_API + getString(R.string.know_medicine_path));
            } else {
                // With no connection nothing is loaded, so no progress callback comes to hide the
                // bar; it is hidden here instead.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // webView stays null if onCreate threw before findViewById, and this check avoids
        // dereferencing it on back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (isMenuClick) {
            Intent intent = new Intent(WebMoCehatActivity.this, HomeScreen.class);
            intent.putExtra("isMenuClick", true);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeScreen in this task and closes the
            // activities above it, instead of stacking a new one; isMenuClick is passed on as
            // true.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow reuses the back logic, so it also walks the page history
            // first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
