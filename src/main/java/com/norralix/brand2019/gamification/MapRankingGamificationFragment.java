/*
 * Shows an event's gamification ranking, fetched from a remote API, as a three-place podium, a
 * list of the remaining places and a card for the current user's own place. onCreateView binds the
 * views and builds the adapter, then calls getRankings, which sends a form POST through the shared
 * Volley queue. The response string goes to the parseRankings AsyncTask: its background step fills
 * rankingArray through parseJSONgetRankings, and its UI-thread step splits that array into the
 * podium, rankingList and the self card. The two lists are fields shared between the background
 * parse and the UI-thread rendering, and each response rebuilds both.
 */
package com.norralix.brand2019.gamification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no ranking data across instances; each view creation triggers a new request and a full
 * re-render from the response.
 */
public class MapRankingGamificationFragment extends Fragment {

    /**
     * Every parsed entry, in the order the server returned them, so index i is rank i+1; filled
     * off the UI thread by parseJSONgetRankings.
     */
    private ArrayList<RankingGamification> rankingArray = new ArrayList<>();
    /**
     * Entries from index 3 onward, the ones below the podium; the adapter is built with this list
     * and onPostExecute refreshes it in place before calling notifyDataSetChanged.
     */
    private ArrayList<RankingGamification> rankingList = new ArrayList<>();

    private RankingAdapter rankingAdapter;
    private RecyclerView recyclerView;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem mAttendeeDAOImplem;

    private SpinKitView spinKit;

    private TextView name1;
    private TextView name2;
    private TextView name3;
    private CircleImageView image1;
    private CircleImageView image2;
    private CircleImageView image3;
    private TextView noImage1;
    private TextView noImage2;
    private TextView noImage3;
    private TextView points1;
    private TextView points2;
    private TextView points3;

    private ConstraintLayout selfLayout;
    private CircleImageView selfImage;
    private TextView selfNoImage;
    private TextView selfName;
    private TextView selfPoints;
    private TextView selfPosition;
    private TextView selfPuntuation;

    private LinearLayout emptyPage;
    private NestedScrollView nestedLayout;
    private RelativeLayout photo3;
    private RelativeLayout photo2;

    /**
     * Selects which ranking the request asks for: 1 picks one API action, any other value the
     * other. The default of 1 is overwritten in onCreate.
     */
    private int type = 1;

