/*
 * Loads the page named by the "url" extra into an in-app WebView and shows the "title" extra above
 * it. The back arrow and the system back key take the same path through onBackPressed. That method
 * steps back through the page history first and closes the screen only when there is no earlier
 * page.
 */
package com.zenrera.hypertension.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;

/**
 * Shows a web page (user agreement, privacy policy, ...) given by the "title" and "url" extras.
 * It opens before privacy consent too, so it starts no SDK.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText(getIntent().getStringExtra("title"));

        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webView);
        // With its own client, the WebView follows links the page opens itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing extra leaves the view blank instead of loading a null address.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
