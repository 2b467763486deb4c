/*
 * Shows a SectionPage passed in the 'page' intent extra: its title goes on the tinted action bar,
 * and its body HTML is wrapped in a minimal document and loaded into a WebView. The up button
 * closes the screen.
 */
package com.norralix.brand2019;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.sections.SectionPage;

public class SectionPageActivity extends AppCompatActivity {
    private SectionPage page;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_page);

        // The 'page' extra is required; without it the title lookups below throw.
        page = (SectionPage) getIntent().getSerializableExtra("page");
        webView = findViewById(R.id.web_view_section);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(page.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        String mimeType = "text/html";
        String encoding = "utf-8";
        // Only the title is HTML-escaped, because it is placed as text in the title element; the
        // body is inserted as markup unchanged.
        String title = page.getTitle() == null ? "" : TextUtils.htmlEncode(page.getTitle());
        String htmlText = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + page.getBody() + "</body></html>";
        // With a null base URL, relative links in the body have no base to resolve against.
        webView.loadDataWithBaseURL(null, htmlText, mimeType, encoding, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
