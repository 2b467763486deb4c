/*
 * Lists an event's document folders and its documents in no folder, each in a RecyclerView fed by
 * a view-model observer. On a visit before the docs-open flag is set, it fetches documents and
 * then folders from the server, replaces the event's stored rows, and then reads the stores. The
 * flag is set only when both fetches in one round succeed; after that, visits read the stores
 * directly. Pull-to-refresh always refetches, and any network failure falls back to the stored
 * rows. An empty-page view appears when both lists are empty.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The event's documents: its folders (a tap opens MapDocumentsActivity with the folder's
 * documents) and the documents in no folder. Loaded like MapMyDocumentsFragment: documents, then
 * folders, from the server until one load has answered, from the local stores afterwards.
 */
public class MapDocumentsFragment extends Fragment {

    /**
     * Final and changed in place because FoldersAdapter reads this same list for its rows and
     * count; assigning a new list would leave the adapter showing the old one.
     */
    private final List<DocumentFolder> folders = new ArrayList<>();
    /**
     * Reassigned by the documents observer so that updateEmpty sees the latest list; the adapter
     * receives the same list through setDocuments.
     */
    private List<Document> documents = new ArrayList<>();
    private FoldersAdapter foldersAdapter;
    private DocumentsAdapter documentsAdapter;
    private SpinKitView spinKitView;
    private EmptyPage noDocs;
    private SwipeRefreshLayout refreshLayout;
    private DocumentViewModel documentViewModel;
    private DocumentFolderViewModel documentFolderViewModel;
    /**
     * Reset at the start of every documents answer and set only after that answer is stored, so an
     * earlier round's success cannot set the docs-open flag.
     */
    private boolean docsLoaded;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Needed for onPrepareOptionsMenu to be called. There, clear() removes every item,
        // including the host activity's, while this fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_documents, container, false);

        // ViewModelProviders.of(this) scopes both models to this fragment, so they outlive
        // configuration changes but not the fragment.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        documentFolderViewModel = ViewModelProviders.of(this).get(DocumentFolderViewModel.class);

        spinKitView = view.findViewById(R.id.spin_kit_docs);
        refreshLayout = view.findViewById(R.id.swipeRefreshDocs);
        noDocs = view.findViewById(R.id.no_docs);

        RecyclerView recyclerFolders = view.findViewById(R.id.recycler_folders);
        foldersAdapter = new FoldersAdapter();
        recyclerFolders.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerFolders.setAdapter(foldersAdapter);
        recyclerFolders.setNestedScrollingEnabled(false);

