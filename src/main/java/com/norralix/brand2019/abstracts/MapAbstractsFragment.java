/*
 * Shows the event's abstracts in a list that is fetched from a server, cached in the local
 * database, and filtered by category and sort order. getExhibitors posts a request. On success,
 * parseExhibitors empties the abstract and category tables on a background thread and refills them
 * through parseJSONgetExhibitors, then loadExhibitors reads them back, attaches each abstract's
 * attendee and rebuilds the shown list. auxArrayList holds the full loaded set, while exhibitors
 * holds the filtered, sorted subset the adapter draws. The fields sort and cat carry the chosen
 * order and category across the filter screen result, the hide-filter button and every reload.
 * When the request fails, cached rows are shown if the table has any.
 */
package com.norralix.brand2019.abstracts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.Sort.SortAlphabeticalAbstracts;
import com.norralix.brand2019.model.Sort.SortStandAbstracts;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAbstractsFragment extends Fragment {
    private RecyclerView recyclerView, recyclerSub;
    /**
     * The adapter's backing list; it is cleared and refilled in place so the adapter built in
     * onCreateView keeps drawing this same instance.
     */
    private ArrayList<Abstract> exhibitors;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<CatAbstract> catExhibitorArrayList;
    private RecyclerView.LayoutManager lManager;
    private AbstractAdapter exhibitorAdapter;
    /**
     * Unfiltered set from the last full database load; category filters copy matching entries from
     * here into exhibitors.
     */
    private ArrayList<Abstract> auxArrayList;
    /**
     * Position of the tapped abstract within exhibitors, sent to the detail screen together with
     * the whole list.
     */
    private int indexExhibitor;
    private LinearLayout linearLayoutFilter;
    private CategoriaAbstractFilterAdapter categoriaExhibitorFilterAdapter;
    private Menu myMenu;
    /**
     * 0 sorts with SortAlphabeticalAbstracts; any other value sorts with SortStandAbstracts.
     */
    private int sort = 0;
    /**
     * 0 means no category filter; otherwise it is the id of the category whose abstracts are
     * shown.
     */
    private int cat = 0;
    private LinearLayout noExhibitors;
    private DAOFactory daoFactory;
    private AbstractDAOImplem exhibitorDAOImplem;
    private CatAbstractDAOImplem catExhibitor2DAOImplem;
    private EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ImageButton imageButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so the host calls onPrepareOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes the current sort and cat so the filter screen opens on them; its answer arrives
        // in onActivityResult under request code 4.
        if (item.getItemId() == R.id.menu_agenda_filter) {
            Intent intent = new Intent(getActivity(), FilterAbstractActivity.class);
            intent.putExtra("sort", sort);
            intent.putExtra("cat", cat);
            startActivityForResult(intent, 4);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Drops whatever items the host inflated before showing this fragment's menu, leaving only
        // the filter item visible; myMenu is kept for onActivityResult.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);
        myMenu = menu;
        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_abstracts, container, false);

        linearLayoutFilter = rootView.findViewById(R.id.layoutFilterExhibitor);
        imageButton = rootView.findViewById(R.id.hideFilterExhibitor);
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = rootView.findViewById(R.id.listFilterExhibitor);

        // Reset on every view creation, so a recreated view starts unfiltered and alphabetical.
        sort = 0;
        cat = 0;
        recyclerSub.setLayoutManager(new GridLayoutManager(getContext(), 2));

        recyclerView = rootView.findViewById(R.id.listMapExhibitors);
        noExhibitors = rootView.findViewById(R.id.no_exhibitors);

        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createAbstractDAOImplem();
        catExhibitor2DAOImplem = daoFactory.createCatAbstractDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        eventDatabase = EventDatabase.getInstance(getActivity());

        // Hide-filter button: restores the full set from auxArrayList, reapplies the current sort,
        // and clears the category so the next reload does not refilter.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);
                exhibitors.clear();
                exhibitors.addAll(auxArrayList);
                if(sort == 0)
                    Collections.sort(exhibitors, new SortAlphabeticalAbstracts());
                else
                    Collections.sort(exhibitors, new SortStandAbstracts());

                if(exhibitors.size() == 0)
                    noExhibitors.setVisibility(View.VISIBLE);
                else
                    noExhibitors.setVisibility(View.GONE);

                cat = 0;
                categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                exhibitorAdapter.notifyDataSetChanged();
            }
        });

        exhibitors = new ArrayList<>();
        catExhibitorArrayList = new ArrayList<>();
        auxArrayList = new ArrayList<>();
        spinKitView = rootView.findViewById(R.id.spin_kit_exhibitors);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshExhibitor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getExhibitors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        if(PreferencesApp.isTablet(getActivity()))
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        // On tap, the clicked abstract's position is found by id (first match). If no id matches,
        // indexExhibitor keeps its previous value. Request code 5 makes onActivityResult reload
        // from the database on return.
        exhibitorAdapter = new AbstractAdapter(getContext(), exhibitors, catExhibitorArrayList, new AbstractAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Abstract exhibitors1) {
                int id = exhibitors1.getId();

                for (int i = 0; i < exhibitors.size(); i++) {
                    if (exhibitors.get(i).getId() == id) {
                        indexExhibitor = i;
                        break;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailAbstractsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("listaExhibitors", exhibitors);
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
        });

        recyclerView.setAdapter(exhibitorAdapter);

        // The spinner stays visible until loadExhibitors or the error listener hides it.
        spinKitView.setVisibility(View.VISIBLE);
        getExhibitors();

        return rootView;
    }

    /**
     * Fetches all abstracts and categories for the stored event. It is called on view creation and
     * on swipe refresh; success hands the raw body to parseExhibitors.
     */
    private void getExhibitors() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("exhibitorrrrrrrrr", "onResponse: " + response);
                        // The response can arrive after the fragment has detached; skipping it
                        // then also leaves the database untouched.
                        if (getActivity() != null && isAdded()) {
                            parseExhibitors parseExhibitors = new parseExhibitors();
                            parseExhibitors.execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            spinKitView.setVisibility(View.GONE);
                            if (refreshLayout != null)
                                refreshLayout.setRefreshing(false);
                            // With no cached rows there is nothing to show, so a non-cancelable
                            // dialog sends the user back to the main menu. The host activity is
                            // cast to MenuHomeClicked, so it must implement that interface.
                            if (exhibitorDAOImplem.select(eventDatabase).size() == 0) {
                                noExhibitors.setVisibility(View.VISIBLE);
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                MenuHomeClicked listener = (MenuHomeClicked) getActivity();
                                                if (listener != null)
                                                    listener.clickMenuMain();
                                            }})
                                        .show();
                            } else {
                                // Cached rows exist, so they are shown instead of the fresh data.
                                if (isAdded() && getActivity() != null) {
                                    loadExhibitors load_exhibitors = new loadExhibitors();
                                    load_exhibitors.execute();
                                }
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "abstract_get_event");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on parseExhibitors' background thread after both tables were emptied. Only an "error"
     * value of 0 fills them again; any other value leaves them empty. A missing "error_name",
     * "results" or "categories" key throws JSONException, stopping the parse at that point.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {

        JSONObject json = new JSONObject(response);

        int success = json.getInt("error");
        String error_name = "";
        error_name = json.getString("error_name");

        JSONArray exhibitorsJson = null;
        JSONArray jsonmenu3 = null;
        if (success == 0) {
            exhibitorsJson = json.getJSONArray("results");
            int i;
            jsonmenu3 = json.getJSONArray("categories");

            for(i = 0; i < exhibitorsJson.length(); i++) {
                JSONObject exhibitorJSON = exhibitorsJson.getJSONObject(i);
                // The loop index is passed to each abstract; categories below get their own index
                // j the same way.
                Abstract exhibitor = new Abstract(exhibitorJSON, i);
                // hidden abstracts are neither listed nor stored
                if (exhibitor.getHidden() != 1) {
                    // Rows are only stored here. loadExhibitors refills the shown list from the
                    // database afterwards.
                    exhibitorDAOImplem.insert(exhibitor, eventDatabase);
                }
            }

            for(int j = 0; j < jsonmenu3.length(); j++) {
                JSONObject menu2JSON = jsonmenu3.getJSONObject(j);
                CatAbstract catExhibitor = new CatAbstract(menu2JSON, j);
                catExhibitor2DAOImplem.insert(catExhibitor, eventDatabase);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results change nothing, so the current filter and order stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                // "catSelected" carries the category object and "cat" its id. An id of 0 restores
                // the full list and hides the filter bar.
                CatAbstract cat1 = (CatAbstract) data.getSerializableExtra("catSelected");
                cat = data.getIntExtra("cat", 0);

                if (cat == 0) {
                    linearLayoutFilter.setVisibility(View.GONE);
                    exhibitors.clear();
                    exhibitors.addAll(auxArrayList);
                } else {
                    // If cat is nonzero but no usable category came back, exhibitors keeps its
                    // current content and is only re-sorted below.
                    if(cat1 != null && cat1.getId() != 0) {
                        ArrayList<CatAbstract> list = new ArrayList<>();
                        list.add(cat1);
                        myMenu.findItem(R.id.menu_agenda_filter).setVisible(true);
                        linearLayoutFilter.setVisibility(View.VISIBLE);
                        categoriaExhibitorFilterAdapter = new CategoriaAbstractFilterAdapter(list, getActivity());
                        recyclerSub.setAdapter(categoriaExhibitorFilterAdapter);

                        exhibitors.clear();
                        for (Abstract exhibitor : auxArrayList) {
                            String cats = exhibitor.getCategories();
                            // Categories are a comma-separated id string matched by exact text.
                            // For example, "3,12" with category 12 splits to "3" and "12", and
                            // "12" matches; "3,12" with category 1 matches nothing.
                            String[] list1 = cats.split(",");
                            for (String a : list1) {
                                if (a.equals(String.valueOf(cat1.getId())))
                                    exhibitors.add(exhibitor);
                            }
                        }

                        categoriaExhibitorFilterAdapter.notifyDataSetChanged();
                        exhibitorAdapter.notifyDataSetChanged();
                    }
                }

                // The order is applied after filtering, so it sorts only the abstracts still
                // shown; "orderExhibitors" defaults to 0, alphabetical.
                sort = data.getIntExtra("orderExhibitors", 0);
                if (sort == 0)
                    Collections.sort(exhibitors, new SortAlphabeticalAbstracts());
                else
                    Collections.sort(exhibitors, new SortStandAbstracts());

                exhibitorAdapter.notifyDataSetChanged();
            } else if (requestCode == 5) {
                // Returning from the detail screen reloads abstracts only. It re-sorts exhibitors
                // from the database but neither refilters by category nor updates auxArrayList.
                load_exhibitors load_exhibitors1 = new load_exhibitors();
                load_exhibitors1.execute();
            }
        }
    }

    /**
     * Clearing both tables before parsing means a body that fails to parse leaves them empty. The
     * JSONException is caught, so onPostExecute still runs loadExhibitors, which then shows the
     * empty-list view.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                exhibitorDAOImplem.delete(eventDatabase);
                catExhibitor2DAOImplem.delete(eventDatabase);
                parseJSONgetExhibitors(url[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String argument) {
            super.onPostExecute(argument);
            if (isAdded() && getActivity() != null) {
                loadExhibitors load_exhibitors = new loadExhibitors();
                load_exhibitors.execute();
            }
        }
    }

    /**
     * Database reads and attendee lookups happen off the main thread into private lists; the
     * shared lists are swapped only in onPostExecute, on the main thread.
     */
    private class loadExhibitors extends AsyncTask<String, String, String> {
        private final ArrayList<Abstract> loaded = new ArrayList<>();
        private final ArrayList<CatAbstract> loadedCats = new ArrayList<>();

        @Override
        protected String doInBackground(String... url) {
            ArrayList<Abstract> list = exhibitorDAOImplem.select(eventDatabase);
            for (Abstract a: list)
                a.setAttendee(attendeeDAOImplem.selectAttendee(eventDatabase, a.getUser()));
            loaded.addAll(list);
            loadedCats.addAll(catExhibitor2DAOImplem.select(eventDatabase));

            return null;
        }

        @Override
        protected void onPostExecute(String argument) {
            super.onPostExecute(argument);
            // The shared lists are refilled even when detached; only the view updates below are
            // guarded.
            exhibitors.clear();
            catExhibitorArrayList.clear();
            auxArrayList.clear();
            auxArrayList.addAll(loaded);
            exhibitors.addAll(loaded);
            catExhibitorArrayList.addAll(loadedCats);
            if (isAdded() && getActivity() != null) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                spinKitView.setVisibility(View.GONE);
                // Reapplies the active category filter by the id in cat, using the same
                // comma-split exact match as onActivityResult.
                if (cat != 0) {
                    exhibitors.clear();
                    for (Abstract exhibitor : auxArrayList) {
                        String cats = exhibitor.getCategories();
                        String[] list1 = cats.split(",");
                        for (String a : list1) {
                            if (a.equals(String.valueOf(cat)))
                                exhibitors.add(exhibitor);
                        }
                    }
                    linearLayoutFilter.setVisibility(View.VISIBLE);
                } else
                    linearLayoutFilter.setVisibility(View.GONE);

                if (sort == 0)
                    Collections.sort(exhibitors, new SortAlphabeticalAbstracts());
                else
                    Collections.sort(exhibitors, new SortStandAbstracts());

                // The empty-list view tracks the filtered list, so a category with no abstracts
                // also shows it.
                if (exhibitors.size() == 0)
                    noExhibitors.setVisibility(View.VISIBLE);
                else
                    noExhibitors.setVisibility(View.GONE);

                exhibitorAdapter.notifyDataSetChanged();
            }
        }
    }

    private class load_exhibitors extends AsyncTask<String, String, ArrayList<Abstract>> {
        @Override
        protected ArrayList<Abstract> doInBackground(String... url) {
            ArrayList<Abstract> exhibitorsAux = exhibitorDAOImplem.select(eventDatabase);
            for (Abstract a: exhibitorsAux)
                a.setAttendee(attendeeDAOImplem.selectAttendee(eventDatabase, a.getUser()));
            return exhibitorsAux;
        }

        @Override
        protected void onPostExecute(ArrayList<Abstract> argument) {
            super.onPostExecute(argument);
            exhibitors.clear();
            exhibitors.addAll(argument);
            if (sort == 0)
                Collections.sort(exhibitors, new SortAlphabeticalAbstracts());
            else
                Collections.sort(exhibitors, new SortStandAbstracts());

            exhibitorAdapter.notifyDataSetChanged();
        }
    }
}