    /**
     * Opts in to menu callbacks so onPrepareOptionsMenu runs for this fragment.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Stores the ranking type in the arguments bundle, which onCreate reads back; creating the
     * fragment this way keeps the type across recreation by the framework.
     */
    public static MapRankingGamificationFragment newInstance(int type) {
        MapRankingGamificationFragment fragInfo = new MapRankingGamificationFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragInfo.setArguments(args);
        return fragInfo;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance; getInt returns 0 when the key is absent, which
        // selects the non-1 action.
        type = getArguments().getInt("type");
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and styled before getRankings so the response handlers can touch them;
        // the response may arrive at any time after this method returns.
        View view = inflater.inflate(R.layout.fragment_map_ranking_gamification, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        mAttendeeDAOImplem = daoFactory.createAttendeeDAO();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerRankings);

        spinKit = view.findViewById(R.id.spin_kit_ranking);
        emptyPage = view.findViewById(R.id.no_ranking);
        // The spinner stays visible until either the parse finishes or the request fails.
        spinKit.setVisibility(View.VISIBLE);

        //Ranking
        name1 = view.findViewById(R.id.ranking_name_1);
        name2 = view.findViewById(R.id.ranking_name_2);
        name3 = view.findViewById(R.id.ranking_name_3);
        image1 = view.findViewById(R.id.ranking_number1);
        image2 = view.findViewById(R.id.ranking_number2);
        image3 = view.findViewById(R.id.ranking_number3);
        points1 = view.findViewById(R.id.ranking_score_1);
        points2 = view.findViewById(R.id.ranking_score_2);
        points3 = view.findViewById(R.id.ranking_score_3);

        selfImage = view.findViewById(R.id.ranking_self_image);
        selfNoImage = view.findViewById(R.id.ranking_self_noimage);
        selfName = view.findViewById(R.id.ranking_self_name);
        selfPoints = view.findViewById(R.id.ranking_self_points);
        selfPosition = view.findViewById(R.id.ranking_self_position);
        selfPuntuation = view.findViewById(R.id.ranking_self_puntuation);
        selfLayout = view.findViewById(R.id.ranking_self_score);

        nestedLayout = view.findViewById(R.id.layoutDetailRanking);

        photo3 = view.findViewById(R.id.photo_3th);
        photo2 = view.findViewById(R.id.photo_2nd);

        noImage1 = view.findViewById(R.id.noImage1);
        noImage2 = view.findViewById(R.id.noImage2);
        noImage3 = view.findViewById(R.id.noImage3);

        // All three score labels take the event colour stored in preferences.
        points1.setTextColor(PreferencesNorralix.getColor(getActivity()));
        points2.setTextColor(PreferencesNorralix.getColor(getActivity()));
        points3.setTextColor(PreferencesNorralix.getColor(getActivity()));

        // One drawable instance is set as the background of all three score labels, so any later
        // change to it shows on every one. Radius 100 px rounds the label ends, with a 2 px border
        // in the event colour and a white fill.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 100 );
        shape.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        shape.setColor(0xFFFFFFFF);
        points1.setBackground(shape);
        points2.setBackground(shape);
        points3.setBackground(shape);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        // The adapter's click callback hands back both the ranking row and its attendee.
        rankingAdapter = new RankingAdapter(getContext(), rankingList, new RankingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RankingGamification item, Attendee attendee) {

                // Opening an attendee's detail is allowed only when the messages permission flag
                // in preferences is set; otherwise the tap is ignored.
                if(!PreferencesNorralix.getPermsMessages(getActivity())){
                    return;
                }

                // The detail screen receives a one-element list with index 0 and single set to 1,
                // the same extras the podium image taps send.
                ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                attendeeArrayList.clear();
                attendeeArrayList.add(attendee);

                Intent mIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                Bundle mBundle = new Bundle();
                mIntent.putExtra("indexAttendee", 0);
                mIntent.putExtra("listaAttendees", attendeeArrayList);
                mIntent.putExtra("single", 1);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Nested scrolling is off so the list scrolls with the surrounding NestedScrollView
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(rankingAdapter);

        // The content stays hidden until onPostExecute decides between the ranking and the empty
        // page.
        nestedLayout.setVisibility(View.GONE);
        // Runs on every onCreateView, so returning to this fragment after its view was destroyed
        // fetches the ranking again.
        getRankings();

        return view;
    }

    private void getRankings(){
        // A form-encoded POST; Volley delivers both listeners on the main thread.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment was detached; rendering then
                        // would touch a missing activity, so it is dropped.
                        if(getActivity() == null || !isAdded()){
                            return;
                        }

                        Log.e("notiloge", "onResponse: " + response);

                        // Parsing runs in an AsyncTask so the JSON loop does not block the main
                        // thread; the UI work follows in its onPostExecute.
                        parseRankings parse = new parseRankings();
                        parse.execute(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(getActivity() == null || !isAdded()){
                            return;
                        }

                        // On a network or server error the spinner, self card and content all go
                        // away, while the empty page stays in its layout state, so the screen can
                        // end up blank.
                        spinKit.setVisibility(View.GONE);
                        selfLayout.setVisibility(View.GONE);
                        nestedLayout.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Type 1 asks for one ranking action and every other type for the other; the event
                // id, session token and platform are sent with either.
                if(type == 1){
                    params.put("action", "gamification_get_ranking");
                } else {
                    params.put("action", "gamaction_get_ranking");
                }
                // The event id is converted to text because form parameters are strings.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");

                return params;
            }

        };

        // Queued on the app-wide Volley queue, which sends the request asynchronously; getRankings
        // returns at once.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Appends one entry per element of results to rankingArray and does not clear it; the caller
     * clears it first. A malformed body or a missing error key throws JSONException before
     * anything is added.
     */
    private void parseJSONgetRankings(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // The value is discarded, but getString throws if error_name is absent, which ends the
        // parse with rankingArray still empty.
        jsonObject.getString("error_name");
        // Any non-zero error code adds nothing, so the screen shows the empty page.
        if(error == 0){
            JSONArray rankingArrayj = jsonObject.getJSONArray("results");
            // If an element fails to parse, the entries added before it remain in rankingArray and
            // are still rendered.
            for(int i = 0; i < rankingArrayj.length(); i++){
                JSONObject jasonObject = rankingArrayj.getJSONObject(i);
                RankingGamification singleRanking = new RankingGamification();

                if(jasonObject.has("user")){
                    singleRanking.setUser(jasonObject.getInt("user"));
                }

                // Both keys feed the same points value; score is read second, so it wins when both
                // are present, e.g. points 5 and score 8 give 8.
                if(jasonObject.has("points")){
                    singleRanking.setPoints(jasonObject.getInt("points"));
                }
                if(jasonObject.has("score")){
                    singleRanking.setPoints(jasonObject.getInt("score"));
                }

                rankingArray.add(singleRanking);
            }
        }
    }

    /**
     * The background step parses into rankingArray; onPostExecute, on the UI thread, turns it into
     * views. The task returns no result, so the String passed to onPostExecute is always null.
     */
    private class parseRankings extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... Url) {
            try {
                // rankingArray is cleared here, on the background thread, before parsing.
                // onPostExecute then clears and rebuilds rankingList, the adapter's list, on the UI
                // thread, so a refresh never appends to the previous result.
                rankingArray.clear();
                parseJSONgetRankings(Url[0]);
            } catch (JSONException e) {
                // A parse failure is only logged; onPostExecute still runs and renders whatever
                // entries were parsed.
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String convertedText) {
            super.onPostExecute(convertedText);

            // The fragment may have been detached during parsing, so rendering stops if it is no
            // longer added.
            if(!isAdded() || getActivity() == null){
                return;
            }
            // Cleared before refilling so a re-render never keeps rows from an earlier response.
            rankingList.clear();

            // With one entry only first place is filled, so the second and third podium slots are
            // hidden; with two, only the third. INVISIBLE keeps their space so the podium layout
            // does not shift.
            if(rankingArray.size() == 1){
                photo3.setVisibility(View.INVISIBLE);
                points3.setVisibility(View.INVISIBLE);
                name3.setVisibility(View.INVISIBLE);
                image3.setVisibility(View.INVISIBLE);
                photo2.setVisibility(View.INVISIBLE);
                points2.setVisibility(View.INVISIBLE);
                name2.setVisibility(View.INVISIBLE);
                image2.setVisibility(View.INVISIBLE);
            } else if(rankingArray.size() == 2){

                photo3.setVisibility(View.INVISIBLE);
                points3.setVisibility(View.INVISIBLE);
                name3.setVisibility(View.INVISIBLE);
                image3.setVisibility(View.INVISIBLE);
            }

            // Index 0, 1 and 2 fill podium places one to three; every later entry goes to
            // rankingList for the RecyclerView.
            for(int i = 0; i < rankingArray.size(); i++){
                RankingGamification rankingGamification = rankingArray.get(i);

                // The check runs only while the card is not visible, so once the user's entry has
                // been found no later entry can hide the card again.
                if(selfLayout.getVisibility() != View.VISIBLE){
                    // The own card appears only for the signed-in user at index 10 or later, i.e.
                    // rank 11 or below; a top-ten user is already visible in the podium or list,
                    // and for them the card is set GONE instead.
                    if (rankingGamification.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext())) && i >= 10){
                        selfPosition.setVisibility(View.GONE);
                        // Attendee details come from the local SQLite event database, keyed by the
                        // user id from the ranking entry.
                        Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankingGamification.getUser());

                        // Shows the rank as index plus one, e.g. an entry at index 14 shows 15.
                        selfPuntuation.setText(String.valueOf(i+1));

                        selfPosition.setText(attendee.getPosition(getContext()));
                        selfPoints.setText(rankingGamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));

