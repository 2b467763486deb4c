/*
 * Holds one gamification entry (id, display order, module, title, description, a task count and
 * the tasks stored as JSON text) along with the table and column names used to store such entries.
 * Callers fill it through setters, and getTaskArrayList turns the stored JSON into Task objects
 * when asked.
 */
package com.norralix.brand2019.gamification;

import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.model.Task;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.util.ArrayList;

public class Gamification  {
    // Table column names
    public static final String COLUMN_ID = "id";
    /**
     * Column names do not all match field names: the order field maps to "gamif_order" and
     * task_array maps to "task_array", so any code that maps fields to columns must use these
     * constants.
     */
    public static final String COLUMN_ORDER = "gamif_order";
    public static final String COLUMN_MODULE = "module";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_TASKS = "tasks";
    public static final String COLUMN_TASKARRAY = "task_array";

    private int id = 0;
    private int order;
    private String title = "";
    private String desc = "";
    /**
     * A stored count kept apart from task_array and not derived from it here; GamificationAdapter
     * uses it as the progress bar maximum.
     */
    private int tasks = 0;
    private String task_array = "";
    private int module = 0;


    public static final String TABLE_NAME = "gamification";

    public Gamification() {
    }

    public int getOrder() { return order; }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getModule() { return module; }

    public void setModule(int module) {
        this.module = module;
    }

    public String getTask_array() {
        return task_array;
    }

    public void setTask_array(String task_array) {
        this.task_array = task_array;
    }

    /**
     * Parses task_array with the shared Gson instance on every call, so each call returns a new
     * list. When Gson returns null, an empty list is returned so callers can iterate without a
     * null check. Text that is not a valid JSON Task array makes Gson throw, and this method does
     * not catch that.
     */
    public ArrayList<Task> getTaskArrayList() {
        ArrayList<Task> taskArrayList = GsonSingleton.getInstance().fromJson(getTask_array(), new TypeToken< ArrayList < Task >>() {}.getType());
        return taskArrayList != null ?  taskArrayList : new ArrayList<Task>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTasks() {
        return tasks;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

}
