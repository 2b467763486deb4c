/*
 * Displays an ESurvey, passed as the "esurvey" extra, as a web form in a WebView. The URL is built
 * from the plain survey id, the Base64-encoded event id, a fixed h=0 and the stored token. Load
 * failures show a short toast. Leaving by Back or by the up button sets RESULT_OK with an empty
 * intent, so a caller that used startActivityForResult gets RESULT_OK either way.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.ESurvey;

import java.io.UnsupportedEncodingException;

public class DetailESurveyActivity extends AppCompatActivity {

    private WebView webView;
    private ESurvey eSurvey;
    /**
     * Empty defaults. If encoding failed, id_base64 would stay "" and the URL would carry an empty
     * e= parameter.
     */
    private String  url_survey="", id_base64="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_esurvey);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(DetailESurveyActivity.this)));
        }

        try {
            id_base64 = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        eSurvey = (ESurvey) getIntent().getSerializableExtra("esurvey");
        // Unlike the event id, the survey id is inserted as plain decimal, so survey 7 gives
        // "s=7".
        url_survey = "https://eventapp.example/app/embed/surveys/survey.php?s="+eSurvey.getId()+"&e="+id_base64+"&h=0&t="+PreferencesNorralix.getToken(getApplicationContext());

        Log.d("surveyyyyyyyyyyyy", "onCreate: survey "+ eSurvey.getId());

        webView = (WebView)findViewById(R.id.web_view_esurvey);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // DOM storage, script-opened windows and file access are all enabled for the survey page's
        // scripts.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);

        // Installing a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to an external browser.
        webView.setWebViewClient(new Callback());
        webView.loadUrl(url_survey);

        setTitle(eSurvey.getName());
    }

    public class Callback extends WebViewClient {

        /**
         * This legacy four-argument overload reports page-load failures, such as having no
         * network, with an error code and the failing URL.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            Toast.makeText(getApplicationContext(), "Failed loading web!", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent =  new Intent();
        // The result has to be set before finish() so the caller receives RESULT_OK rather than
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            Intent intent =  new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
