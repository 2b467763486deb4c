/*
 * Shows one of the event's blank pages in a web view, loaded from the server's embed page.
 * newInstance puts the page id in the fragment arguments, and onCreate reads it back. onCreateView
 * builds the request from that id, the current event id, the user's token and the device language.
 * The spinner is hidden when the page finishes loading.
 */
package com.norralix.brand2019;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A menu entry of type 3: one of the event's blank pages, embedded from the server by its id, as
 * BlankPageEmbedActivity shows it from the event info.
 */
public class MapBlankPageFragment extends Fragment {

    private int idBlankPage;

    public MapBlankPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor: the id travels in the arguments, so it
     * survives the system recreating the fragment.
     */
    public static MapBlankPageFragment newInstance(int idBlankPage) {
        MapBlankPageFragment fragment = new MapBlankPageFragment();
        Bundle args = new Bundle();
        args.putInt("idBlankPage", idBlankPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Without arguments or the key, the id stays 0.
            idBlankPage = getArguments().getInt("idBlankPage", 0);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The page has no options of its own.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_web_view, container, false);
        WebView webView = view.findViewById(R.id.web_view_menu);
        SpinKitView spinKitView = view.findViewById(R.id.spin_kit_web_view);
        spinKitView.setColor(PreferencesNorralix.getColor(getActivity()));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                spinKitView.setVisibility(View.GONE);
            }
        });

        // The page and event ids are each sent as the Base64 of their decimal text, with no line
        // breaks. For example, page 12 is sent as the Base64 of the characters "12". The token and
        // language are sent unchanged.
        String page = Base64.encodeToString(String.valueOf(idBlankPage).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String event = Base64.encodeToString(String.valueOf(PreferencesNorralix.getIdEvent(getActivity())).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        webView.loadUrl("https://eventapp.example/app/embed/bp.php?b=" + page + "&e=" + event
                + "&t=" + PreferencesNorralix.getToken(getActivity()) + "&hl=" + Locale.getDefault().getLanguage());
        return view;
    }
}
