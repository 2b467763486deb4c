/*
 * Shows the signed-in user's own documents for the current event, cached in a local Room table and
 * refreshed from a remote API. On creation, a preference flag decides the path: either it reads
 * the cache right away through createViewModels, or it runs a two-step network load. That load
 * posts for documents, parses and stores them, then posts for folders, parses and stores those,
 * and only then shows the cache. The docsLoaded field carries the result of the documents step
 * into the folders step, so the flag is set only when both were stored. Both network error paths
 * and both parse failures still end in createViewModels, so whatever is already stored is shown.
 */
package com.norralix.brand2019.documents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;
import com.norralix.brand2019.documents.folder.DocumentFolder;
import com.norralix.brand2019.documents.folder.DocumentFolderViewModel;
import com.norralix.brand2019.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Fragment showing the user's own documents for the current event, backed by DocumentViewModel.
 */
public class MapMyDocumentsFragment extends Fragment {

    /**
     * List the adapter was built with; the observer later points this field at each list Room
     * emits.
     */
    private List<Document> documentArrayList;
    private RecyclerView recyclerViewDocuments;
    private DocumentsAdapter documentsAdapter;
    private LinearLayoutManager layoutManagerDocuments;
    private SpinKitView spinKitView;
    private EmptyPage noDocs;
    private SwipeRefreshLayout refreshLayout;

    private DocumentViewModel documentViewModel;
    private DocumentFolderViewModel documentFolderViewModel;
    private Observer<List<Document>> observerDocuments;
    /**
     * True once the current load has stored a parsed document list; read by the folder step to
     * decide whether to set the docs-open flag.
     */
    private boolean docsLoaded;

