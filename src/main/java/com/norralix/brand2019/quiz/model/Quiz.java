/*
 * A Serializable model of one quiz that carries the values of one row of the "quiz" table, whose
 * column names are the constants here. It holds the questions in two forms. The first is a raw
 * JSON string, strArrayQuiz, which is what QuizDAOImplem stores and reads. The second is a
 * separate list that is only filled through its setter. getGsonQuestionArrayList builds
 * QuizQuestion objects from the JSON through the shared Gson instance. Equality depends on id
 * alone.
 */
package com.norralix.brand2019.quiz.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

public class Quiz implements Serializable {

    public static final String TABLE_NAME = "quiz";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_LIMIT_TIME = "limit_time";
    /**
     * QuizDAOImplem.updateQuiz sets this column to 1 for one quiz id.
     */
    public static final String COLUMN_MAKED = "maked";
    public static final String COLUMN_LAUNCH_TIME = "launch_time";
    public static final String COLUMN_QUIZ_ARRAY = "quiz_array";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_SHOW_ANSWERS = "show_answers";

    private int id;
    private String title;
    private int limit_time;
    private int maked;
    private String launch_time;
    /**
     * JSON text of the question array, stored in the quiz_array column and parsed on demand by
     * getGsonQuestionArrayList.
     */
    private String strArrayQuiz;
    /**
     * QuizDAOImplem neither persists nor restores this list, so it stays null unless
     * setQuizQuestionArrayList is called.
     */
    private ArrayList<QuizQuestion> quizQuestionArrayList;
    private String desc;
    private int closed;
    private int show_answers;

    /**
     * Each call parses the JSON anew and returns a new list. Gson yields null for a null string,
     * and that is replaced by an empty list, so callers can iterate and take size() without a null
     * check. Malformed JSON makes Gson throw JsonSyntaxException.
     */
    public ArrayList<QuizQuestion> getGsonQuestionArrayList() {
        ArrayList<QuizQuestion> quizQuestionArrayList = GsonSingleton.getInstance().fromJson(getStrArrayQuiz(), new TypeToken<ArrayList<QuizQuestion>>(){}.getType());

        if(quizQuestionArrayList == null) quizQuestionArrayList = new ArrayList<>();
        return quizQuestionArrayList;
    }

    public int getShow_answers() {
        return show_answers;
    }

    public void setShow_answers(int show_answers) {
        this.show_answers = show_answers;
    }

    public String getStrArrayQuiz() {
        return strArrayQuiz;
    }

    public void setStrArrayQuiz(String strArrayQuiz) {
        this.strArrayQuiz = strArrayQuiz;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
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

    public int getLimit_time() {
        return limit_time;
    }

    public void setLimit_time(int limit_time) {
        this.limit_time = limit_time;
    }

    public int getMaked() {
        return maked;
    }

    public void setMaked(int maked) {
        this.maked = maked;
    }

    public ArrayList<QuizQuestion> getQuizQuestionArrayList() {
        return quizQuestionArrayList;
    }

    public void setQuizQuestionArrayList(ArrayList<QuizQuestion> quizQuestionArrayList) {
        this.quizQuestionArrayList = quizQuestionArrayList;
    }

    public String getLaunch_time() {
        return launch_time;
    }

    public void setLaunch_time(String launch_time) {
        this.launch_time = launch_time;
    }

    /**
     * Compares only id, so two quizzes with id 7 but different titles are equal;
     * ArrayList.contains and indexOf rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof Quiz){
            Quiz quiz = (Quiz) obj;
            return id == quiz.id;
        }
        return false;
    }
}
