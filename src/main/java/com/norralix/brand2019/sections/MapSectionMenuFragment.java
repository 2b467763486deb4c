/*
 * Shows one section page inside the main screen as a WebView document built from its title and
 * HTML body. newInstance stores the page in the arguments, onCreate reads it back, and
 * onCreateView builds and loads the HTML.
 */
package com.norralix.brand2019.sections;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.norralix.brand2019.R;

/**
 * A section page placed directly in the menu (menu type 6, page type 0): its HTML body, shown in
 * the main screen the way SectionPageActivity shows it.
 */
public class MapSectionMenuFragment extends Fragment {

    private SectionPage page;

    public MapSectionMenuFragment() {
    }

    /**
     * The page goes into the arguments so it is restored when the system recreates the fragment;
     * creating the fragment without this factory leaves page null and onCreateView fails.
     */
    public static MapSectionMenuFragment newInstance(SectionPage page) {
        MapSectionMenuFragment fragment = new MapSectionMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = (SectionPage) getArguments().getSerializable("page");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes the activity's menu items while this page is shown; setHasOptionsMenu in
        // onAttach makes this callback run.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_section_menu, container, false);

        WebView webView = view.findViewById(R.id.web_view_section_menu);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // JavaScript and DOM storage are on so scripts in the page body can run and keep data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        // Only the title is escaped, so characters like < show as text; the body is inserted as
        // markup.
        String htmlText = "<!DOCTYPE html><html><head><title>" + TextUtils.htmlEncode(page.getTitle())
                + "</title></head><body>" + page.getBody() + "</body></html>";
        // A null base URL loads the document as about:blank, so relative links in the body have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

        return view;
    }
}
