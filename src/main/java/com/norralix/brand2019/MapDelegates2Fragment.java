/*
 * Shows the event's delegates in a vertical list, optionally narrowed by tag or role filters, plus
 * a horizontal strip of newly arrived attendees. onCreateView wires the views and adapters and
 * starts load_attendees, which reads delegates off the main thread, sorts them by the order kept
 * in preferences and refills attendesView, the list the main adapter shows. The filter menu item
 * starts FilterAttendeeTags for a result, and onActivityResult swaps in the filtered list from
 * MapNorralixActivity.att_filter and shows the selected fields or roles as chips. The hide button
 * runs reset_attendees to restore the full list.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.DynamicJoin.FieldsSelectedAdapter;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.adapter.AttendeeAdapterHorizontal;
import com.norralix.brand2019.adapter.AttendeeAdapterRecycler;
import com.norralix.brand2019.adapter.RolesSelectedAdapter;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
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

public class MapDelegates2Fragment extends Fragment {
    private RecyclerView listViewAttendees;
    private RecyclerView listViewNews;
    /**
     * recyclerSub, lManager, attendesView and linearLayout are static, so one value is shared by
     * every instance and by any class that reads them, and each onCreateView replaces them with
     * the newest view's objects.
     */
    public static RecyclerView recyclerSub;
    public static RecyclerView.LayoutManager lManager;
    public static FieldsSelectedAdapter fieldsSelectedAdapter;
    /**
     * Backing list of the main adapter; every load, filter result or reset clears and refills this
     * same list in place rather than assigning a new one.
     */
    public static ArrayList<Attendee> attendesView;
    private DAOFactory daoFactory;
    private AttendeeAdapterRecycler attendeeAdapter;
    private AttendeeDAOImplem attendeeDAO;
    /**
     * Joins of the current tag filter: sent to FilterAttendeeTags so it opens with the last
     * selection, replaced by request 1 results and emptied by reset_attendees.
     */
    private ArrayList<Join> joinArrayListFilter;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;
    private EventDatabase eventDatabase;
    private LinearLayout exploreNewsLinear;
    private Button exploreNewsText;
    /**
     * Filled by loadNewAttendees from JSON kept in preferences; null until that task has run.
     */
    private ArrayList<Attendee> newAttendeesArray;
    private AttendeeAdapterHorizontal attendee2Adapter;

    public static LinearLayout linearLayout;
    private ImageButton imageButton;


    public MapDelegates2Fragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_delegates2, container, false);
        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        joinArrayListFilter = new ArrayList<>();
        eventDatabase = EventDatabase.getInstance(getActivity());
        // The meetmap row is looked up by the event id kept in preferences.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));


        linearLayout = (LinearLayout) rootView.findViewById(R.id.layoutFilterListDelegate);
        imageButton = (ImageButton) rootView.findViewById(R.id.hideFiltersDelegate);
        listViewAttendees = (RecyclerView) rootView.findViewById(R.id.listMapDelegate);
        // The chip bar for selected filters starts hidden and is shown only when a filter result
        // has at least one field or role.
        linearLayout.setVisibility(View.GONE);

        listViewNews = (RecyclerView) rootView.findViewById(R.id.listExploreNews);
        exploreNewsLinear = (LinearLayout) rootView.findViewById(R.id.linearExploreNews);
        exploreNewsText = (Button) rootView.findViewById(R.id.explore_news_text);

        recyclerSub = (RecyclerView) rootView.findViewById(R.id.listFilterDelegate);
        // The chips of selected fields or roles scroll horizontally in recyclerSub.
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        attendesView = new ArrayList<>();
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the unfiltered, sorted list off the main thread and hides the chip bar
                // when the task finishes.
                new reset_attendees().execute();
            }
        });

        attendeeAdapter = new AttendeeAdapterRecycler(getContext(), attendesView, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(final Attendee attendee, CircleImageView imageView) {

                // Taps are ignored while the messaging permission kept in preferences is off.
                if (!PreferencesNorralix.getPermsMessages(getActivity())){
                    return;
                }
                // Index of the last entry with this attendee's id
                int id = attendee.getId();
                // For ids [5, 7, 5] and a tap on id 5 the loop ends with i = 2; when no id
                // matches, i stays 0.
                int i = 0;
                for (int i1 = 0; i1 < attendesView.size(); i1++) {
                    if (attendesView.get(i1).getId() == id) {
                        i = i1;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("idAttendee", attendee.getId());
                intent.putExtra("delegates", 1);
                intent.putExtra("indexAttendee", i);
                // The tapped avatar is shared under the transition name "profile", so the detail
                // screen can animate it if it declares the same name.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), (View) imageView, "profile");
                intent.putExtras(bundle);
                startActivity(intent, options.toBundle());
            }

            @Override
            public void openMessageAttendee(final Attendee attendee) {
                // The chat screen receives the id, display name and image URL as separate extras,
                // plus the whole Attendee as a Serializable and a fixed "detail" marker.
                Intent intent = new Intent(getContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getContext()));
                bundle.putString("urlImage", attendee.getImg(getContext()));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        LinearLayoutManager layoutManagerArea = new LinearLayoutManager(getContext());
        listViewAttendees.setLayoutManager(layoutManagerArea);
        listViewAttendees.setAdapter(attendeeAdapter);


        // Started after the adapter is attached, so the list shows empty until onPostExecute
        // refills attendesView.
        new load_attendees().execute();

        // The new-attendees block runs only when the stored count is above zero; otherwise the
        // strip stays hidden.
        if (PreferencesNorralix.getNewAtteCount(getContext()) > 0){
            // The button background is cast to GradientDrawable so its corners can be squared and
            // its color set from preferences.
            GradientDrawable gradientDrawable = (GradientDrawable) exploreNewsText.getBackground();
            gradientDrawable.setCornerRadius(0.0f);
            gradientDrawable.setColor(PreferencesNorralix.getColor(getContext()));
            exploreNewsText.setBackground(gradientDrawable);
            exploreNewsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exploreNewsLinear.setVisibility(View.GONE);
                }
            });
            // The label is built before the counters are reset below: with a stored count of 3 it
            // reads "3 nuevos", and the count then drops to 0.
            exploreNewsText.setText(PreferencesNorralix.getNewAtteCount(getContext())+" nuevos");
            if (newAttendeesArray != null) {
                newAttendeesArray.clear();
            }

            // When explorePosition is -1 no badge is touched; otherwise an empty AHNotification
            // replaces that bottom tab's badge.
            if (MapNorralixActivity.explorePosition != -1){
                MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.explorePosition);
            }
            // Both counters are reset here, so a later onCreateView skips this block until the
            // count is raised again.
            PreferencesNorralix.setNewAtteCount(0 , getContext());
            PreferencesNorralix.setNewAtteCountMiga(0 , getContext());

            // The drawer icon becomes the plain one only when no unread items remain.
            if (PreferencesNorralix.getTotalNoRead(getContext()) == 0){
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }else{
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
            // The strip is shown and filled only when the feature flag equals 1.
            if (SplashScreenActivity.NEW_ATTENDEES_ACTIVATED == 1) {
                exploreNewsLinear.setVisibility(View.VISIBLE);
                new loadNewAttendees().execute();
            }else{
                exploreNewsLinear.setVisibility(View.GONE);
            }
        }else{
            exploreNewsLinear.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu lets onPrepareOptionsMenu and onOptionsItemSelected run for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items added by the host activity or other fragments, so only
        // menu_delegates remains.
        menu.clear();
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_delegates, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_delegates_search:
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra("delegates" , 1);
                startActivity(i);
                return true;
            case R.id.meu_delegates_filter:
                Intent i2 = new Intent(getActivity(), FilterAttendeeTags.class);
                // The current joins are sent so the filter screen can start from the previous
                // selection; request code 1 routes its result to the first branch of
                // onActivityResult.
                i2.putExtra("join", joinArrayListFilter);
                i2.putExtra("delegates", 1);
                startActivityForResult(i2, 1);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the tag filter result. The filtered attendees are read from
        // MapNorralixActivity.att_filter, not from the intent. The intent must carry "fields" and
        // "join" lists.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("testres1", "onActivityResult: ");
                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                ArrayList fields = (ArrayList) data.getSerializableExtra("fields");
                ArrayList<Join> join = (ArrayList<Join>) data.getSerializableExtra("join");
                // The joins are replaced, not appended, so repeated filtering doesn't stack old
                // selections.
                joinArrayListFilter.clear();
                joinArrayListFilter.addAll(join);
                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();

                // An empty fields list hides the chip bar; otherwise a new FieldsSelectedAdapter
                // is stored in the static field and shown in recyclerSub.
                if (fields.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);

                    fieldsSelectedAdapter = new FieldsSelectedAdapter(fields, getActivity());
                    recyclerSub.setAdapter(fieldsSelectedAdapter);

                }
            }
        }else if (requestCode == 2) {
            // Request 2 reads role selections from "allRoles" and reuses att_filter like request
            // 1, but leaves joinArrayListFilter unchanged.
            Log.e("testres2", "onActivityResult: ");

            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                ArrayList allRoles = (ArrayList) data.getSerializableExtra("allRoles");

                attendesView.clear();
                attendesView.addAll(att_filter);
                attendeeAdapter.notifyDataSetChanged();

                if (allRoles.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    // This local adapter shadows the static fieldsSelectedAdapter, which keeps its
                    // previous value.
                    RolesSelectedAdapter fieldsSelectedAdapter = new RolesSelectedAdapter(allRoles, getActivity());
                    recyclerSub.setAdapter(fieldsSelectedAdapter);

                }
            }
        } else {
            // Any other request code reloads the full list on the main thread and sorts it by the
            // preference: 0 SortOrder, 1 SortScore, 2 SortName, 3 SortSurname; any other value
            // keeps the DAO order. The null check skips this before onCreateView has built the
            // adapter.
            if (attendeeAdapter != null) {
                attendesView.clear();
                attendesView.addAll(attendeeDAO.getDelegates(eventDatabase));
                if (PreferencesNorralix.getFilterDelegates(getContext()) == 0) {
                    Collections.sort(attendesView, new SortOrder());
                } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 1) {
                    Collections.sort(attendesView, new SortScore());
                } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 2) {
                    Collections.sort(attendesView, new SortName(getContext()));
                } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                    Collections.sort(attendesView, new SortSurname(getContext()));
                }
                attendeeAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replays the fall-down layout animation: the controller is set before notifyDataSetChanged so
     * the next layout pass animates the rebound children. It needs an adapter already set on the
     * view.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }




    /**
     * This task resets the list. The full sorted list is built in the background, and the joins
     * and the shown list are restored on the main thread.
     */
    private class reset_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {
        public reset_attendees() {

        }

        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {
            // Runs on a worker thread, so the database read and the sort don't block the UI.
            ArrayList<Attendee> attendees = attendeeDAO.getDelegates(eventDatabase);


            // With preference 2 the list is sorted with SortName, which receives the context; any
            // value outside 0 to 3 leaves the DAO order.
            if (PreferencesNorralix.getFilterDelegates(getContext()) == 0) {
                Collections.sort(attendees, new SortOrder());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 1) {
                Collections.sort(attendees, new SortScore());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 2) {
                Collections.sort(attendees, new SortName(getContext()));
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                Collections.sort(attendees, new SortSurname(getContext()));
            }
            // The sorted list is returned so the shown list is refilled on the main thread.
            return attendees;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // The task can finish after the fragment is detached, when views and context may be
            // gone, so the result is dropped.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Clearing the joins makes the next filter launch start empty, matching the hidden
            // chip bar.
            joinArrayListFilter.clear();
            attendesView.clear();
            attendesView.addAll(attendees);
            linearLayout.setVisibility(View.GONE);
            attendeeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same load and sort as reset_attendees, but it leaves the joins and the chip bar as they are;
     * started from onCreateView.
     */
    private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {
        public load_attendees() {

        }

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            ArrayList<Attendee> attendees = attendeeDAO.getDelegates(eventDatabase);
            if (PreferencesNorralix.getFilterDelegates(getContext()) == 0) {
                Collections.sort(attendees, new SortOrder());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 1) {
                Collections.sort(attendees, new SortScore());
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 2) {
                Collections.sort(attendees, new SortName(getContext()));
            } else if (PreferencesNorralix.getFilterDelegates(getContext()) == 3) {
                Collections.sort(attendees, new SortSurname(getContext()));
            }
            return attendees;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);

            // Same detach guard as reset_attendees.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            attendesView.clear();
            attendesView.addAll(attendees);

            attendeeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the stored new-attendee JSON in the background into newAttendeesArray, then on the
     * main thread clears the stored data and shows the attendees in the strip. The String result
     * is always null; the data travels through the field.
     */
    private class loadNewAttendees extends AsyncTask<String, String ,String> {
        public loadNewAttendees(){

        }
        @Override
        protected String doInBackground(String... strings) {
            String json = PreferencesNorralix.getAttendeesNew(getContext());
            // The TypeToken keeps the ArrayList<Attendee> element type, so Gson builds Attendee
            // objects rather than generic maps.
            newAttendeesArray = GsonSingleton.getInstance().fromJson(json, new TypeToken<ArrayList<Attendee>>(){}.getType());
            Log.e("geternewatt", "doInBackground: " + newAttendeesArray.size() );
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // The stored JSON and both counters are cleared only after the attach check passes, so
            // a batch left by a detached fragment stays stored.
            PreferencesNorralix.setAttendeesNew(getContext() , "");
            PreferencesNorralix.setNewAtteCount(0 , getContext());
            PreferencesNorralix.setNewAtteCountMiga(0 , getContext());

            LinearLayoutManager layoutManagerNoti;
            layoutManagerNoti =  new LinearLayoutManager( getContext(),LinearLayoutManager.HORIZONTAL,false);
            listViewNews.setLayoutManager(layoutManagerNoti);
            // A new divider decoration is added on each run of this task.
            listViewNews.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

            for (Attendee attendee : newAttendeesArray){
                Log.e("fsfafsa", "onPostExecute: "+ attendee.getId() );
            }
            attendee2Adapter = new AttendeeAdapterHorizontal(getContext(), newAttendeesArray, new AttendeeAdapterHorizontal.OnItemClickListener() {
                @Override
                public void onItemClick(Attendee attendee) {
                    // Same permission gate as the main list, but the detail screen gets only the
                    // id: no index, delegates flag or shared-element transition.
                    if (!PreferencesNorralix.getPermsMessages(getActivity())){
                        return;
                    }
                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("idAttendee" , attendee.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            listViewNews.setAdapter(attendee2Adapter);
            attendee2Adapter.notifyDataSetChanged();

            exploreNewsLinear.setVisibility(View.VISIBLE);
        }
    }
}
