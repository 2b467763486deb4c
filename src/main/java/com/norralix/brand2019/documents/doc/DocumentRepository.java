/*
 * Wraps DocumentDao so that writes and the single-row read run off the calling thread through
 * AsyncTasks, while LiveData queries go straight to the DAO, where Room runs them in the
 * background. Tasks started with execute() run one after another in submission order, so a
 * deleteAllEvent followed by insertAll clears before it inserts. deleteAll is the exception,
 * calling the DAO on the caller's thread.
 */
package com.norralix.brand2019.documents.doc;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.norralix.brand2019.sqlite.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

public class DocumentRepository {

    private DocumentDao dao;
    private LiveData<List<Document>> mAllDocuments;

    /**
     * The unfiltered LiveData is created once here and returned by every getAll call.
     */
    DocumentRepository(Application application) {
        RoomDatabase db = RoomDatabase.getDatabase(application);
        dao = db.documentDao();
        mAllDocuments = dao.getAll();
    }

    LiveData<List<Document>> getAll() {
        return mAllDocuments;
    }

    /**
     * Runs the delete directly on the calling thread, unlike the other writes.
     */
    void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Blocks the caller until the background query returns; it may return null when no row has
     * that id, and throws on interruption or if the task fails.
     */
    public Document get(int id) throws Exception {
        return new getAsyncTask(dao).execute(String.valueOf(id)).get();
    }

    public void insert(Document document) {
        new insertAsyncTask(dao).execute(document);
    }

    public void insertAll(ArrayList<Document> documents) {
        new insertAllAsyncTask(dao).execute(documents);
    }

    public void update(Document document) {
        new updateAsyncTask(dao).execute(document);
    }

    public void delete(Document document) {
        new deleteAsyncTask(dao).execute(document);
    }

    void deleteAllEvent(int event) {
        new deleteAllEventAsyncTask(dao, event).execute();
    }

    LiveData<List<Document>> getAllEvent(int event) {
        return dao.getAllEvent(event);
    }

    LiveData<List<Document>> getAllNoFolders(int event) {
        return dao.getAllNoFolders(event);
    }

    LiveData<List<Document>> getAllMy(int event) {
        return dao.getAllMy(event);
    }

    LiveData<List<Document>> getAllFolders(int event, int id) {
        return dao.getAllFolders(event, id);
    }

    LiveData<List<Document>> getAllAgenda(int event, int id) {
        return dao.getAllAgenda(event, id);
    }




    /**
     * The id travels as a String because the task's parameter type is String, and it is parsed
     * back to int.
     */
    private static class getAsyncTask extends AsyncTask<String, Void, Document> {

        private DocumentDao dao;

        getAsyncTask(DocumentDao mAsyncTaskDao) {
            dao = mAsyncTaskDao;
        }

        @Override
        protected Document doInBackground(final String... params) {
            int id = Integer.parseInt(params[0]);

            return dao.get(id);
        }
    }

    private static class insertAsyncTask extends AsyncTask<Document, Void, Void> {

        private DocumentDao dao;

        insertAsyncTask(DocumentDao mAsyncTaskDao) {
            dao = mAsyncTaskDao;
        }

        @Override
        protected Void doInBackground(final Document... params) {

            dao.insert(params[0]);

            return null;
        }
    }

    private static class insertAllAsyncTask extends AsyncTask<ArrayList<Document>, Void, Void> {

        private DocumentDao dao;

        insertAllAsyncTask(DocumentDao mAsyncTaskDao) {
            dao = mAsyncTaskDao;
        }

        @Override
        protected Void doInBackground(final ArrayList<Document>... params) {

            dao.insertAll(params[0]);

            return null;
        }
    }

    private static class updateAsyncTask extends AsyncTask<Document, Void, Void> {

        private DocumentDao dao;

        updateAsyncTask(DocumentDao mAsyncTaskDao) {
            dao = mAsyncTaskDao;
        }

        @Override
        protected Void doInBackground(final Document... params) {

            dao.update(params[0]);

            return null;
        }
    }

    private static class deleteAsyncTask extends AsyncTask<Document, Void, Void> {

        private DocumentDao dao;

        deleteAsyncTask(DocumentDao mAsyncTaskDao) {
            dao = mAsyncTaskDao;
        }

        @Override
        protected Void doInBackground(final Document... params) {

            // Only the id of the passed document is used; its other fields are ignored.
            dao.delete(params[0].getId());

            return null;
        }
    }

    /**
     * The event id is captured in the constructor because the task takes no execute arguments.
     */
    private static class deleteAllEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private DocumentDao dao;
        private int event;

        deleteAllEventAsyncTask(DocumentDao mAsyncTaskDao, int event) {
            dao = mAsyncTaskDao;
            this.event = event;
        }

        @Override
        protected Void doInBackground(final Void... params) {

            dao.deleteAllEvent(event);

            return null;
        }
    }

}