        RecyclerView recyclerDocuments = view.findViewById(R.id.recycler_documents);
        // The click is counted only if startActivity returns normally. A file URL that no
        // installed app can open throws, which skips the count and shows the toast.
        documentsAdapter = new DocumentsAdapter(getActivity(), documents, document -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(document.getFile())));
                new AccesPageAPI(getActivity(), document.getId()).addClickDoc();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Unable to open this document", Toast.LENGTH_SHORT).show();
            }
        });
        recyclerDocuments.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerDocuments.setAdapter(documentsAdapter);
        recyclerDocuments.setNestedScrollingEnabled(false);

        // Refresh reuses the full fetch, which always ends in showStored, and that call stops the
        // refresh animation.
        refreshLayout.setOnRefreshListener(this::getDocuments);

        // Each emission replaces the list and rechecks the empty view. The documents shown are
        // those from getAllNoFolders for the event set by setDocumentFilter in showStored.
        documentViewModel.getAllNoFolders().observe(getViewLifecycleOwner(), list -> {
            documents = list;
            documentsAdapter.setDocuments(list);
            updateEmpty();
        });
        // getFolders also queues a read of the stored folders, so they appear at once, before any
        // fetch answers. Later reads post to this same LiveData.
        documentFolderViewModel.getFolders().observe(getViewLifecycleOwner(), list -> {
            folders.clear();
            folders.addAll(list);
            foldersAdapter.notifyDataSetChanged();
            updateEmpty();
        });

        // Set only after a full successful load; otherwise the spinner shows while the server is
        // asked.
        if (PreferencesApp.getDocsOpen(getActivity())) {
            showStored();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getDocuments();
        }
        return view;
    }

    /** Shows this event's stored folders and documents. */
    private void showStored() {
        // Every load path ends here, whether it succeeded or failed. The LiveData returned by
        // getFolders is ignored because the observer registered in onCreateView already listens to
        // that same object.
        spinKitView.setVisibility(View.GONE);
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        documentViewModel.setDocumentFilter(PreferencesNorralix.getIdEvent(getActivity()));
        documentFolderViewModel.getFolders();
    }

    private void updateEmpty() {
        // A null documents list counts as empty, so the empty page shows only when there are no
        // folders and no documents.
        boolean empty = folders.isEmpty() && (documents == null || documents.isEmpty());
        noDocs.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void getDocuments() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", response -> {
            // The answer can arrive after the fragment is detached. Without this check, the
            // preference reads and view-model calls would run with a null activity.
            if (isAdded() && getActivity() != null) {
                docsLoaded = false;
                try {
                    // A parse failure still goes on to the folder request, so folders are
                    // refreshed even when documents are not.
                    parseJSONgetDocuments(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDocumentsFolder();
            }
        }, error -> {
            // On a documents error the folder request is skipped and only the stored rows are
            // shown.
            if (isAdded() && getActivity() != null)
                showStored();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Both requests send the same fields; only the action differs.
                return params("meetmap_get_documents");
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void getDocumentsFolder() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", response -> {
            if (isAdded() && getActivity() != null) {
                try {
                    parseJSONgetDocumentsFolder(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showStored();
            }
        }, error -> {
            if (isAdded() && getActivity() != null)
                showStored();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params("meetmap_get_documents_folders");
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // The event id and token are read from preferences when Volley builds the body, not when
        // the request is created.
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
        params.put("token", PreferencesNorralix.getToken(getActivity()));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("os", "android");
        return params;
    }

    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        // A missing error or error_name key throws, which the caller catches; the stored rows then
        // stay as they were.
        int error = object.getInt("error");
        object.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = object.getJSONArray("results");
            ArrayList<Document> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Document document = new Document();
                document.setId(item.getInt("id"));
                document.setName(item.getString("name"));
                document.setDesc(item.getString("description"));
                document.setFile(item.getString("file"));
                document.setFormat(item.getString("format"));
                document.setSession(item.getInt("session"));
                document.setFolder(item.getInt("folder"));
                document.setMy(item.getInt("my"));
                // The order is the 1-based position in the server's array; for example, the third
                // result gets order 3.
                document.setOrder(i + 1);
                document.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                list.add(document);
            }
            // This event's old rows are removed before the new ones are added, so documents
            // removed on the server disappear. An error answer never reaches this point.
            documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentViewModel.insertAll(list);
            docsLoaded = true;
        }
    }

    private void parseJSONgetDocumentsFolder(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        int error = object.getInt("error");
        object.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = object.getJSONArray("results");
            ArrayList<DocumentFolder> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                DocumentFolder folder = new DocumentFolder();
                folder.setId(item.getInt("id"));
                folder.setName(item.getString("name"));
                folder.setOrder(i + 1);
                folder.setEvent(PreferencesNorralix.getIdEvent(getActivity()));
                list.add(folder);
            }
            // Both writes run as AsyncTask.execute jobs, which run one at a time. The read queued
            // later by showStored therefore sees the new folders.
            documentFolderViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
            documentFolderViewModel.insertAll(list);
            // docsLoaded ties the flag to a successful documents answer in the same round.
            if (docsLoaded)
                PreferencesApp.setDocsOpen(getActivity(), true);
        }
    }

    /** Folder rows; a tap opens the folder's documents. */
    private class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView title;

            Holder(View view) {
                super(view);
                title = view.findViewById(R.id.folder_title);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_document_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Captured per bind, so a recycled row opens the folder it currently shows, passing
            // its id and name as the "id" and "title" extras.
            final DocumentFolder folder = folders.get(position);
            holder.title.setText(folder.getName());
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), MapDocumentsActivity.class);
                intent.putExtra("id", folder.getId());
                intent.putExtra("title", folder.getName());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }
}
