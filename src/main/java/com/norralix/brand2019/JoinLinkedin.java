/*
 * Runs the LinkedIn authorization-code sign-in in a web view and returns an access token to the
 * calling activity. onCreate loads the authorization page with a random state. The web view client
 * catches the redirect back to REDIRECT_URI, and handleRedirect checks its code and state.
 * getAccessToken then posts the code with the client credentials to the token endpoint through the
 * shared Volley queue. handleRedirect, the token callbacks and the up arrow each set a result and
 * finish. The spinner shows while a page or the token request is pending.
 */
package com.norralix.brand2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Signs in to LinkedIn in a web view (OAuth 2.0 authorization code) and hands the caller the
 * access token: RESULT_OK with the extra "access_token", which ContainerMailActivity uses for the
 * LinkedIn profile requests. A refusal, an error or back gives RESULT_CANCELED.
 */
public class JoinLinkedin extends AppCompatActivity {

    private static final String AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization";
    private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/oauth/v2/accessToken";
    private static final String CLIENT_ID = "YOUR_LINKEDIN_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_LINKEDIN_CLIENT_SECRET";
    private static final String REDIRECT_URI = "https://events.example/linkedin/callback";
    // The profile and e-mail the caller reads afterwards.
    private static final String SCOPE = "r_liteprofile r_emailaddress";

    /**
     * Random for each activity instance. The redirect must echo it back, or the flow ends as
     * cancelled.
     */
    private final String state = UUID.randomUUID().toString();
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_linkedin);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("LinkedIn");
        }

        spinKitView = findViewById(R.id.spin_kit_linkedin);
        spinKitView.setColor(PreferencesNorralix.getColor(this));

        WebView webView = findViewById(R.id.web_view_linkedin);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching by prefix catches the redirect with its query string, such as
                // REDIRECT_URI?code=...&state=..., which is handled here instead of loaded. Every
                // other URL, such as LinkedIn's own sign-in pages, loads in the view.
                if (url.startsWith(REDIRECT_URI)) {
                    handleRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every finished page, so the spinner hides after the first page and
                // again after later ones.
                spinKitView.setVisibility(View.GONE);
            }
        });

        // appendQueryParameter encodes each value, so the space in SCOPE and the redirect URI are
        // sent escaped.
        String url = Uri.parse(AUTHORIZATION_URL).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", SCOPE)
                .build().toString();
        webView.loadUrl(url);
    }

    /**
     * LinkedIn sends the user back with a code (or an error) and the state it was given.
     */
    private void handleRedirect(Uri uri) {
        String code = uri.getQueryParameter("code");
        // A refusal or error redirect carries no code, so it lands here. So does a state different
        // from the one sent.
        if (code == null || !state.equals(uri.getQueryParameter("state"))) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Shown again while the code is exchanged for a token.
        spinKitView.setVisibility(View.VISIBLE);
        getAccessToken(code);
    }

    private void getAccessToken(final String code) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ACCESS_TOKEN_URL,
                response -> {
                    // Once the activity is already finishing, for example after the up arrow, its
                    // result is not changed.
                    if (isFinishing())
                        return;
                    try {
                        // getString throws when the reply has no access_token, as in an error
                        // object; the catch turns that into a cancel.
                        String accessToken = new JSONObject(response).getString("access_token");
                        Intent data = new Intent();
                        data.putExtra("access_token", accessToken);
                        setResult(RESULT_OK, data);
                    } catch (JSONException e) {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                },
                error -> {
                    if (isFinishing())
                        return;
                    // Any network or HTTP failure is reported with the no-connection message.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // For a POST, Volley sends these as a form-encoded body.
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "authorization_code");
                params.put("code", code);
                params.put("redirect_uri", REDIRECT_URI);
                params.put("client_id", CLIENT_ID);
                params.put("client_secret", CLIENT_SECRET);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Gives the caller the same result it gets from the system back key.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
