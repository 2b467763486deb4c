/*
 * SQLite access for Quiz rows through EventDatabase: read all rows, insert or replace a row,
 * delete every row, mark one quiz as done and fetch one by id. Both read paths map each row
 * through parseQuiz, which looks columns up by the names defined in Quiz. Those constants must
 * therefore match the table's schema. Each cursor is closed after it has been read to the end.
 */
package com.norralix.brand2019.quiz.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.dao.GenericDAO;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class QuizDAOImplem implements GenericDAO<Quiz> {

    @Override
    public ArrayList<Quiz> select(EventDatabase eventDatabase) {

        final SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();
        final ArrayList<Quiz> quizArrayList = new ArrayList<>();
        // SELECT * with name-based column lookup in parseQuiz means the column order in the table
        // does not matter.
        final Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + Quiz.TABLE_NAME, null);

        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {

                quizArrayList.add(parseQuiz(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return quizArrayList;
    }

    @Override
    public boolean insert(Quiz object, EventDatabase eventDatabase) {

        // Returns false only when getWritableDatabase gives null. Otherwise it returns true, and
        // the row id returned by replace is not examined.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(Quiz.COLUMN_ID, object.getId());
            contentValues.put(Quiz.COLUMN_TITLE, object.getTitle());
            contentValues.put(Quiz.COLUMN_LIMIT_TIME, object.getLimit_time());
            contentValues.put(Quiz.COLUMN_MAKED, object.getMaked());
            contentValues.put(Quiz.COLUMN_LAUNCH_TIME, object.getLaunch_time());
            contentValues.put(Quiz.COLUMN_QUIZ_ARRAY, object.getStrArrayQuiz());
            contentValues.put(Quiz.COLUMN_DESC, object.getDesc());
            contentValues.put(Quiz.COLUMN_CLOSED, object.getClosed());
            contentValues.put(Quiz.COLUMN_SHOW_ANSWERS, object.getShow_answers());
            // replace performs INSERT OR REPLACE, so a row that collides on a primary key or
            // unique column is overwritten rather than duplicated.
            sqLiteDatabase.replace(Quiz.TABLE_NAME, null, contentValues);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            // Removes every row but keeps the table itself.
            sqLiteDatabase.execSQL("DELETE FROM " + Quiz.TABLE_NAME);
            return true;
        }
        return false;
    }

    public boolean updateQuiz(EventDatabase eventDatabase, int id) {

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            // SQLite table names are case-insensitive, so "Quiz" here names the same table as
            // TABLE_NAME. When no row has this id, nothing changes and true is still returned.
            String query = "update Quiz set maked = 1" + " WHERE id = " + id;
            sqLiteDatabase.execSQL(query);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Never returns null: when no row matches, the blank Quiz created below comes back with id 0
     * and a null title. When several rows match, the last one read wins.
     */
    public Quiz selectQuiz(EventDatabase eventDatabase, int id) {

        final SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();

        String selectQueryQuiz = "SELECT * FROM " + Quiz.TABLE_NAME + " WHERE " + Quiz.COLUMN_ID + " = " + id;

        Quiz quiz = new Quiz();

        final Cursor cursor = sqLiteDatabase.rawQuery(selectQueryQuiz, null);

        if (cursor.moveToFirst()) {
            do {
                quiz = parseQuiz(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return quiz;
    }

    /**
     * Reads only the cursor's current row, so the caller must have already positioned the cursor
     * on a valid row.
     */
    private Quiz parseQuiz(Cursor cursor) {

        Quiz quiz = new Quiz();

        int columnIndex_id = cursor.getColumnIndex(Quiz.COLUMN_ID);
        int id = cursor.getInt(columnIndex_id);
        int columnIndex_title = cursor.getColumnIndex(Quiz.COLUMN_TITLE);
        String title = cursor.getString(columnIndex_title);
        int columnIndex_limit_time = cursor.getColumnIndex(Quiz.COLUMN_LIMIT_TIME);
        int limit_time = cursor.getInt(columnIndex_limit_time);
        int columnIndex_maked = cursor.getColumnIndex(Quiz.COLUMN_MAKED);
        int maked = cursor.getInt(columnIndex_maked);
        int columnIndex_launch_time = cursor.getColumnIndex(Quiz.COLUMN_LAUNCH_TIME);
        String launch_time = cursor.getString(columnIndex_launch_time);
        int columnIndex_quiz_array = cursor.getColumnIndex(Quiz.COLUMN_QUIZ_ARRAY);
        String strArrayquiz = cursor.getString(columnIndex_quiz_array);
        int columnIndex_desc = cursor.getColumnIndex(Quiz.COLUMN_DESC);
        String desc = cursor.getString(columnIndex_desc);
        int columnIndex_closed = cursor.getColumnIndex(Quiz.COLUMN_CLOSED);
        int closed = cursor.getInt(columnIndex_closed);
        int columnIndex_show_answers = cursor.getColumnIndex(Quiz.COLUMN_SHOW_ANSWERS);
        int show_answers = cursor.getInt(columnIndex_show_answers);

        quiz.setId(id);
        quiz.setTitle(title);
        quiz.setLimit_time(limit_time);
        quiz.setMaked(maked);
        quiz.setLaunch_time(launch_time);
        quiz.setStrArrayQuiz(strArrayquiz);
        quiz.setDesc(desc);
        quiz.setClosed(closed);
        quiz.setShow_answers(show_answers);
        return quiz;
    }
}
