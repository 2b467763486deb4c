/*
 * Creates the single Room database that stores Document rows and hands it out to callers. It is
 * built lazily on the first getDatabase call, with double-checked locking on the class so that
 * concurrent first calls still build only one instance.
 */
package com.norralix.brand2019.sqlite;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;

import com.norralix.brand2019.documents.doc.Document;
import com.norralix.brand2019.documents.doc.DocumentDao;

/**
 * The app's Room database: the documents of every event (rows carry their event id). One instance
 * for the process.
 */
@Database(entities = {Document.class}, version = 1, exportSchema = false)
public abstract class RoomDatabase extends androidx.room.RoomDatabase {

    // Marked volatile so that a thread reading it outside the synchronized block sees a fully
    // built instance and not a partly published one.
    private static volatile RoomDatabase mInstance;

    public abstract DocumentDao documentDao();

    public static RoomDatabase getDatabase(Context context) {
        if (mInstance == null) {
            synchronized (RoomDatabase.class) {
                if (mInstance == null) {
                    // Uses the application context so the process-wide instance holds no reference
                    // to an activity. With fallbackToDestructiveMigration, a version change that
                    // has no migration drops and recreates the tables.
                    mInstance = Room.databaseBuilder(context.getApplicationContext(), RoomDatabase.class, "norralix_documents.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return mInstance;
    }
}
