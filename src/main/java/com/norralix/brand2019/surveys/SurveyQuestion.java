package com.norralix.brand2019.surveys;

import java.util.ArrayList;
import java.util.Map;

/**
 * One row of a native survey form, as read from the survey's JSON (Gson). type: 0 text, 1 rating,
 * 2 single choice, 10 title, 20 submit button. For choices, optionMap holds one map per option
 * with "id" (numeric text) and "text". value holds the answer as text.
 */
public class SurveyQuestion {

    private int type;
    private int required;
    private String question = "";
    private String value = "";
    private int stars;
    private ArrayList<Map<String, String>> optionMap;

    public int getType() { return type; }

    public int getRequired() { return required; }

    public String getQuestion() { return question; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public int getStars() { return stars; }

    public ArrayList<Map<String, String>> getOptionMap() { return optionMap; }
}
