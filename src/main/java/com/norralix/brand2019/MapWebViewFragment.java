/*
 * Shows a menu entry's web page inside a fragment, under the entry's title. newInstance stores the
 * address and title in the arguments, and onCreate reads them back with "" as the default.
 * onCreateView sets the activity title, enables JavaScript and DOM storage, and loads the page,
 * adding a scheme when it is missing. The spinner is hidden once a page finishes.
 */
package com.norralix.brand2019;

import android.os.Bundle;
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

/**
 * A menu entry of type 1: the web page at the entry's content, shown inside the app under the
 * entry's title. Links open in the same view.
 */
public class MapWebViewFragment extends Fragment {

    private String url = "";
    private String title = "";

    public MapWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * The values go through the arguments, so they are kept if the system recreates the fragment.
     */
    public static MapWebViewFragment newInstance(String url, String title) {
        MapWebViewFragment fragment = new MapWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            url = getArguments().getString("url", "");
            title = getArguments().getString("title", "");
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

        // Replaces the title set by the previous screen each time this view is created.
        getActivity().setTitle(title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Any WebViewClient keeps link navigation in this view; this one also hides the spinner.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                spinKitView.setVisibility(View.GONE);
            }
        });

        // Menu links may come without a scheme, as section page links do.
        String page = url.trim();
        if (!page.startsWith("http://") && !page.startsWith("https://"))
            page = "http://" + page;
        webView.loadUrl(page);
        return view;
    }
}
