/*
 * Shows the event's polls page in a WebView with JavaScript and DOM storage enabled. The page is
 * opened by a form POST that carries the user token and the event id. onCreateView sets up the
 * view and posts a delayed task that builds the body and loads the page.
 */
package com.norralix.brand2019;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.norralix.brand2019.api.PreferencesNorralix;

import java.net.URLEncoder;

public class MapPollsFragment extends Fragment {

    private static String polls_url = "https://events.example/app/embed/polls.php";
    private WebView webView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View x =  inflater.inflate(R.layout.fragment_map_polls, container, false);

        webView = (WebView)x.findViewById(R.id.web_view_polls);

        // A plain WebViewClient keeps pages the user follows inside this WebView instead of
        // opening another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // The load waits 500 ms and runs only if the fragment is still attached, because the
        // preferences need an Activity.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    if (getActivity() != null && isAdded()) {

                        // The event id goes out Base64-encoded with Base64.DEFAULT, which adds a
                        // trailing newline. For example, 12 becomes "MTI=" plus a newline, which
                        // URLEncoder turns into "MTI%3D%0A".
                        String event_id = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes("UTF-8"), Base64.DEFAULT);
                        // Both values are URL-encoded so the body is valid form data for postUrl,
                        // with fields t for the token and p for the encoded event.
                        String postData = "t=" + URLEncoder.encode(PreferencesNorralix.getToken(getActivity()), "UTF-8") + "&p=" + URLEncoder.encode(event_id, "UTF-8");

                        webView.postUrl(polls_url, postData.getBytes());
                    }


                } catch (Exception e) {
                    // Any failure, including the checked UnsupportedEncodingException, is only
                    // printed, and the page is not loaded.
                    e.printStackTrace();
                }
            }
        }, 500);

        return x;
    }
}
