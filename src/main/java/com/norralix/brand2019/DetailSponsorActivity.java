/*
 * Shows the sponsors in a swipeable pager and keeps the title, the favourite star and the access
 * log in step with the page on screen. onCreate reads the list and the start index from the intent
 * and sets up SponsorPagerAdapter, which fills each page through bindSponsor, bindButton and
 * bindLink. auxSponsor is shared by the page listener, the options menu and the favourite request.
 * onPageSelected moves it, toggleFav redraws the star from it, and tapping the star sends
 * changeFav for it. The menu can arrive after onCreate, so toggleFav does nothing until
 * onCreateOptionsMenu has stored it.
 */
package com.norralix.brand2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.model.CatSponsor2;
import com.norralix.brand2019.model.Sponsor;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sponsors to swipe through, opened on the tapped one: "listaSponsors" (ArrayList of Sponsor),
 * "indexSponsor" and, from the sponsors list, "category": then each sponsor's own category is
 * shown, also as title. Each sponsor shown is logged (page 53) and can be marked as favourite.
 */
public class DetailSponsorActivity extends AppCompatActivity {

    /**
     * The sponsors in pager order; a page's position is its index in this list.
     */
    private ArrayList<Sponsor> sponsorArrayList;
    /**
     * The sponsor of the page now on screen; the star and the favourite action both act on it.
     */
    private Sponsor auxSponsor;
    /**
     * Null until onCreateOptionsMenu runs, which is why toggleFav checks it first.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sponsor);

        sponsorArrayList = (ArrayList<Sponsor>) getIntent().getSerializableExtra("listaSponsors");
        // With no "indexSponsor" extra the pager opens on the first sponsor of the list.
        int indexSponsor = getIntent().getIntExtra("indexSponsor", 0);
        auxSponsor = sponsorArrayList.get(indexSponsor);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String category = getIntent().getStringExtra("category");
        // Any non-null "category" extra makes the title the sponsor's own stored category rather
        // than the passed text; with no extra the title is the sponsor's name.
        setTitle(category != null ? categoryName(auxSponsor) : auxSponsor.getName());

        ViewPager viewPager = findViewById(R.id.viewPagerDetailSponsor);
        viewPager.setAdapter(new SponsorPagerAdapter());
        // Set before the listener is added, so this first selection does not reach onPageSelected.
        viewPager.setCurrentItem(indexSponsor);
        // The tap that opened this screen already logged the first sponsor.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The steps run in this order so that toggleFav reads the sponsor of the new page.
                auxSponsor = sponsorArrayList.get(position);
                new AccesPageAPI(getApplicationContext(), 53).addInteractionContent(auxSponsor.getId());
                setTitle(category != null ? categoryName(auxSponsor) : auxSponsor.getName());
                toggleFav();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu frame) {
        getMenuInflater().inflate(R.menu.menu_detail_sponsor, frame);
        menu = frame;
        // The item is inflated even when hidden, so toggleFav can always find it; it is visible
        // only while SplashScreenActivity.NEW_FAVS is true.
        menu.findItem(R.id.item_favorite_sponsor).setVisible(SplashScreenActivity.NEW_FAVS);
        // Draws the star for the page already shown, since the pager may have been set before the
        // menu existed.
        toggleFav();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.item_favorite_sponsor) {
            // Requests the opposite of the stored state: a stored 1 asks for 0, and any other
            // stored value asks for 1.
            changeFav(auxSponsor, auxSponsor.getFavorite(getApplicationContext()) == 1 ? 0 : 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty star when the stored favourite is 0, filled star for any other value.
     */
    private void toggleFav() {
        if (menu == null)
            return;
        menu.findItem(R.id.item_favorite_sponsor).setIcon(getResources().getDrawable(
                auxSponsor.getFavorite(getApplicationContext()) == 0 ? R.drawable.ic_star_new_empty : R.drawable.ic_star_new));
    }

