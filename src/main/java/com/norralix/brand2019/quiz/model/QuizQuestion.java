/*
 * Serializable holder of one quiz question and its answer list, so a whole question tree can be
 * passed inside an intent or bundle.
 */
package com.norralix.brand2019.quiz.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A quiz question with its answers.
 */
public class QuizQuestion implements Serializable {

    private int id;
    private int type;
    private String question = "";
    /**
     * Starts as an empty list, so a new question can be iterated without a null check; the setter
     * stores the given list object itself.
     */
    private ArrayList<QuizAnswer> quizAnswerArrayList = new ArrayList<>();

    public QuizQuestion() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<QuizAnswer> getQuizAnswerArrayList() {
        return quizAnswerArrayList;
    }

    public void setQuizAnswerArrayList(ArrayList<QuizAnswer> quizAnswerArrayList) {
        this.quizAnswerArrayList = quizAnswerArrayList;
    }
}
