/*
 * Keeps tasks in the task table, each tied to a gamification id and carrying points, a done flag,
 * a source and points_user. select and getTaskByGamification build Task objects from cursor rows,
 * the first inline and the second through parseTask, while getAllDoneTasks only counts matching
 * rows. insert uses replace, so a task that conflicts on a unique key overwrites the earlier row,
 * and delete empties the table.
 */
package com.norralix.brand2019.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.brand2019.model.Task;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

public class TaskDAOImplem implements GenericDAO<Task>{
    @Override
    public ArrayList<Task> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        ArrayList<Task> taskArrayList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM task", null);
        if (cursor.moveToFirst()){
            do {
                Task task = new Task();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int gamification = cursor.getInt(cursor.getColumnIndex("gamification"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int points = cursor.getInt(cursor.getColumnIndex("points"));
                int done = cursor.getInt(cursor.getColumnIndex("done"));
                int source = cursor.getInt(cursor.getColumnIndex("source"));
                int points_user = cursor.getInt(cursor.getColumnIndex("points_user"));

                task.setId(id);
                task.setGamification(gamification);
                task.setTitle(title);
                task.setPoints(points);
                task.setDone(done);
                task.setSource(source);
                task.setPoints_user(points_user);

                taskArrayList.add(task);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return taskArrayList;
    }

    @Override
    public boolean insert(Task task, EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("id",task.getId());
            values.put("gamification",task.getGamification());
            values.put("title",task.getTitle());
            values.put("points",task.getPoints());
            // done is stored as the int the Task holds, and getAllDoneTasks counts only rows where
            // it is exactly 1.
            values.put("done",task.getDone());
            values.put("source",task.getSource());
            values.put("points_user",task.getPoints_user());

            // replace removes any row that clashes on a unique key before inserting. If the table
            // is keyed on id, storing a task again updates its done and points_user values instead
            // of adding a second row.
            db.replace("task",null,values);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null){
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL("DELETE FROM task");
            return true;
        }
        return false;
    }
    /**
     * Counts one gamification's done tasks from the cursor's row count, without parsing any rows.
     * With four tasks for gamification 5, two with done 1, one with 0 and one with 2, the result
     * is 2; an id with no tasks gives 0.
     */
    public int getAllDoneTasks(int idGamification, EventDatabase database) {
        String query = "SELECT * FROM task WHERE gamification = " + idGamification + " AND done = 1";
        Cursor cursor = database.getReadableDatabase().rawQuery(query, null);
        int donetasks = cursor.getCount();
        cursor.close();
        return donetasks;
    }
    public ArrayList<Task> getTaskByGamification(int idGamification, EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The int id is placed directly in the SQL, and the rows are returned unordered.
        String query = "SELECT * FROM task WHERE gamification = " + idGamification;
        ArrayList<Task> taskArrayList = new ArrayList<>();
        Cursor cursorTask = db.rawQuery(query, null);
        if (cursorTask.moveToFirst()) {
            do {
                Task task = parseTask(cursorTask);
                taskArrayList.add(task);
            } while (cursorTask.moveToNext());
        }
        cursorTask.close();
        return taskArrayList;
    }
    /**
     * Builds a Task from the row at the cursor's current position. The caller must have moved the
     * cursor onto a row, and each named column must exist.
     */
    private Task parseTask(Cursor cursorTask) {
        Task task = new Task();

        int id = cursorTask.getInt(cursorTask.getColumnIndex("id"));
        int gamification = cursorTask.getInt(cursorTask.getColumnIndex("gamification"));
        String title = cursorTask.getString(cursorTask.getColumnIndex("title"));
        int points = cursorTask.getInt(cursorTask.getColumnIndex("points"));
        int done = cursorTask.getInt(cursorTask.getColumnIndex("done"));
        int source = cursorTask.getInt(cursorTask.getColumnIndex("source"));
        int points_user = cursorTask.getInt(cursorTask.getColumnIndex("points_user"));

        task.setId(id);
        task.setGamification(gamification);
        task.setTitle(title);
        task.setPoints(points);
        task.setDone(done);
        task.setSource(source);
        task.setPoints_user(points_user);

        return task;
    }
}
