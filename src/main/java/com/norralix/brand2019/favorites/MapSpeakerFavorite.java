/*
 * Shows the user's favorite speakers as a vertical list and opens the detail screen for a tapped
 * speaker. onCreateView creates the DAO objects, binds a SpeakerAdapter to speakerArrayList and
 * starts a LoadFavorites task, and onStart starts another each time the fragment starts. Each task
 * reads favorites into its own list off the main thread. On the main thread it then replaces the
 * contents of speakerArrayList, which the adapter shares, and switches the spinner and the empty
 * page. Whichever task finishes last decides what is shown.
 */
package com.norralix.brand2019.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.DetailSpeakerActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.adapter.SpeakerAdapter;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.SpeakersDAOImplem;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSpeakerFavorite extends Fragment {

    private RecyclerView recyclerView;
    private DAOFactory daoFactory;
    private SpeakersDAOImplem speakerDAOImplem;
    private EventDatabase eventDatabase;
    private ArrayList<Speaker> speakerArrayList = new ArrayList<>();
    private SpeakerAdapter adapterRecycler;
    private LinearLayout emptyPage;
    /**
     * Position of the last tapped speaker in speakerArrayList. It is kept between clicks, so a tap
     * whose id is not found reuses the previous value, which is 0 before any match.
     */
    private int indexSpeaker;
    private SpinKitView spinKit;

    public MapSpeakerFavorite() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Opting into the options menu makes onPrepareOptionsMenu below run for this fragment, and
        // that method clears every item, so no menu entries show while this page is displayed.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Page and title go into the arguments bundle under "someInt" and "someTitle", which the
     * framework keeps when it recreates the fragment.
     */
    public static MapSpeakerFavorite newInstance(int page, String title) {
        MapSpeakerFavorite fragmentFirst = new MapSpeakerFavorite();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_speaker_favorite, container, false);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        speakerDAOImplem = daoFactory.createSpeakerDAOImplem();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerSpeakerFavorite);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_speaker_favorite);
        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_speaker_favorite);
        spinKit.setVisibility(View.VISIBLE);
        adapterRecycler= new SpeakerAdapter(getContext(), speakerArrayList, new SpeakerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Speaker speaker) {
                int idSpeaker = speaker.getId();
                // Finds the tapped speaker's position by id. For example, ids [4, 9, 12] and a tap
                // on 9 give indexSpeaker 1.
                for(int i = 0; i < speakerArrayList.size(); i ++){
                    if(speakerArrayList.get(i).getId() == idSpeaker) {
                        indexSpeaker = i;
                        break;
                    }
                }
                Intent detailIntent = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle extras = new Bundle();

                // The detail screen gets the whole favorites list plus a start index, not just the
                // tapped speaker.
                detailIntent.putExtra("listaSpeakers", speakerArrayList);
                detailIntent.putExtra("indexSpeaker", indexSpeaker);
                detailIntent.putExtras(extras);
                startActivity(detailIntent);
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        new LoadFavorites().execute();

        return view;
    }

    private class LoadFavorites extends AsyncTask<String, String, String> {
        private final ArrayList<Speaker> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... arg0) {
            // Loaded into a separate list; the shared list is refilled on the main thread.
            loaded.addAll(speakerDAOImplem.getSpeakerFavorites(eventDatabase, getActivity()));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can outlive the fragment's view, so nothing is touched once the fragment is
            // detached.
            if(!isAdded() || getActivity() == null){
                return;
            }
            // The list the adapter holds is cleared and refilled rather than reassigned, so
            // notifyDataSetChanged sees the new rows.
            speakerArrayList.clear();
            speakerArrayList.addAll(loaded);
            adapterRecycler.notifyDataSetChanged();
            spinKit.setVisibility(View.GONE);
            if(speakerArrayList.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            }
            else{
                emptyPage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, for example on return from DetailSpeakerActivity, so favorites
        // changed there appear. On first display this follows the load started in onCreateView.
        new LoadFavorites().execute();
    }
}
