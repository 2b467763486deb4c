package com.norralix.brand2019.quiz.model;

/**
 * The user's pick for one question as sent to the server: the question id and the answer id.
 */
public class QuizToSendList {

    private int question;
    private int answers;

    public QuizToSendList() {
    }

    public int getQuestion() {
        return question;
    }

    public void setQuestion(int question) {
        this.question = question;
    }

    public int getAnswers() {
        return answers;
    }

    public void setAnswers(int answers) {
        this.answers = answers;
    }
}
