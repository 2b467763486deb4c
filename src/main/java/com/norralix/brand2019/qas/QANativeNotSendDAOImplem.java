/*
 * Keeps QANotSend rows in the qaNotSend table, each carrying an integer send column. Three reads
 * return every row, only the rows whose send is 0, or the single row with a given id, and all of
 * them build objects through parseQa. insert upserts a row and delete empties the table. Write
 * methods return false only when getWritableDatabase returns null.
 */
package com.norralix.brand2019.qas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class QANativeNotSendDAOImplem implements GenericDAO<QANotSend> {

    @Override
    public ArrayList<QANotSend> select(EventDatabase eventDatabase) {
        final SQLiteDatabase dbPopulares = eventDatabase.getReadableDatabase();
        ArrayList<QANotSend> list = new ArrayList<>();
        // There is no ORDER BY, so the list comes in whatever order SQLite returns the rows.
        String qa_1_query = "SELECT * FROM qaNotSend";

        final Cursor c5 = dbPopulares.rawQuery(qa_1_query, null);
        if (c5.moveToFirst()) {
            do {
                QANotSend qANotSend = parseQa(c5);
                list.add(qANotSend);

            } while (c5.moveToNext());
        }
        c5.close();
        return list;
    }

    public ArrayList<QANotSend> selectQasNotSend(EventDatabase eventDatabase) {
        final SQLiteDatabase dbPopulares = eventDatabase.getReadableDatabase();
        ArrayList<QANotSend> list = new ArrayList<>();
        // Only rows with send exactly 0 qualify. Rows whose send is NULL or any other number are
        // left out.
        String qa_1_query = "SELECT * FROM qaNotSend WHERE send = 0";

        final Cursor c5 = dbPopulares.rawQuery(qa_1_query, null);
        if (c5.moveToFirst()) {
            do {
                QANotSend qANotSend = parseQa(c5);
                list.add(qANotSend);

            } while (c5.moveToNext());
        }
        c5.close();
        return list;
    }

    public QANotSend selectQaNotSend(EventDatabase eventDatabase, int id) {
        final SQLiteDatabase dbPopulares = eventDatabase.getReadableDatabase();
        String qa_1_query = "SELECT * FROM qaNotSend WHERE id = " + id;
        // This blank object is what the method returns when no row has the id, so callers get an
        // object rather than null.
        QANotSend qANotSend = new QANotSend();

        final Cursor c5 = dbPopulares.rawQuery(qa_1_query, null);
        if (c5.moveToFirst()) {
            // If several rows share the id, each pass overwrites the result, so the last row read
            // wins.
            do {
                qANotSend = parseQa(c5);
            } while (c5.moveToNext());
        }
        c5.close();
        return qANotSend;
    }

    @Override
    public boolean insert(QANotSend qANotSend, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", qANotSend.getId());
            values.put("name", qANotSend.getName());
            values.put("question", qANotSend.getQuestion());
            values.put("anonymous", qANotSend.getAnonymous());
            values.put("screen", qANotSend.getScreen());
            values.put("send", qANotSend.getSend());

            // INSERT OR REPLACE: writing an object that clashes on a unique constraint replaces
            // the old row, so the same question can be saved again after send changes.
            db.replace("qaNotSend", null, values);
            return true;
        }
        return false;
    }


    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL("DELETE FROM qaNotSend");
            return true;

        }
        return false;
    }

    /**
     * Copies the six columns of the cursor's current row into a new QANotSend, leaving the cursor
     * where it is.
     */
    private QANotSend parseQa(Cursor c) {
        QANotSend qaNotSend = new QANotSend();
        int id = c.getInt(c.getColumnIndex("id"));
        String name = c.getString(c.getColumnIndex("name"));
        String question = c.getString(c.getColumnIndex("question"));
        int anonymous = c.getInt(c.getColumnIndex("anonymous"));
        int screen = c.getInt(c.getColumnIndex("screen"));
        int send = c.getInt(c.getColumnIndex("send"));

        qaNotSend.setId(id);
        qaNotSend.setName(name);
        qaNotSend.setQuestion(question);
        qaNotSend.setAnonymous(anonymous);
        qaNotSend.setScreen(screen);
        qaNotSend.setSend(send);
        return qaNotSend;
    }
}
