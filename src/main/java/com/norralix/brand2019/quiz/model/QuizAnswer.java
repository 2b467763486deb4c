package com.norralix.brand2019.quiz.model;

import java.io.Serializable;

/**
 * An answer of a quiz question. correct and my (the user's pick) come from the server; selected
 * is the pick made on screen before sending.
 */
public class QuizAnswer implements Serializable {

    private int id;
    private String answer = "";
    private int correct;
    private int my;
    private int selected;

    public QuizAnswer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