    /**
     * The star and the stored favourites change only once the server accepts (error.code 0).
     */
    private void changeFav(final Sponsor sponsor, final int fav) {
        // Volley delivers both listeners on the main thread, so the star and the stored favourites
        // change only in them, after the reply.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/favorites.php",
                response -> {
                    try {
                        // A body that is not a JSON object with an "error" object throws
                        // JSONException; this is only printed, and the star stays as it was.
                        JSONObject error = new JSONObject(response).getJSONObject("error");
                        if (error.getInt("code") == 0) {
                            // fav 0 removes the id from the local favourites and 1 adds it;
                            // toggleFav then redraws for the page shown now, which is a different
                            // sponsor if the user swiped while waiting.
                            if (fav == 0)
                                PreferencesFavs.deleteFavoriteSponsor(getApplicationContext(), sponsor.getId());
                            else
                                PreferencesFavs.addFavoriteSponsor(getApplicationContext(), sponsor.getId());
                            toggleFav();
                        } else {
                            // Any non-zero code shows the server's message and leaves the stored
                            // favourite unchanged.
                            Toast.makeText(getApplicationContext(), error.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show()) {
            // The POST form: "set" is the requested state (0 or 1) and "content" the sponsor id,
            // sent with the stored event id and user token.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("type", "sponsor");
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(sponsor.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * One page per sponsor, in list order.
     */
    private class SponsorPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sponsorArrayList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching and then added by hand, because a PagerAdapter must put
            // the page into the container itself before returning it.
            View view = LayoutInflater.from(DetailSponsorActivity.this).inflate(R.layout.item_pager_sponsor, container, false);
            bindSponsor(view, sponsorArrayList.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Drops a page the pager no longer keeps; swiping back rebuilds it through
            // instantiateItem.
            container.removeView((View) object);
        }
    }

    /** The name of the sponsor's stored category; "Others" where none is stored, as the list groups it. */
    private String categoryName(Sponsor sponsor) {
        // Looks up the sponsor's category id in the local event database.
        CatSponsor2 cat = new DAOFactory().createCatSponsor2DAOImplem()
                .selectCategory(EventDatabase.getInstance(this), sponsor.getCategory());
        // The stored name is used only when the returned row has the asked id and a non-empty
        // name. Otherwise the "others" string is used; for example, a returned row with another id
        // gives "others".
        return cat.getId() == sponsor.getCategory() && !cat.getName().equals("")
                ? cat.getName() : getString(R.string.others);
    }

    /**
     * Fills one page from the sponsor. A field holding an empty string hides its view, so the page
     * shows only what the sponsor has.
     */
    private void bindSponsor(View view, final Sponsor sponsor) {
        int color = PreferencesNorralix.getColor(this);
        ImageView logo = view.findViewById(R.id.detail_sponsor_logo);
        TextView noLogo = view.findViewById(R.id.detail_sponsor_no_logo);
        TextView name = view.findViewById(R.id.detail_sponsor_name);
        TextView category = view.findViewById(R.id.detail_sponsor_category);
        TextView desc = view.findViewById(R.id.detail_sponsor_desc);

        name.setText(sponsor.getName());
        String categoryName = getIntent().getStringExtra("category");
        // The category line needs a non-empty "category" extra. It then shows the sponsor's own
        // stored category in the event colour, not the extra's text.
        if (categoryName == null || categoryName.equals("")) {
            category.setVisibility(View.GONE);
        } else {
            category.setText(categoryName(sponsor));
            category.setTextColor(color);
        }

        // An empty logo address shows a circle in the event colour instead, with the name's first
        // letter (for example "Delta" gives "D"), or "-" for an empty name.
        if (!sponsor.getLogo().equals("")) {
            Picasso.get().load(sponsor.getLogo()).into(logo);
        } else {
            logo.setVisibility(View.GONE);
            noLogo.setVisibility(View.VISIBLE);
            noLogo.setText(sponsor.getName().equals("") ? "-" : String.valueOf(sponsor.getName().charAt(0)));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            noLogo.setBackground(circle);
        }

        if (sponsor.getDescription().equals("")) {
            desc.setVisibility(View.GONE);
        } else {
            // LinkMovementMethod makes links in the HTML description tappable. From Android N the
            // two-argument fromHtml is used, and on older versions the one-argument form.
            desc.setMovementMethod(LinkMovementMethod.getInstance());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                desc.setText(Html.fromHtml(sponsor.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            else
                desc.setText(Html.fromHtml(sponsor.getDescription()));
        }

        // Web opens through PreferencesApp.openUrl, phone opens the dialer with the number filled
        // in, and mail opens a chooser for a mailto intent addressed to the sponsor.
        bindButton(view.findViewById(R.id.detail_sponsor_web), sponsor.getWeb(), color,
                v -> PreferencesApp.openUrl(sponsor.getWeb(), this));
        bindButton(view.findViewById(R.id.detail_sponsor_phone), sponsor.getPhone(), color,
                v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sponsor.getPhone()))));
        bindButton(view.findViewById(R.id.detail_sponsor_mail), sponsor.getMail(), color, v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sponsor.getMail(), null));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sponsor.getMail()});
                startActivity(Intent.createChooser(intent, "Send email..."));
            } catch (Exception e) {
                // If starting the mail chooser fails, the failure is caught and only a short
                // "Error" toast is shown.
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });

        // Each social icon is hidden when its address is empty and otherwise opens that address
        // through PreferencesApp.openUrl.
        bindLink(view.findViewById(R.id.detail_sponsor_linkedin), sponsor.getLinkedin());
        bindLink(view.findViewById(R.id.detail_sponsor_twitter), sponsor.getTwitter());
        bindLink(view.findViewById(R.id.detail_sponsor_facebook), sponsor.getFacebook());
        bindLink(view.findViewById(R.id.detail_sponsor_instagram), sponsor.getInstagram());
        bindLink(view.findViewById(R.id.detail_sponsor_youtube), sponsor.getYoutube());
    }

    /** A contact button on the event colour, hidden when the sponsor has no such contact. */
    private void bindButton(Button button, String value, int color, View.OnClickListener listener) {
        // value must be non-null. An empty value hides the button and leaves its background and
        // click listener unset.
        if (value.equals("")) {
            button.setVisibility(View.GONE);
            return;
        }
        GradientDrawable shape = new GradientDrawable();
        // GradientDrawable corner radius is in pixels, so 100 rounds both ends into a pill for
        // buttons up to 200 px tall.
        shape.setCornerRadius(100);
        shape.setColor(color);
        button.setBackground(shape);
        button.setOnClickListener(listener);
    }

    private void bindLink(ImageView icon, final String url) {
        if (url.equals("")) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setOnClickListener(v -> PreferencesApp.openUrl(url, this));
        }
    }
}
