package com.norralix.brand2019.quiz.model;

/**
 * The user's pick for one question: the question id, the answer's letter and whether it is
 * correct.
 */
public class QuizToSend {

    private int id;
    private String answers = "";
    private int correct;

    public QuizToSend() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }
}
