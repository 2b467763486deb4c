/*
 * Room DAO for the norralix_my_documents table, used by DocumentRepository. Writes return nothing,
 * and most reads return LiveData that Room re-runs whenever the table changes. Every list query is
 * ordered by the order column, which holds the 1-based position assigned at parse time.
 */
package com.norralix.brand2019.documents.doc;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DocumentDao {

    /**
     * With IGNORE, a row whose key conflicts with a stored row is skipped, and the stored row is
     * kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Document document);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<Document> documents);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    void update(Document document);

    /**
     * Clears the table for every event, not just the current one.
     */
    @Query("DELETE FROM norralix_my_documents")
    void deleteAll();

    @Query("SELECT * FROM norralix_my_documents WHERE id=:id")
    Document get(final int id);

    @Query("DELETE FROM norralix_my_documents WHERE id=:id")
    void delete(final int id);

    /**
     * Used before inserting a fresh list, so each event's rows are replaced as a set.
     */
    @Query("DELETE FROM norralix_my_documents WHERE event=:event")
    void deleteAllEvent(int event);

    @Query("SELECT * FROM norralix_my_documents ORDER BY `order` ASC")
    LiveData<List<Document>> getAll();

    @Query("SELECT * FROM norralix_my_documents WHERE event=:event ORDER BY `order` ASC")
    LiveData<List<Document>> getAllEvent(final int event);

    /**
     * Only rows whose folder column is 0.
     */
    @Query("SELECT * FROM norralix_my_documents WHERE event=:event AND folder=0 ORDER BY `order` ASC")
    LiveData<List<Document>> getAllNoFolders(final int event);

    /**
     * Only rows flagged my=1; this backs the fragment's list.
     */
    @Query("SELECT * FROM norralix_my_documents WHERE event=:event AND my=1 ORDER BY `order` ASC")
    LiveData<List<Document>> getAllMy(final int event);

    @Query("SELECT * FROM norralix_my_documents WHERE event=:event AND folder=:id ORDER BY `order` ASC")
    LiveData<List<Document>> getAllFolders(final int event, final int id);

    /**
     * Rows linked to the given session id.
     */
    @Query("SELECT * FROM norralix_my_documents WHERE event=:event AND session=:id ORDER BY `order` ASC")
    LiveData<List<Document>> getAllAgenda(final int event, final int id);

}
