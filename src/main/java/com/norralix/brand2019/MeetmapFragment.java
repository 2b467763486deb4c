/*
 * Builds a map of attendee bubbles. It reads non-sponsor attendees and the event's meetmap record
 * from the local database, loads bubble coordinates and size tiers from two bundled JSON assets,
 * and places a round photo with name and company labels for each attendee in a FrameLayout around
 * a central logo bubble. onCreateView drives the whole path, and its order matters: the assets are
 * parsed before calculateBubblesSizeRanges2 picks personWidth and personHeight, which
 * addAllAttendees then reads for every bubble. When the stored new-attendee counter is positive,
 * it also resets the counters and badge, starts loadNewAttendees, and shows a banner that leads to
 * the explore screen. Taps reach the host activity through OnBubbleClickedListener or open the
 * attendee detail screen.
 */
package com.norralix.brand2019;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.JsonReader;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.CustomView.RoundedBitmap;
import com.norralix.brand2019.DynamicJoin.JoinMain;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.RolesDAOImplem;
import com.norralix.brand2019.dynamicFilter.FilterAttendeeTags;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Position;
import com.norralix.brand2019.model.Range;
import com.norralix.brand2019.singleton.GsonSingleton;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MeetmapFragment extends Fragment implements View.OnClickListener
{

    /**
     * Streams for the two JSON assets; each is closed by the JsonReader that parses it.
     */
    private InputStream inputForPositions, inputForRanges;
    /**
     * One entry per bubble slot, kept in file order; the i-th displayed attendee takes the i-th
     * position.
     */
    private List<Position> positions;
    /**
     * Size tiers kept in file order; calculateBubblesSizeRanges2 walks them in that order and
     * stops at the first fitting one.
     */
    private List<Range> ranges;
    private FrameLayout layoutAttendees;
    private CircleImageView middleBubble;
    private String REGISTER_URL ="https://events.example/api/index.php";

    /**
     * Side length in pixels of every attendee bubble, set by calculateBubblesSizeRanges2; it stays
     * 0 if no range was loaded.
     */
    private int personWidth = 0;
    private int personHeight = 0;

    private LinearLayout linearMapNews;
    private TextView textMapNews;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    private EventDatabase database;
    private Meetmap meetmap;

    /**
     * Host activity, set in onAttach; it is null-checked before each callback.
     */
    private OnBubbleClickedListener mCallback = null;
    /**
     * Static, so these lists are shared by all instances and reassigned on each onCreateView;
     * allAttendees holds every attendee from the database, attendees only the displayed ones.
     */
    public static ArrayList<Attendee> allAttendees, attendees;
    private int totalAttendees = 0;
    /**
     * Event id from preferences, used to pick the meetmap row and sent with the access request.
     */
    private int EVENT_INT;

    private String tokenShared;

    /**
     * Pixel size handed straight to LayoutParams for the central logo bubble, with no density
     * scaling.
     */
    private final int MID_BUBBLE_WIDTH = 240;
    private final int MID_BUBBLE_HEIGHT = 240;

    private final int LAYOUT_WIDTH = 909;
    private final int LAYOUT_HEIGHT = 643;

    // Container Activity must implement this interface
    public interface OnBubbleClickedListener {

        /**
         * Receives the index of the tapped attendee within the passed list, together with that
         * list.
         */
        public void onBubbleClicked(int indexAttendeeClicked, ArrayList<Attendee> allAttendees);

        /**
         * Receives the meetmap's web value when the central bubble is tapped.
         */
        public void onMidBubbleClicked(String eventWeb);
    }

    /**
     * Filled from preferences by loadNewAttendees and read by insertAttendees.
     */
    private ArrayList<Attendee> newAttendeesArray;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement
        // OnBubbleClickedListener.
        mCallback = (MeetmapFragment.OnBubbleClickedListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meetmap, container, false);
        // Token and event id are read first because the meetmap lookup and any access request
        // depend on them.
        tokenShared = PreferencesNorralix.getToken(getActivity());
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        database = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        layoutAttendees = (FrameLayout) view.findViewById(R.id.meetmapLayout);
        linearMapNews = (LinearLayout) view.findViewById(R.id.linearMapNews);
        textMapNews = (TextView) view.findViewById(R.id.map_news_text);
        // Keeps the banner text drawn above its siblings in the same parent.
        textMapNews.bringToFront();
        allAttendees = attendeeDAOImplem.onlyAttendees(database,getActivity());
        attendees = new ArrayList<>();
        newAttendeesArray = new ArrayList<>();
        // Reset here because the field outlives the view, and onCreateView can run again on the
        // same instance.
        totalAttendees = 0;

        // Only non-sponsor attendees are shown, up to 150 bubbles
        for ( Attendee a: allAttendees) {
            if(a.getSponsor() == 0){

                // Once 150 are collected the loop stops, so later attendees are never checked; for
                // example, 200 non-sponsors yield the first 150 in database order.
                if(totalAttendees < 150){
                    attendees.add(a);
                    totalAttendees ++;
                }else{
                    break;
                }

            }
        }
        // Supplies the central bubble's logo and web value; addAllAttendees dereferences it, so a
        // row for this event id is expected.
        meetmap = meetmapDAOImplem.selectMeetmapById(database,EVENT_INT);

        try
        {
            // An IOException here is only logged, which leaves the stream field unset.
            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges = getActivity().getAssets().open("ranges.json");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Both lists must be parsed before the sizing and placement steps below.
            positions = readPositionsJson(inputForPositions);
            ranges = readRangesJson(inputForRanges);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Sizing must run before addAllAttendees, which reads personWidth and personHeight for
        // every bubble and label.
        calculateBubblesSizeRanges2(attendees.size());
        addAllAttendees(attendees);

        // The stored count of attendees not yet seen drives the banner; zero or less hides it.
        if(PreferencesNorralix.getNewAtteCount(getContext()) > 0){

            // For example, a count of 3 shows 3 followed by the localized new-attendees string.
            textMapNews.setText(PreferencesNorralix.getNewAtteCount(getContext()) + " " + getString(R.string.new_attendees));
            newAttendeesArray.clear();
            // An empty AHNotification replaces the badge on the explore tab; this is skipped when
            // the tab position is -1.
            if(MapNorralixActivity.explorePosition!=-1)
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.explorePosition);

            // Counters are zeroed at once so the banner appears only once per batch;
            // loadNewAttendees zeroes them again after parsing.
            PreferencesNorralix.setNewAtteCount(0,getContext());
            PreferencesNorralix.setNewAtteCountMiga(0,getContext());

            // The drawer icon shows the notification variant only while other unread items remain.
            if(PreferencesNorralix.getTotalNoRead(getContext())==0){
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
            // Parsing runs off the main thread, and the banner is made visible when it finishes.
            new MeetmapFragment.loadNewAttendees().execute();

            textMapNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replacing content_map and adding to the back stack lets Back return to this
                    // map.
                    Fragment fragment = new MapExploreFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_map, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

        }else{
            linearMapNews.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both the view-switch and filter items are hidden and disabled while the map is shown.
        menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
        menu.findItem(R.id.map_filtrar).setVisible(false).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_filtrar) {
            Intent filterTags = new Intent(getActivity(), FilterAttendeeTags.class);
            // Uses request code 1; onActivityResult ignores the result.
            startActivityForResult(filterTags,1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Records a page visit by posting form fields with the event id, token and device language to
     * the API. The response and error callbacks do nothing, so failures pass silently.
     */
    public void addInteraccion(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","add_access");

                params.put("page","map");
                params.put("device","android");

                params.put("event",String.valueOf(EVENT_INT));
                params.put("token",tokenShared);
                params.put("os","android");
                // ISO language of the default locale, such as en on an English device.
                params.put("lang",Locale.getDefault().getLanguage());

                return params;
            }
        };
        // Sent through the shared Volley queue, so the request runs asynchronously.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Adds a photo bubble, a name label and a company label for each attendee at the matching JSON
     * position. The central logo bubble is added last, so the FrameLayout draws it above the
     * others. positions must hold at least as many entries as the list, because positions.get(i)
     * throws otherwise.
     */
    public void addAllAttendees(final ArrayList<Attendee> allAttendees ){
        for ( int i = 0; i< allAttendees.size(); i++){
            final Position myPosition = positions.get(i);
            final Attendee attendee = allAttendees.get(i);

            CircleImageView attendeeImage = new CircleImageView(getActivity());
            attendeeImage.setBorderWidth(2);
            JoinMain main = attendee.getMain(getActivity());
            if(main!=null){
                // Color.parseColor throws IllegalArgumentException for text it cannot parse. An
                // empty color falls back to the app color, and a null main keeps the view's
                // default border color.
                if(!main.getColor().equals("")){
                    attendeeImage.setBorderColor(Color.parseColor(main.getColor()));
                }else{
                    attendeeImage.setBorderColor(PreferencesNorralix.getColor(getActivity()));
                }
            }
            // Picasso loads the photo asynchronously with a rounded transform; attendees without
            // an image get the flat avatar.
            if(!attendee.getImg(getActivity()).equals("")){
                Picasso.get().load(attendee.getImg(getActivity())).transform(new RoundedBitmap.BitmapTransform()).into(attendeeImage);
            }else{
                attendeeImage.setImageResource(R.mipmap.ic_flat_avatar);
            }

            attendeeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps do nothing unless the messaging permission preference is on.
                    if(!PreferencesNorralix.getPermsMessages(getActivity())){
                        return;
                    }else{
                        int indexAttendeeClicked = 0;
                        // Searches the method's parameter, which shadows the static field, so the
                        // index refers to the displayed list; the last id match wins, and 0 is
                        // used if none matches.
                        for(int i = 0; i < allAttendees.size(); i++){
                            if(allAttendees.get(i).getId() == attendee.getId()){
                                indexAttendeeClicked = i;
                            }
                        }
                        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                        Bundle b = new Bundle();
                        // The displayed list travels as a Serializable extra, so each Attendee in
                        // it must serialize.
                        intent.putExtra("listaAttendees", allAttendees);
                        intent.putExtra("indexAttendee", indexAttendeeClicked);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            });
            // Each bubble is a personWidth square, with its top-left corner placed by margins at
            // the JSON coordinates in pixels.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(Math.round(personWidth), Math.round(personHeight));
            params2.leftMargin = myPosition.getX();
            params2.topMargin = myPosition.getY();
            layoutAttendees.addView(attendeeImage,params2);

            /** Add Name **/

            FrameLayout.LayoutParams paramsName = new FrameLayout.LayoutParams(Math.round(personWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsName.leftMargin = myPosition.getX();
            // The name sits just below the bubble; for example, y 100 and width 60 put it at top
            // 161. Width works as the vertical offset because bubbles are square.
            paramsName.topMargin = myPosition.getY()+personWidth+1;

            TextView nameText = new TextView(getActivity());
            nameText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            nameText.setText(attendee.getName_search());
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bubble_attendee_font));
            nameText.setMaxLines(1);
            nameText.setGravity(android.view.Gravity.CENTER);
            nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
            nameText.setTextColor(getResources().getColor(R.color.titulos_contactos));

            layoutAttendees.addView(nameText,paramsName);

            /** Add Company **/

            FrameLayout.LayoutParams paramsCompany = new FrameLayout.LayoutParams(Math.round(personWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsCompany.leftMargin = myPosition.getX();
            // The company label starts 4 pixels below the name, for example at top 165 for the
            // same bubble.
            paramsCompany.topMargin = myPosition.getY()+personWidth+5;

            TextView companyText = new TextView(getActivity());
            companyText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            companyText.setText(attendee.getCompany_search());
            companyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bubble_attendee_font ));
            companyText.setMaxLines(1);
            companyText.setGravity(android.view.Gravity.CENTER);
            companyText.setTextColor(getResources().getColor(R.color.titulos_contactos));

            layoutAttendees.addView(companyText,paramsCompany);
        }

        middleBubble = new CircleImageView(getActivity());

        // Without a logo value the central bubble stays empty but is still clickable.
        if(!meetmap.getLogo_ball().equals("")){
            Picasso.get().load(meetmap.getLogo_ball()).into(middleBubble);
        }

        middleBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCallback != null)
                    mCallback.onMidBubbleClicked(meetmap.getWeb());
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MID_BUBBLE_WIDTH, MID_BUBBLE_HEIGHT);
        // Fixed pixel margins for the central bubble, independent of the bubble size chosen for
        // attendees.
        params.topMargin = 355;
        params.leftMargin = 220;
        layoutAttendees.addView(middleBubble,params);
    }

    /**
     * Multiplies by screen density and truncates; for example, 100 at density 2.75 gives 275, and
     * 99 gives 272 from 272.25.
     */
    public int convertToDp(int pix) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        int dps = (int) (pix * scale);
        return dps;
    }

    @Override
    public void onClick(View v) {
        // Treats the view id as an attendee id and searches the static full list, keeping the last
        // match and defaulting to 0.
        int idSelected = v.getId();
        int indexAttendeeClicked = 0;
        for(int i = 0; i < allAttendees.size(); i++){
            if(allAttendees.get(i).getId() == idSelected){
                indexAttendeeClicked = i;
            }
        }

        if (mCallback != null)
            mCallback.onBubbleClicked(indexAttendeeClicked, allAttendees);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Closing the JsonReader also closes the wrapped reader and the asset stream, even when
     * parsing throws.
     */
    private List<Position> readPositionsJson(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readPositionsArray(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a top-level JSON array of objects and keeps their order.
     */
    private List<Position> readPositionsArray(JsonReader reader) throws IOException {
        List<Position> positions = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext())
        {
            positions.add(readPosition(reader));
        }
        reader.endArray();
        return positions;
    }

    /**
     * Missing keys stay 0 and unknown keys are skipped, so extra fields in the asset are
     * tolerated.
     */
    private Position readPosition(JsonReader reader) throws IOException {
        int id = 0;
        int x = 0;
        int y = 0;

        reader.beginObject();
        while (reader.hasNext())
        {
            String name = reader.nextName();
            switch (name)
            {
                case "id":
                    id = reader.nextInt();
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Position(id, y, x);
    }

    private List<Range> readRangesJson(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readRangesArray(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a top-level JSON array of range objects and keeps their order, which the size
     * selection depends on.
     */
    private List<Range> readRangesArray(JsonReader reader) throws IOException {
        List<Range> ranges = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            ranges.add(readRange(reader));
        }
        reader.endArray();
        return ranges;
    }

    /**
     * Missing keys stay 0 and unknown keys are skipped; a range with max_attendees 0 never stops
     * the size search.
     */
    private Range readRange(JsonReader reader) throws IOException {
        int id = 0;
        int size = 0;
        int maxAttendees = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "size":
                    size = reader.nextInt();
                    break;
                case "max_attendees":
                    maxAttendees = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Range(id, size, maxAttendees);
    }

    /**
     * Falls through to the last range when no limit exceeds the count, and leaves both sizes at 0
     * when ranges is empty. For example, with ranges (size 80, max 50) and (size 60, max 100) and
     * 70 attendees, 70 < 50 fails after setting 80, then 70 < 100 stops at 60.
     */
    private void calculateBubblesSizeRanges2(int totalAttendees) {
        // Picks the bubble size of the first range whose limit is above the attendee count
        for (int i = 0; i < ranges.size(); i++) {

            personWidth = ranges.get(i).getSize();
            personHeight = ranges.get(i).getSize();
            if (totalAttendees < ranges.get(i).getMaxAttendees()) {
                break;
            }
        }
    }

    /**
     * Parses the stored JSON list of new attendees with Gson on a background thread into
     * newAttendeesArray. Then, on the main thread, it clears the stored list and counters and
     * shows the banner.
     */
    private class loadNewAttendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            newAttendeesArray = GsonSingleton.getInstance().fromJson(PreferencesNorralix.getAttendeesNew(getContext()), new TypeToken<ArrayList<Attendee>>() {}.getType());
            Log.e("geternewatt", "doInBackground: " + newAttendeesArray.size());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The fragment may be detached by the time the task ends, and getContext would then
            // return null for the preference calls.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Clearing the stored JSON after parsing keeps the same batch from being shown again.
            PreferencesNorralix.setAttendeesNew(getContext(), "");

            PreferencesNorralix.setNewAtteCount(0,getContext());
            PreferencesNorralix.setNewAtteCountMiga(0,getContext());

            linearMapNews.setVisibility(View.VISIBLE);

            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    },
                    10 * 1000);

        }
    }

    /**
     * Writes each new attendee into the local database through the attendee DAO, off the main
     * thread. It reads newAttendeesArray, so it only has data after loadNewAttendees has parsed
     * it.
     */
    private class insertAttendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            for (final Attendee a : newAttendeesArray) {
                attendeeDAOImplem.dynamicInsert(a,database,getContext());
            }

            return null;
        }
    }

}
