/*
 * Shows the documents of one folder in a vertical list and opens a tapped document's file URI in
 * whichever app handles ACTION_VIEW. The folder id and screen title come from the launching
 * Intent. A DocumentViewModel supplies the rows as LiveData, and each delivery is pushed into a
 * DocumentsAdapter that starts out over an empty list. The action bar takes its colour from
 * PreferencesNorralix, and its up arrow closes the screen.
 */
package com.norralix.brand2019.documents;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentViewModel;

import java.util.ArrayList;
import java.util.List;

public class MapDocumentsActivity extends AppCompatActivity {

    private RecyclerView.LayoutManager lManager;
    private DocumentsAdapter documentsAdapter;
    private RecyclerView recyclerView;
    /**
     * Public and static, so one list is shared by every instance. onCreate resets it to empty, and
     * each LiveData delivery replaces it.
     */
    public static List<Document> documentArrayList;
    private int id_folder;
    private DocumentViewModel documentViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_document);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        // Defaults to 0 when the launching Intent carries no "id" extra.
        id_folder = getIntent().getIntExtra("id", 0);
        setTitle(getIntent().getStringExtra("title"));

        documentArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_documents);

        lManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lManager);

        documentsAdapter = new DocumentsAdapter(this, documentArrayList, new DocumentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Document item) {
                // A failure to start a viewer, for example when no app handles the URI or the
                // file is null, is shown to the user.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getFile()));
                    startActivity(i);
                    // Reported only once a viewer has been started.
                    new AccesPageAPI(getApplicationContext(), item.getId()).addClickDoc();
                } catch (Exception e){
                    Toast.makeText(MapDocumentsActivity.this, "Unable to open this document", Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView.setAdapter(documentsAdapter);
        documentsAdapter.notifyDataSetChanged();

        // Observing with this activity as owner ties updates to its lifecycle. They arrive only
        // while the activity is started and stop once it is destroyed.
        documentViewModel.getAllFolders(PreferencesNorralix.getIdEvent(this), id_folder).observe(this, new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> documents) {
                // Keeps the static list pointing at the same list the adapter now shows.
                documentArrayList = documents;
                documentsAdapter.setDocuments(documents);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow simply finishes, returning to whatever screen lies below in the back
            // stack rather than to a declared parent.
            case android.R.id.home: finish();return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
