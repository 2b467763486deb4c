/*
 * AndroidViewModel for documents that owns a DocumentRepository and passes most calls straight to
 * it. An event filter held in a MutableLiveData drives two switchMap lists: rows outside folders
 * and rows marked as the user's. Both lists stay empty until setDocumentFilter is called. Each new
 * filter value swaps them to queries for that event.
 */
package com.norralix.brand2019.documents.doc;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentViewModel extends AndroidViewModel {

    /**
     * Holds the event id that the filtered lists are built for.
     */
    static class DocumentFilter {

        final int event;

        DocumentFilter(int event) {
            this.event = event;
        }
    }

    private LiveData<List<Document>> allDocuments;
    private LiveData<List<Document>> myDocuments;
    private MutableLiveData<DocumentFilter> allDocumentsFilter;

    private DocumentRepository mRepository;

    public DocumentViewModel(Application application) {
        super(application);
        mRepository = new DocumentRepository(application);
        allDocumentsFilter = new MutableLiveData<>();

        // switchMap observes the repository LiveData for the latest filter only, dropping the
        // source from the previous filter.
        allDocuments = Transformations.switchMap(allDocumentsFilter,
                input -> mRepository.getAllNoFolders(input.event));
        myDocuments = Transformations.switchMap(allDocumentsFilter,
                input -> mRepository.getAllMy(input.event));
    }

    /**
     * Unfiltered: all stored rows across events.
     */
    public LiveData<List<Document>> getAll() {
        return mRepository.getAll();
    }

    public void deleteAll() {
        mRepository.deleteAll();
    }

    public void insert(Document document) { mRepository.insert(document); }

    public void insertAll(ArrayList<Document> documents) { mRepository.insertAll(documents); }

    public void update(Document document) {
        mRepository.update(document);
    }

    public void delete(Document document) {
        mRepository.delete(document);
    }

    public Document get(final int id) throws Exception {
        return mRepository.get(id);
    }

    public void deleteAllEvent(int event) { mRepository.deleteAllEvent(event); }

    public LiveData<List<Document>> getAllEvent(int event) { return mRepository.getAllEvent(event); }

    /**
     * Emits nothing until setDocumentFilter has given the filter a value.
     */
    public LiveData<List<Document>> getAllNoFolders() {
        return allDocuments;
    }

    public LiveData<List<Document>> getAllMy() {
        return myDocuments;
    }

    public LiveData<List<Document>> getAllFolders(int event, int id) { return mRepository.getAllFolders(event, id); }

    public LiveData<List<Document>> getAllAgenda(int event, int id) { return mRepository.getAllAgenda(event, id); }


    /**
     * setValue must be called on the main thread; each value that is set makes both filtered lists
     * run their queries again.
     */
    public void setDocumentFilter(int event) {
        DocumentFilter filter = new DocumentFilter(event);
        if (Objects.equals(allDocumentsFilter.getValue(), filter)) {
            return;
        }
        allDocumentsFilter.setValue(filter);
    }

}
