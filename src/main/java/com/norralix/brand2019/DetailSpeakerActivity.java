/*
 * Shows a swipeable pager of speaker profiles, one ProfileSpeakerFragment per speaker, that wraps
 * around endlessly, plus action bar items to chat with the speaker's attendee account and to
 * toggle the speaker as a favorite. onCreate takes the list either from the intent extra or from
 * MapSpeakers2Fragment's static list, pads it for wrapping and opens at the chosen speaker. The
 * page listener then keeps the title, position, auxSpeaker and menu items in step with the visible
 * page. onCreateOptionsMenu stores the menu that the listener and parseChangeFav later change.
 * Favorite toggles go from changeFav, which posts to the server through Volley, to parseChangeFav,
 * which applies the result.
 */
package com.norralix.brand2019;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSpeakerActivity extends AppCompatActivity {

    /**
     * Position of the speaker to open; after wrapping it is shifted by one so it points into the
     * padded list.
     */
    private int indexSpeaker;
    /**
     * Static, so it is shared by every instance of this activity and reachable from other classes;
     * onDestroy clears it.
     */
    public static ViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    private Speaker speaker;
    /**
     * Static padded speaker list; pager positions index straight into it.
     */
    public static ArrayList<Speaker> arrayListLead;
    /**
     * Speaker on the page currently shown; the favorite item reads it and changeFav sends it.
     */
    private Speaker auxSpeaker;
    private Menu menu;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private SpeakersDAOImplem speakerDAOImplem;
    /**
     * Padded index of the shown speaker, used by the chat item to find the speaker's user.
     */
    private int speakerPosition;
    public static int currentPage;
    private String tokenShared;
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_speaker);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        speakerDAOImplem = daoFactory.createSpeakerDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        arrayListLead = new ArrayList<>();
        if (getIntent().hasExtra("listaSpeakers")) {
            // With no extra the list below is used by reference, so the padding further down is
            // added to MapSpeakers2Fragment's own list object.
            arrayListLead = (ArrayList<Speaker>) getIntent().getSerializableExtra("listaSpeakers");
            indexSpeaker = getIntent().getIntExtra("indexSpeaker", 0);
            speaker = arrayListLead.get(indexSpeaker);
            auxSpeaker = arrayListLead.get(indexSpeaker);
        } else {
            arrayListLead = MapSpeakers2Fragment.speakerArrayList;
            indexSpeaker = getIntent().getIntExtra("indexSpeaker", 0);
            speaker = arrayListLead.get(indexSpeaker);
            auxSpeaker = arrayListLead.get(indexSpeaker);
        }
        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetailSpeaker);


        tokenShared = PreferencesNorralix.getToken(this);

        // Wrap the list with the last item in front and the first item at the end for endless paging
        if (arrayListLead.size() > 1) {
            arrayListLead.add(0, arrayListLead.get(arrayListLead.size() - 1));
            arrayListLead.add(arrayListLead.get(1));
            indexSpeaker = indexSpeaker + 1;
        }

        // Each fragment is built from the speaker id alone, so the padded copies get their own
        // fragment for the same speaker.
        List<Fragment> fragmentList = new ArrayList<>();


        for (Speaker speaker : arrayListLead) {
            fragmentList.add(ProfileSpeakerFragment.newInstance(speaker.getId()));
        }

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        // Done after setAdapter, since the pager needs its pages before it can select one.
        viewPagerDetail.setCurrentItem(indexSpeaker);
        this.speakerPosition = indexSpeaker;

        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {


            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // Landing on a padded copy jumps to the real page it copies: in [C,A,B,C,A], page
                // 0 goes to 3 and page 4 goes to 1. The jump fires this listener again for the
                // real page, and that call does the updates below.
                if (currentPage == 0) {
                    viewPagerDetail.setCurrentItem(arrayListLead.size() - 2);
                } else if (currentPage == arrayListLead.size() - 1) {
                    viewPagerDetail.setCurrentItem(1);
                } else {
                    setTitle(arrayListLead.get(currentPage).getName());
                    speakerPosition = currentPage;


                    // Records a view of this speaker's content; the number passed is used as it
                    // stands.
                    new AccesPageAPI(getApplicationContext(), 48).addInteractionContent(arrayListLead.get(currentPage).getId());


                    Speaker speaker = arrayListLead.get(currentPage);
                    auxSpeaker = speaker;

                    // A networking setting of 2 hides chat. Otherwise chat shows only when the
                    // speaker has a linked user id other than 0. The menu used here is the one
                    // stored by onCreateOptionsMenu.
                    if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                        menu.findItem(R.id.item_chat_speaker).setVisible(false);
                    } else {
                        if (speaker.getUser() != 0) {
                            menu.findItem(R.id.item_chat_speaker).setVisible(true);
                        } else {
                            menu.findItem(R.id.item_chat_speaker).setVisible(false);
                        }
                    }

                    if (speaker.getFavorite(getApplicationContext()) == 0) {
                        menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                    } else {
                        menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                    }


                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.item_chat_speaker) {
            // Looks up the attendee by the user id of the speaker on screen. An attendee with
            // networking 2 gets a toast; one whose id is 0 opens nothing and falls through to the
            // superclass.
            Attendee selectAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, arrayListLead.get(speakerPosition).getUser());
            if (selectAttendee.getNetworking() == 2) {
                Toast.makeText(this, "Networking deactivated", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                if (selectAttendee.getId() != 0) {
                    Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("idUser", selectAttendee.getId());
                    bundle.putString("name", selectAttendee.getName(getApplicationContext()));
                    bundle.putString("urlImage", selectAttendee.getImg(getApplicationContext()));
                    bundle.putSerializable("attendee", selectAttendee);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                }
            }
        } else if (id == R.id.item_favorite_speaker) {
            // Asks the server for the opposite of the current favorite state; the icon changes
            // only once parseChangeFav sees a successful reply.
            if (auxSpeaker.getFavorite(getApplicationContext()) == 1) {
                changeFav(0);
            } else {
                changeFav(1);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the flag shared with ProfileSpeakerFragment each time this screen comes back to
        // the front.
        ProfileSpeakerFragment.interacted = false;
    }

    @Override
    protected void onDestroy() {
        // Clears the static pager only when it still belongs to this instance, so a newer instance
        // that already replaced it keeps its own.
        if (viewPagerDetail == findViewById(R.id.viewPagerDetailSpeaker)) {
            viewPagerDetail = null;
        }
        super.onDestroy();
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 0) {
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) {
                view.setAlpha(1 - position);
                view.setTranslationX(pageWidth * -position);
                // Scale goes from 1 at position 0 down to MIN_SCALE at 1; at position 0.5 it is
                // 0.75 + 0.25 × 0.5 = 0.875, with alpha 0.5 and translation of minus half the page
                // width.
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else {
                view.setAlpha(0);
            }
        }
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
            super(fragmentManager);

            if (fragmentManager.getFragments() != null) {
                fragmentManager.getFragments().clear();
            }
            // Pages come from this prebuilt list, so getItem never makes new fragments and the
            // count equals the padded list size.
            this.fragments = fragmentList;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    public void changeFav(final int fav) {
        // Captures the speaker at request time, so a reply that arrives after the user has paged
        // on still updates the speaker it was sent for.
        final Speaker target = auxSpeaker;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/favorites.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response, fav, target);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("type", "speaker");
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(target.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public void parseChangeFav(String response, int fav, Speaker target) throws JSONException, IOException {
        // The reply must hold an "error" object with "code" and "message". If either is missing, a
        // JSONException is thrown, which changeFav reports with a toast, and nothing else changes.
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getJSONObject("error").getInt("code");
        String message_fav = jsonObject.getJSONObject("error").getString("message");


        // A code of 0 means success. The stored favorites are updated for the target either way,
        // but the icon only changes if the target is still the speaker on screen. Any other code
        // shows the server's message and changes nothing.
        if (error == 0) {
            if (fav == 0) {
                if (target == auxSpeaker) {
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
                }
                PreferencesFavs.deleteFavoriteSpeaker(getApplicationContext(),target.getId());

            } else {
                if (target == auxSpeaker) {
                    menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
                }
                PreferencesFavs.addFavoriteSpeaker(getApplicationContext(),target.getId());
            }
        } else {
            Toast.makeText(getApplicationContext(), message_fav, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps this menu so the page listener and parseChangeFav can update its items later.
        getMenuInflater().inflate(R.menu.menu_chat_speakers, menu);
        this.menu = menu;

        // indexSpeaker already holds the padded position, so this is the speaker that onCreate
        // opened. Chat shows only for a linked user when networking is not set to 2.
        Speaker speaker = arrayListLead.get(indexSpeaker);
        if (speaker.getUser() != 0 && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) != 2) {
            menu.findItem(R.id.item_chat_speaker).setVisible(true);
        } else {
            menu.findItem(R.id.item_chat_speaker).setVisible(false);
        }

        if (speaker.getFavorite(getApplicationContext()) == 0) {
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new_empty));
        } else {
            menu.findItem(R.id.item_favorite_speaker).setIcon(getResources().getDrawable(R.drawable.ic_star_new));
        }

        // The favorite item shows only when the static flag from SplashScreenActivity is set,
        // whatever the speaker's state.
        if(SplashScreenActivity.NEW_FAVS){
            menu.findItem(R.id.item_favorite_speaker).setVisible(true);
        } else {
            menu.findItem(R.id.item_favorite_speaker).setVisible(false);
        }
        return true;
    }


}
