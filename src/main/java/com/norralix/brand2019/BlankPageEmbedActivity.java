/*
 * Shows a BlankPage, passed as the "page" extra, by loading a server-built embed page into a
 * WebView with JavaScript enabled. The query carries the Base64-encoded page id and event id, the
 * stored token and the device language. The load runs 100 ms after creation, and the up button
 * closes the screen.
 */
package com.norralix.brand2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.BlankPage;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class BlankPageEmbedActivity extends AppCompatActivity {

    private WebView webView;
    private BlankPage blankPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_page_embed);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(BlankPageEmbedActivity.this)));
        }
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The "page" extra is required; without it the getTitle call below throws.
        blankPage = (BlankPage) getIntent().getSerializableExtra("page");
        webView = (WebView)findViewById(R.id.web_view_blank_page);
        setTitle(blankPage.getTitle());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        // The URL is built and loaded 100 ms later on the UI thread through the WebView's handler,
        // not inside onCreate.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String encodeHarga = null;
                try {
                    // Ids are sent as Base64 of their decimal text. For example, event id 42
                    // becomes "42", whose encoding begins "NDI=".
                    encodeHarga = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())).getBytes("UTF-8"), Base64.DEFAULT);
                    String url = "https://eventapp.example/app/embed/bp.php?b=" + Base64.encodeToString(String.valueOf(blankPage.getId()).getBytes("UTF-8"), Base64.DEFAULT) + "&e=" + encodeHarga + "&t=" + PreferencesNorralix.getToken(getApplicationContext()) + "&hl=" + Locale.getDefault().getLanguage();
                    webView.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen. The result of super is still returned.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