    /**
     * Stops the pull-to-refresh spinner so it does not stay spinning if a request is still pending
     * when the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Needed so that onPrepareOptionsMenu is called for this fragment.
     */
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    /**
     * Removes every menu item, including any added by the host, so this screen shows an empty
     * options menu.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    public MapMyDocumentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_my_documents, container, false);

        // Both view models are scoped to this fragment, so they are kept across configuration
        // changes of the same fragment.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        documentFolderViewModel = ViewModelProviders.of(this).get(DocumentFolderViewModel.class);

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_docs);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshDocs);
        noDocs = (EmptyPage) view.findViewById(R.id.no_docs);

        documentArrayList = new ArrayList<>();

        recyclerViewDocuments = (RecyclerView) view.findViewById(R.id.recycler_documents);
        // The adapter starts with an empty list; rows arrive later through the observer's
        // setDocuments call.
        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document document) {
                // If no app can open the file URI, the user is told and the click is not reported
                // to the API.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // The file field is used as the URI as is; if no activity handles it,
                    // startActivity throws and the catch below shows a toast.
                    browserIntent.setData(Uri.parse(document.getFile()));
                    startActivity(browserIntent);
                    //Cridar a la API
                    new AccesPageAPI(getActivity(), document.getId()).addClickDoc();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "No app can open this document", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutManagerDocuments = new LinearLayoutManager(getActivity());
        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        documentsAdapter.notifyDataSetChanged();

        recyclerViewDocuments.setNestedScrollingEnabled(false);

        // A pull-to-refresh reruns the full documents-then-folders load; the spinner is stopped by
        // whichever response ends the chain.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });

        // Each emission from Room replaces the whole list in the adapter, so inserts and deletes
        // show up without manual notifications.
        observerDocuments = new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documents) {
                documentArrayList = documents;
                documentsAdapter.setDocuments(documents);
            }
        };

        // The flag is set only after both the documents and the folders were stored. Until then
        // every open of this screen fetches from the network.
        if (PreferencesApp.getDocsOpen(getActivity())) {
            createViewModels();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }

        return view;
    }

    public void createViewModels() {
        // Called at the end of every load path, so it also hides the first-load spinner.
        spinKitView.setVisibility(View.GONE);

        // The filter selects the event; getAllMy then emits that event's rows with my=1,
        // re-emitting whenever the table changes while the fragment is active.
        documentViewModel.setDocumentFilter(PreferencesNorralix.getIdEvent(getActivity()));
        documentViewModel.getAllMy().observe(this, observerDocuments);
    }

    public void removeObservers() {
        documentViewModel.getAllNoFolders().removeObserver(observerDocuments);
    }

    private void getDocuments() {
        removeObservers();

        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response may arrive after the fragment is detached, where getActivity() is
                // null and the preference reads below would fail.
                if (isAdded() && getActivity() != null) {
                    // Reset before parsing so that a success from an earlier refresh cannot mark
                    // this run as loaded.
                    docsLoaded = false;
                    try {
                        // The event's cached rows are replaced only by a parsed list. If parsing
                        // throws, or the server reports an error, the stored list stays.
                        parseJSONgetDocuments(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The folder request runs whether or not the documents parse succeeded.
                    getDocumentsFolder();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    // On a network error the folder step is skipped and the cached rows are shown
                    // instead.
                    createViewModels();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley sends these as a form-encoded POST body; lang is the device language
                // code, such as "en".
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }

        };

        // Añadir petición a la cola
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Expects an object with an int "error", a string "error_name" and, when error is 0, a
     * "results" array; a missing key or wrong type throws JSONException before anything is stored.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        //Obtenir Objecte JSON
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        // The value is not used, but reading it makes a response without "error_name" fail the
        // parse.
        object.getString("error_name");
        if (error == 0) {        //ALL OK
            //Treure json si tot ha anat be
            JSONArray jsonArray = object.getJSONArray("results");
            //Crear array per omplir
            ArrayList<Document> documentArrayList = new ArrayList<Document>();

            int i = 0;
            while (i < jsonArray.length()) {
                Document document = new Document();

                JSONObject currentObject = jsonArray.getJSONObject(i);

                int id = currentObject.getInt("id");
                String name = currentObject.getString("name");
                String desc = currentObject.getString("description");
                String file = currentObject.getString("file");
                String format = currentObject.getString("format");
                int session = currentObject.getInt("session");
                int folder = currentObject.getInt("folder");
                int my = currentObject.getInt("my");

                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                document.setMy(my);
                // Order follows the server's array position, starting at 1: the third entry gets
                // 3. The DAO sorts by it ascending, so the server's order is kept.
                document.setOrder(i + 1);
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                documentArrayList.add(document);

                i++;
            }

            // Each call runs in its own AsyncTask; execute() runs them one at a time in submission
            // order, so the delete finishes before the insert.
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(documentArrayList);
            // Reached only when error was 0 and every entry parsed.
            docsLoaded = true;
        }
    }

    /**
     * Second step of the load. Its parsed folders, after parsed documents, are what mark the
     * documents as loaded.
     */
    private void getDocumentsFolder() {
        // Same request shape as the documents call, with the folders action.
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        // Same parse-then-replace sequence as for documents. A failed parse keeps
                        // this event's stored folders.
                        parseJSONgetDocumentsFolder(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    // Reached after a successful or failed parse, so the list is always rebound
                    // once the chain ends.
                    createViewModels();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    createViewModels();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }

        };

        // Añadir petición a la cola
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Same response layout as the documents call; each folder entry needs an int "id" and a string
     * "name".
     */
    private void parseJSONgetDocumentsFolder(String response) throws JSONException {
        //Obtenir Objecte JSON
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        object.getString("error_name");
        if (error == 0) {        //ALL OK
            //Treure json si tot ha anat be
            JSONArray jsonArray = object.getJSONArray("results");
            //Crear array per omplir
            ArrayList<DocumentFolder> documentFolderArrayList = new ArrayList<DocumentFolder>();

            int i = 0;
            while (i < jsonArray.length()) {
                DocumentFolder documentFolder = new DocumentFolder();

                JSONObject currentObject = jsonArray.getJSONObject(i);

                int id = currentObject.getInt("id");
                String name = currentObject.getString("name");

                documentFolder.setId(id);
                documentFolder.setName(name);
                // Folder order is the 1-based array position, as for documents.
                documentFolder.setOrder(i + 1);
                documentFolder.setEvent(PreferencesNorralix.getIdEvent(getActivity()));

                documentFolderArrayList.add(documentFolder);

                i++;
            }

            // This event's folders are replaced in full; other events' folders stay.
            documentFolderViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentFolderViewModel.insertAll(documentFolderArrayList);
            // Later opens read the cache only once documents and folders were both stored.
            if (docsLoaded)
                PreferencesApp.setDocsOpen(getActivity(), true);
        }
    }

}
