/*
 * Holds one dynamic form field as a plain value object, along with the table and column names
 * JoinDAOImplem uses to store it. JoinDAOImplem.parseJoin fills an instance from a table row
 * through the setters, and insert reads it back through the getters, turning joinOptions into JSON
 * text on the way. The adapters read title, ref, type and joinOptions to draw the field's choices.
 * They also change the selected flag of the JoinOption objects held in joinOptions in place.
 */
package com.norralix.brand2019.DynamicJoin;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class Join implements Serializable {
    public static final String TABLE_NAME = "dynamicJoin";

    // Labels Table Columns names
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_REF = "ref";
    public static final String COLUMN_PLACEHOLDER = "placeholder";
    public static final String COLUMN_REQUIRED= "is_required";
    public static final String COLUMN_IS_FILTER = "is_filter";
    public static final String COLUMN_IS_MAIN = "is_main";
    public static final String COLUMN_JOIN_OPTIONS = "join_options";
    public static final String COLUMN_VALUE = "value";
    /**
     * Although spelled COLUMN_AT_JON, it names the at_join column, and JoinDAOImplem uses this
     * same constant in both insert and parseJoin.
     */
    public static final String COLUMN_AT_JON = "at_join";
    public static final String COLUMN_AT_EDIT_PROFILE = "at_edit_profile";
    public static final String COLUMN_AT_PROFILE = "at_profile";


    private int id = 0;
    private String title = "";
    private int type = 0;
    private String ref = "";
    private String placeholder = "";
    private int required = 0;
    private int is_filter = 0;
    private int is_main = 0;
    /**
     * Starts as an empty list rather than null. JoinDAOImplem keeps these options in one text
     * column as JSON. The adapters flip each option's selected flag on these same objects, so a
     * caller holding this list sees those changes.
     */
    private ArrayList<JoinOption> joinOptions = new ArrayList<>();
    private String value = "";
    private int at_join = 0;
    private int at_edit_profile = 0;
    /**
     * bitmap and the two pdf fields below are not among the columns JoinDAOImplem.insert writes. A
     * Join read back through parseJoin therefore has null here and empty strings for the pdf
     * fields.
     */
    private Bitmap bitmap = null;
    private int at_profile = 0;
    private String pdf_file_base_64 = "";
    private String pdf_file_name = "";

    public String getPdf_file_base_64() {
        return pdf_file_base_64;
    }

    public void setPdf_file_base_64(String pdf_file_base_64) {
        this.pdf_file_base_64 = pdf_file_base_64;
    }

    public String getPdf_file_name() {
        return pdf_file_name;
    }

    public void setPdf_file_name(String pdf_file_name) {
        this.pdf_file_name = pdf_file_name;
    }

    /**
     * Prints only id and at_profile, e.g. Join{id=7, at_profile=1}, so two fields with different
     * titles can print the same.
     */
    @Override
    public String toString() {
        return "Join{" +
                "id=" + id +
                ", at_profile=" + at_profile +
                '}';
    }

    public int getAt_profile() {
        return at_profile;
    }

    public void setAt_profile(int at_profile) {
        this.at_profile = at_profile;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getIs_filter() {
        return is_filter;
    }

    public void setIs_filter(int is_filter) {
        this.is_filter = is_filter;
    }

    public int getIs_main() {
        return is_main;
    }

    public void setIs_main(int is_main) {
        this.is_main = is_main;
    }

    public ArrayList<JoinOption> getJoinOptions() {
        return joinOptions;
    }

    /**
     * Stores the given list itself, so later changes made through that list show through
     * getJoinOptions and the adapters.
     */
    public void setJoinOptions(ArrayList<JoinOption> joinOptions) {
        this.joinOptions = joinOptions;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getAt_join() {
        return at_join;
    }

    public void setAt_join(int at_join) {
        this.at_join = at_join;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Two Joins are equal when their ids match, whatever their other fields. A field with id 5
     * equals any other with id 5, and null or an object of another class is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof Join)) {
            return false;
        }

        Join aux = (Join)obj;
        return this.id == aux.id;
    }

    public int getAt_edit_profile() {
        return at_edit_profile;
    }

    public void setAt_edit_profile(int at_edit_profile) {
        this.at_edit_profile = at_edit_profile;
    }
}
