/*
 * Shows the event Q&A page in a WebView with JavaScript and DOM storage enabled, and removes the
 * options menu. About half a second after the view is created, it POSTs a form body to the page: t
 * holds the URL-encoded token, and p holds the event id, Base64-encoded and then URL-encoded.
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

public class MapQAFragment extends Fragment {

    String qa_url = "https://events.example/app/embed/qa/qa.php";
    private WebView webView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_qa, container, false);
        webView = (WebView) view.findViewById(R.id.web_view_qa);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delayed task can run after the fragment is detached, so it does nothing
                    // unless the fragment is still added.
                    if ((getActivity() != null) && (isAdded())){
                        String email = String.valueOf(PreferencesNorralix.getIdEvent(getActivity()));
                        // Base64.DEFAULT appends a line break, which URLEncoder then encodes along
                        // with the rest.
                        String base64Email=Base64.encodeToString(email.getBytes("UTF-8"), Base64.DEFAULT);

                        String postData = "t=" + URLEncoder.encode(PreferencesNorralix.getToken(getActivity()), "UTF-8")
                                +"&p=" + URLEncoder.encode(base64Email, "UTF-8");
                        webView.postUrl(qa_url, postData.getBytes());
                    }
                }catch (Exception ex){ex.printStackTrace();}
            }
        }, 500);

        return view;
    }
}