                        // An empty image URL switches to a letter avatar: the first character of
                        // the name, or a dash when the name is empty too.
                        if(!attendee.getImg(getContext()).equals("")){
                            Picasso.get().load(attendee.getImg(getContext())).into(selfImage);
                        } else {
                            selfImage.setVisibility(View.INVISIBLE);
                            selfNoImage.setVisibility(View.VISIBLE);
                            String letter;
                            if(!attendee.getName(getContext()).equals("")) {
                                letter = String.valueOf(attendee.getName(getContext()).charAt(0));
                                selfNoImage.setText(letter);
                            } else {
                                selfNoImage.setText("-");
                            }

                            GradientDrawable shape;
                            // The cast requires the layout to give this view a GradientDrawable
                            // background; a white 1 px border and the event colour fill are
                            // applied to it.
                            shape =  (GradientDrawable) selfNoImage.getBackground();
                            shape.setStroke(1, 0xFFFFFFFF);
                            shape.setColor(PreferencesNorralix.getColor(getContext()));
                            selfNoImage.setBackground(shape);
                        }

                        // An empty name is treated as a deleted user and shows the localized
                        // user_deleted text instead of a name.
                        if(attendee.getName(getContext()).equals("")) {
                            selfName.setText(getActivity().getResources().getString(R.string.user_deleted));
                        } else {
                            selfName.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                        }

