/*
 * Shows the event's attendees, read through the attendee DAO from the local EventDatabase and
 * sorted by a stored sort preference, and lets the user filter them. onCreateView builds the
 * views, starts a background load, and starts a polling loop that reloads while the on-screen
 * count differs from the database. It may also show a strip of newly arrived attendees parsed from
 * a JSON preference. The filter menu item opens the tag filter (request code 1) or the static
 * filter (code 2), and onActivityResult swaps in the filtered attendees left in
 * MapNorralixActivity.att_filter. The list and the filter banner are public static, so other
 * classes can reach them.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.DynamicJoin.FilterAttendeeDynamicActivity;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.adapter.AttendeeAdapterHorizontal;
import com.norralix.brand2019.adapter.AttendeeAdapterRecycler;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dynamicFilter.FilterAttendeeActivity;
import com.norralix.brand2019.dynamicFilter.FilterAttendeeTags;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.model.Sort.SortName;
import com.norralix.brand2019.model.Sort.SortOrder;
import com.norralix.brand2019.model.Sort.SortScore;
import com.norralix.brand2019.model.Sort.SortSurname;
import com.norralix.brand2019.singleton.GsonSingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MapExploreFragment extends Fragment {

    private AttendeeDAOImplem attendeeDAO;
    /**
     * Backing list of the main adapter; every reload clears and refills this same instance, so the
     * adapter keeps seeing it. A new list is assigned on each onCreateView.
     */
    public static ArrayList<Attendee> attendesView;
    /**
     * Joins chosen in the last tag filter; passed back to FilterAttendeeTags on the next launch so
     * it can show the current selection, and emptied when filters are cleared.
     */
    private ArrayList<Join> joinArrayListFilter;
    private EventDatabase eventDatabase;
    private RecyclerView listViewAttendees,listViewNews;
    private TextView results_filter;
    /**
     * Filter result banner; hidden on creation and whenever no role or field is selected.
     */
    public static RelativeLayout linearLayout;
    private ImageButton imageButton;
    private LinearLayout exploreNewsLinear;
    private Button exploreNewsText;

    private AttendeeAdapterRecycler attendeeAdapter;
    private AttendeeAdapterHorizontal attendee2Adapter;

    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;

    /**
     * Attendees announced as new; replaced by the parsed list in loadNewAttendees and read by
     * insertAttendees.
     */
    private ArrayList<Attendee> newAttendeesArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The list-switch item never shows here, while the filter item always does.
        menu.findItem(R.id.change_to_list).setVisible(false).setEnabled(false);
        menu.findItem(R.id.map_filtrar).setVisible(true).setEnabled(true);

        if (PreferencesNorralix.getHomeActivated(getActivity())==1) { //si está activado el inicio, ocultamos los bubbles
            menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
            menu.findItem(R.id.change_to_list).setVisible(false).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.map_filtrar) {
            // The request codes 1 and 2 tell onActivityResult which filter screen answered and
            // which extras to read.
            if (meetmap.getDynamic_join()==1) {
                Intent intent = new Intent(getActivity(), FilterAttendeeTags.class);
                intent.putExtra("join", joinArrayListFilter);
                startActivityForResult(intent, 1);
            }
            else {
                Intent filter_intent = new Intent(getActivity(), FilterAttendeeActivity.class);
                startActivityForResult(filter_intent,2);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_explore, container, false);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // The DAOs take this database on every call, so it must be set before any load below runs.
        eventDatabase = EventDatabase.getInstance(getActivity());
        joinArrayListFilter = new ArrayList<>();

        // Event settings for the current event id; getDynamic_join decides which filter screen and
        // which reset path are used.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        results_filter = (TextView) view.findViewById(R.id.filter_results);
        linearLayout = view.findViewById(R.id.layoutFilterList);
        imageButton= (ImageButton) view.findViewById(R.id.hideFilters);
        exploreNewsLinear = (LinearLayout) view.findViewById(R.id.linearExploreNews);
        exploreNewsText = (Button) view.findViewById(R.id.explore_news_text);

        listViewAttendees = (RecyclerView) view.findViewById(R.id.listMapExplore);
        listViewNews = (RecyclerView) view.findViewById(R.id.listExploreNews);

        // Rounded badge for the result count: 4 px corners, a 1 px opaque white stroke, filled
        // with the event's colour.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(4);
        border.setStroke(1, 0xFFFFFFFF); //white border with full opacity
        border.setColor(PreferencesNorralix.getColor(getActivity()));
        results_filter.setBackground(border);

        results_filter.setText("0 "+getResources().getString(R.string.filter_results_title));
        linearLayout.setVisibility(View.GONE);

        attendesView = new ArrayList<>();
        newAttendeesArray = new ArrayList<>();

        // Clears any active filter: hides the banner, reloads all attendees and sorts them by the
        // current preference. It then resets that preference to 0, so this reload still uses the
        // old order, but later reloads use SortOrder.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (meetmap.getDynamic_join()==1) {
                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase,getActivity()));

                    // Preference 0 to 3 picks SortOrder, SortScore, SortName or SortSurname; any
                    // other value leaves the DAO's order.
                    if (PreferencesNorralix.getFilterAttendees(getContext())==0)
                        Collections.sort(attendesView, new SortOrder());
                    else if (PreferencesNorralix.getFilterAttendees(getContext())==1)
                        Collections.sort(attendesView, new SortScore());
                    else if (PreferencesNorralix.getFilterAttendees(getContext())==2)
                        Collections.sort(attendesView, new SortName(getContext()));
                    else if (PreferencesNorralix.getFilterAttendees(getContext())==3)
                        Collections.sort(attendesView, new SortSurname(getContext()));

                    attendeeAdapter.notifyDataSetChanged();

                    PreferencesNorralix.setFilterAttendees(0,getContext());

                    // The dynamic path also forgets the chosen joins, so the next tag filter opens
                    // with nothing selected.
                    FilterAttendeeDynamicActivity.suggestedSelectedFinal = false;
                    joinArrayListFilter.clear();
                }
                else {
                    linearLayout.setVisibility(View.GONE);
                    attendesView.clear();
                    attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase,getActivity()));

                    if (PreferencesNorralix.getFilterAttendees(getContext())==0)
                        Collections.sort(attendesView, new SortOrder());
                    else if (PreferencesNorralix.getFilterAttendees(getContext())==1)
                        Collections.sort(attendesView, new SortScore());
                    else if (PreferencesNorralix.getFilterAttendees(getContext())==2)
                        Collections.sort(attendesView, new SortName(getContext()));
                    else if (PreferencesNorralix.getFilterAttendees(getContext())==3)
                        Collections.sort(attendesView, new SortSurname(getContext()));

                    attendeeAdapter.notifyDataSetChanged();

                    // The static path instead resets the static filter's selected role and every
                    // subrole position to 0.
                    FilterAttendeeActivity.rolePosition = 0;
                    for (int i=0;i<FilterAttendeeActivity.subrolesPosition.length;i++) {
                        FilterAttendeeActivity.subrolesPosition[i] = 0;
                    }

                    PreferencesNorralix.setFilterAttendees(0, getContext());

                    FilterAttendeeActivity.suggestedSelectedFinal = false;
                }

            }
        });

        // onPostExecute runs on the main thread only after onCreateView returns, so
        // attendeeAdapter, created further down, is already set when it calls
        // notifyDataSetChanged.
        new load_attendees().execute();

        final Handler handler = new Handler();
        // First check after 1 s. While the shown count differs from the database count, the list
        // is reloaded and checked again every 4 s. The loop ends at the first check where the
        // counts match or the fragment is detached. For example, 10 shown and 12 stored leads to a
        // reload and a new check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MapExploreFragment.this.isAdded() && getActivity()!=null) {

                if (attendesView.size()!=attendeeDAO.onlyAttendees(eventDatabase,getActivity()).size()) {
                    MapExploreFragment.this.refresh_attendees();
                    handler.postDelayed(this, 4000);
                }
                }
            }
        }, 1000);

        if (PreferencesNorralix.getNewAtteCount(getContext())>0) { //hay nuevos asistentes

            // Reuses the button's own background, so the layout must give it a GradientDrawable or
            // this cast throws.
            border = (GradientDrawable) exploreNewsText.getBackground();
            border.setCornerRadius(0);
            border.setColor(PreferencesNorralix.getColor(getContext()));
            exploreNewsText.setBackground(border);

            exploreNewsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing only hides the strip; the counters are already reset below.
                    exploreNewsLinear.setVisibility(View.GONE);

                }
            });

            exploreNewsText.setText(PreferencesNorralix.getNewAtteCount(getContext())+" nuevos");

            newAttendeesArray.clear();

            // An empty notification clears the badge on the explore tab; -1 means there is no such
            // tab.
            if (MapNorralixActivity.explorePosition!=-1)
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.explorePosition);

            // The counters are zeroed as soon as the strip is built, so reopening the fragment
            // does not show the same banner again.
            PreferencesNorralix.setNewAtteCount(0,getContext());
            PreferencesNorralix.setNewAtteCountMiga(0,getContext());

            // The drawer icon keeps its notification dot only while unread items remain.
            if (PreferencesNorralix.getTotalNoRead(getContext()) == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }

            // With the feature off, the counters are still cleared but the strip stays hidden.
            if (SplashScreenActivity.NEW_ATTENDEES_ACTIVATED==1) {
                exploreNewsLinear.setVisibility(View.VISIBLE);
                new loadNewAttendees().execute();
            } else {
                exploreNewsLinear.setVisibility(View.GONE);
            }
        }
        else {
            exploreNewsLinear.setVisibility(View.GONE);
        }

        attendeeAdapter = new AttendeeAdapterRecycler(getContext(), attendesView,
                new AttendeeAdapterRecycler.OnItemClickListener() {
                    @Override
                    public void onItemClick(Attendee attendeeRecycler, CircleImageView SharedImageView) {

                        // Taps do nothing when the user lacks messaging permission.
                        if (!PreferencesNorralix.getPermsMessages(getActivity())) return;

                        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("idAttendee", attendeeRecycler.getId());
                        intent.putExtra("explore", 1);

                        // The tapped avatar is the shared element, named "profile", so the detail
                        // screen animates from it.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), SharedImageView, "profile");
                        intent.putExtras(bundle);
                        startActivity(intent, options.toBundle());

                    }

                    @Override
                    public void openMessageAttendee(Attendee attendee) {
                        Intent intent = new Intent(MapExploreFragment.this.getContext(), MessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("idUser", attendee.getId());
                        bundle.putString("name", attendee.getName(MapExploreFragment.this.getContext()));
                        bundle.putString("urlImage", attendee.getImg(MapExploreFragment.this.getContext()));
                        bundle.putSerializable("attendee", attendee);
                        bundle.putString("detail", "detailActivity");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

        // Tablets get a three-column grid; phones get a single column.
        if (PreferencesApp.isTablet(getActivity())){
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            listViewAttendees.setLayoutManager(gridLayoutManager);

        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            listViewAttendees.setLayoutManager(layoutManager);
        }

        listViewAttendees.setAdapter(attendeeAdapter);

        return view;
    }


    /**
     * Reloads and resorts the whole list from the database. It does nothing once the fragment is
     * detached, since the polling loop can still fire after that.
     */
    public void refresh_attendees() {
        if (isAdded() && getActivity()!=null) {

        attendesView.clear();
        attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase,getActivity()));

        if (PreferencesNorralix.getFilterAttendees(getContext())==0)
            Collections.sort(attendesView, new SortOrder());
        else if (PreferencesNorralix.getFilterAttendees(getContext())==1)
            Collections.sort(attendesView, new SortScore());
        else if (PreferencesNorralix.getFilterAttendees(getContext())==2)
            Collections.sort(attendesView, new SortName(getContext()));
        else if (PreferencesNorralix.getFilterAttendees(getContext())==3)
            Collections.sort(attendesView, new SortSurname(getContext()));

        attendeeAdapter.notifyDataSetChanged();
        }
    }


    private class load_attendees extends AsyncTask<String,String,ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            // Reads the database off the main thread; the result is only copied into the shared
            // list in onPostExecute.
            return attendeeDAO.onlyAttendees(eventDatabase,MapExploreFragment.this.getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> a) {
            super.onPostExecute(a);

            // Skips the update if the fragment was detached while the query ran.
            if (!MapExploreFragment.this.isAdded() || MapExploreFragment.this.getActivity()==null) return;

            Log.e("attendeeviw", "onPostExecute: " + a.size());

            attendesView.clear();
            attendesView.addAll(a);

            if (PreferencesNorralix.getFilterAttendees(getContext())==0)
                Collections.sort(attendesView, new SortOrder());
            else if (PreferencesNorralix.getFilterAttendees(getContext())==1)
                Collections.sort(attendesView, new SortScore());
            else if (PreferencesNorralix.getFilterAttendees(getContext())==2)
                Collections.sort(attendesView, new SortName(getContext()));
            else if (PreferencesNorralix.getFilterAttendees(getContext())==3)
                Collections.sort(attendesView, new SortSurname(getContext()));

            attendeeAdapter.notifyDataSetChanged();
        }
    }

    private class loadNewAttendees extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            Gson gson = GsonSingleton.getInstance();
            // Assigns a new list to the field, so the earlier clear in onCreateView affected the
            // previous list, not this one.
            newAttendeesArray = gson.fromJson(PreferencesNorralix.getAttendeesNew(getContext()), new TypeToken<ArrayList<Attendee>>(){}.getType());

            Log.e("geternewatt", "doInBackground: "+newAttendeesArray.size());
            return null;
        }

        @Override
        protected void onPostExecute(String nothing) {
            super.onPostExecute(nothing);

            if (!MapExploreFragment.this.isAdded() || MapExploreFragment.this.getActivity()==null) return;

            // The stored JSON and both counters are cleared only after parsing, so the same new
            // attendees are not shown twice.
            PreferencesNorralix.setAttendeesNew(getContext(),"");
            PreferencesNorralix.setNewAtteCount(0, getContext());
            PreferencesNorralix.setNewAtteCountMiga(0, getContext());

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
            listViewNews.setLayoutManager(layoutManager);
            // A decoration is added on each run, because loadNewAttendees builds the strip from
            // scratch.
            listViewNews.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

            attendee2Adapter = new AttendeeAdapterHorizontal(getContext(), newAttendeesArray,
                    new AttendeeAdapterHorizontal.OnItemClickListener() {
                        @Override
                        public void onItemClick(Attendee attendee) {

                            if (!PreferencesNorralix.getPermsMessages(getActivity())) return;

                            Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtra("idAttendee", attendee.getId());

                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    });
            listViewNews.setAdapter(attendee2Adapter);
            attendee2Adapter.notifyDataSetChanged();

            exploreNewsLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores each new attendee through dynamicInsert and puts it at the top of the shown list.
     * Each insert at index 0 pushes earlier ones down, so for new [A, B] the list starts B, A.
     */
    private class insertAttendees extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            for(Attendee attendee:newAttendeesArray) {
                attendeeDAO.dynamicInsert(attendee,eventDatabase,getContext());
                attendesView.add(0,attendee); //> Gestión de atendees para la lista principal
            }

            return null;
        }

        @Override
        protected void onPostExecute(String nothing) {
            super.onPostExecute(nothing);

            if (!MapExploreFragment.this.isAdded() || MapExploreFragment.this.getActivity()==null) return;

            // The adapter is only told after the loop, on the main thread, and only if the
            // fragment is still attached.
            attendeeAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Code 1 is the tag filter, code 2 the static filter. Any other code reloads the full list.
     * Filtered attendees are read from MapNorralixActivity.att_filter; the result intent only
     * carries the selected fields or roles and joins.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (requestCode == 1) { //Filtar

            if (resultCode == Activity.RESULT_OK) {
                // The filter screen leaves its result in MapNorralixActivity.att_filter; it must
                // be set before RESULT_OK is returned.
                ArrayList<Attendee> filter_att = MapNorralixActivity.att_filter;
                ArrayList<String> allRoles = (ArrayList<String>) resultIntent.getSerializableExtra("fields");
                ArrayList<Join> joins = (ArrayList<Join>) resultIntent.getSerializableExtra("join");

                joinArrayListFilter.clear();
                // Keeps the returned joins so the next tag-filter launch receives them.
                joinArrayListFilter.addAll(joins);

                attendesView.clear();
                attendesView.addAll(filter_att);
                attendeeAdapter.notifyDataSetChanged();

                // No selected fields means the filter is empty, so the banner is hidden and its
                // old count is left as it was.
                if (allRoles.size()==0)
                    linearLayout.setVisibility(View.GONE);
                else {
                    linearLayout.setVisibility(View.VISIBLE);
                    // The banner shows how many attendees passed, for example 7 matches gives "7 "
                    // plus the results title.
                    results_filter.setText(filter_att.size()+" "+getResources().getString(R.string.filter_results_title));
                }


            }

        }
        else if (requestCode == 2) { //Filtrar static

            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Attendee> filter_att = MapNorralixActivity.att_filter;
                // The static filter reports its selection under "allRoles" and sends no joins.
                ArrayList<String> allRoles = (ArrayList<String>) resultIntent.getSerializableExtra("allRoles");

                attendesView.clear();
                attendesView.addAll(filter_att);
                attendeeAdapter.notifyDataSetChanged();

                if (allRoles.size()==0)
                    linearLayout.setVisibility(View.GONE);
                else {
                    linearLayout.setVisibility(View.VISIBLE);
                    results_filter.setText(filter_att.size()+" "+getResources().getString(R.string.filter_results_title));
                }

            }

        }
        else {

            // A result can arrive before onCreateView has made the adapter; the reload is skipped
            // then.
            if (attendeeAdapter == null) return;

            attendesView.clear();
            attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase,getActivity()));
            if (PreferencesNorralix.getFilterAttendees(getContext())==0) Collections.sort(attendesView, new SortOrder());
            else if (PreferencesNorralix.getFilterAttendees(getContext())==1) Collections.sort(attendesView, new SortScore());
            else if (PreferencesNorralix.getFilterAttendees(getContext())==2) Collections.sort(attendesView, new SortName(getContext()));
            else if (PreferencesNorralix.getFilterAttendees(getContext())==3) Collections.sort(attendesView, new SortSurname(getContext()));
            attendeeAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Applies the fall-down layout animation. It rebinds every item so the animation runs on the
     * next layout pass, so the RecyclerView must already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

}
