package com.norralix.brand2019.documents.folder;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norralix.brand2019.documents.DocumentsFolderDAOImplem;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Document folders of the current event, kept in the event database (docFolders). Writes and
 * reads run as AsyncTasks, which execute one at a time in order, so a read queued after an insert
 * sees it.
 */
public class DocumentFolderViewModel extends AndroidViewModel {

    private final DocumentsFolderDAOImplem dao = new DocumentsFolderDAOImplem();
    private final EventDatabase eventDatabase;
    private final MutableLiveData<List<DocumentFolder>> folders = new MutableLiveData<>();

    public DocumentFolderViewModel(Application application) {
        super(application);
        eventDatabase = EventDatabase.getInstance(application);
    }

    /** Each event has its own database file, so this empties the folders table of that file. */
    public void deleteAllEvent(int event) {
        AsyncTask.execute(() -> dao.delete(eventDatabase));
    }

    public void insertAll(ArrayList<DocumentFolder> documentFolders) {
        AsyncTask.execute(() -> {
            for (DocumentFolder folder : documentFolders)
                dao.insert(folder, eventDatabase);
        });
    }

    /** Reloads the folders in order and returns the list they are posted to. */
    public LiveData<List<DocumentFolder>> getFolders() {
        AsyncTask.execute(() -> folders.postValue(dao.select(eventDatabase)));
        return folders;
    }
}