                        selfLayout.setVisibility(View.VISIBLE);
                    } else {
                        selfLayout.setVisibility(View.GONE);
                    }
                }

                if(i == 0){
                    // Podium slots follow the same steps as the own card: look up the attendee
                    // locally, show their full name or the deleted-user text, then the photo or a
                    // letter avatar.
                    Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankingGamification.getUser());
                    if(attendee.getName(getContext()).equals("")) {
                        name1.setText(getContext().getResources().getString(R.string.user_deleted));
                    } else {
                        name1.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                    }
                    if(!attendee.getImg(getContext()).equals("")){
                        String url = attendee.getImg(getContext());
                        Picasso.get().load(url).into(image1);
                        // Only podium entries with a photo get a tap listener; letter avatars are
                        // not clickable.
                        image1.setOnClickListener(v -> {

                            // Tapping a photo follows the same permission check and detail extras
                            // as a list row tap.
                            if(!PreferencesNorralix.getPermsMessages(getActivity())){
                                return;
                            }

                            ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                            attendeeArrayList.clear();
                            attendeeArrayList.add(attendee);

                            Intent mIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                            Bundle mBundle = new Bundle();
                            mIntent.putExtra("indexAttendee", 0);
                            mIntent.putExtra("listaAttendees", attendeeArrayList);
                            mIntent.putExtra("single", 1);
                            mIntent.putExtras(mBundle);
                            startActivity(mIntent);
                        });
                    } else {
                        // The letter avatar replaces the image view entirely (GONE), unlike the
                        // own card, which leaves the image view invisible but in place.
                        noImage1.setVisibility(View.VISIBLE);
                        image1.setVisibility(View.GONE);
                        String letter;
                        if(!attendee.getName(getContext()).equals("")) {
                            letter = String.valueOf(attendee.getName(getContext()).charAt(0));
                            noImage1.setText(letter);
                        } else {
                            noImage1.setText("-");
                        }

                        GradientDrawable shape;
                        shape =  (GradientDrawable) noImage1.getBackground();
                        shape.setColor(PreferencesNorralix.getColor(getContext()));
                        noImage1.setBackground(shape);
                    }
                    // Score text is the number followed by the localized points word, e.g. 120
                    // followed by that word.
                    points1.setText(rankingGamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));
                } else if(i == 1){
                    // Second place uses the same steps as first, with the second podium views.
                    Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankingGamification.getUser());
                    if(attendee.getName(getContext()).equals("")) {
                        name2.setText(getContext().getResources().getString(R.string.user_deleted));
                    } else {
                        name2.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                    }
                    if(!attendee.getImg(getContext()).equals("")){
                        String url = attendee.getImg(getContext());
                        Picasso.get().load(url).into(image2);
                        image2.setOnClickListener(v -> {
                            if(!PreferencesNorralix.getPermsMessages(getActivity())){
                                return;
                            }

                            ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                            attendeeArrayList.clear();
                            attendeeArrayList.add(attendee);

                            Intent mIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                            Bundle mBundle = new Bundle();
                            mIntent.putExtra("indexAttendee", 0);
                            mIntent.putExtra("listaAttendees", attendeeArrayList);
                            mIntent.putExtra("single", 1);
                            mIntent.putExtras(mBundle);
                            startActivity(mIntent);
                        });
                    } else {
                        noImage2.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.GONE);
                        String letter;
                        if(!attendee.getName(getContext()).equals("")) {
                            letter = String.valueOf(attendee.getName(getContext()).charAt(0));
                            noImage2.setText(letter);
                        } else {
                            noImage2.setText("-");
                        }

                        GradientDrawable shape;
                        shape =  (GradientDrawable) noImage2.getBackground();
                        shape.setColor(PreferencesNorralix.getColor(getContext()));
                        noImage2.setBackground(shape);
                    }
                    points2.setText(rankingGamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));
                } else if(i == 2){
                    // Third place uses the same steps as first, with the third podium views.
                    Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, rankingGamification.getUser());
                    if(attendee.getName(getContext()).equals("")) {
                        name3.setText(getContext().getResources().getString(R.string.user_deleted));
                    } else {
                        name3.setText(attendee.getName(getContext()) + " " + attendee.getLastName(getContext()));
                    }
                    if(!attendee.getImg(getContext()).equals("")){
                        String url = attendee.getImg(getContext());
                        Picasso.get().load(url).into(image3);
                        image3.setOnClickListener(v -> {
                            if(!PreferencesNorralix.getPermsMessages(getActivity())){
                                return;
                            }

                            ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                            attendeeArrayList.clear();
                            attendeeArrayList.add(attendee);

                            Intent mIntent = new Intent(getContext(), DetailAttendeeActivity.class);
                            Bundle mBundle = new Bundle();
                            mIntent.putExtra("indexAttendee", 0);
                            mIntent.putExtra("listaAttendees", attendeeArrayList);
                            mIntent.putExtra("single", 1);
                            mIntent.putExtras(mBundle);
                            startActivity(mIntent);
                        });
                    } else {
                        noImage3.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.GONE);
                        String letter;
                        if(!attendee.getName(getContext()).equals("")) {
                            letter = String.valueOf(attendee.getName(getContext()).charAt(0));
                            noImage3.setText(letter);
                        } else {
                            noImage3.setText("-");
                        }

                        GradientDrawable shape;
                        shape =  (GradientDrawable) noImage3.getBackground();
                        shape.setColor(PreferencesNorralix.getColor(getContext()));
                        noImage3.setBackground(shape);
                    }
                    points3.setText(rankingGamification.getPoints() + " " + getActivity().getResources().getString(R.string.points));
                } else {
                    // Rows beyond the podium go to the adapter list in server order.
                    rankingList.add(rankingGamification);
                }
            }

            // A single full refresh after the loop, since rankingList was cleared and rebuilt in
            // place.
            rankingAdapter.notifyDataSetChanged();
            spinKit.setVisibility(View.GONE);

            // An empty result, whether from no results, a non-zero error code or a parse failure,
            // shows the empty page and hides the content and the self card.
            if(rankingArray.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
                selfLayout.setVisibility(View.GONE);
                nestedLayout.setVisibility(View.GONE);
            } else {
                emptyPage.setVisibility(View.GONE);
                nestedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only forwards to the superclass; visibility changes do not refresh or reload the ranking.
     */
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
    }
}
