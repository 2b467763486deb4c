/*
 * Shows one question of a quiz in results mode. The title holds the question, a second text view
 * holds the longest question text of the whole quiz, and QuizResultsAdapter lists the answers and
 * also receives the quiz. It takes the same quiz, question and type arguments as the question
 * fragment; type is stored with putInt and read back in onCreate.
 */
package com.norralix.brand2019.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.quiz.model.Quiz;
import com.norralix.brand2019.quiz.model.QuizAnswer;
import com.norralix.brand2019.quiz.model.QuizQuestion;

import java.util.ArrayList;

public class QuizQuestionResultFragment extends Fragment {

    private QuizResultsAdapter quizResultsAdapter;
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private Quiz quiz;
    private QuizQuestion quizQuestion;


    private TextView textView, textView2;


    private int type;

    public static QuizQuestionResultFragment newInstance(Quiz quiz, QuizQuestion quizQuestion, int type) {

        QuizQuestionResultFragment fragment = new QuizQuestionResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("quiz", quiz);
        args.putSerializable("question", quizQuestion);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quiz = (Quiz) getArguments().getSerializable("quiz");

        quizQuestion = (QuizQuestion) getArguments().getSerializable("question");
        type = getArguments().getInt("type");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_question_result, container, false);

        textView = view.findViewById(R.id.quiz_question_title);
        textView2 = view.findViewById(R.id.quiz_question_title_2);

        RelativeLayout relativeLayout = view.findViewById(R.id.layoutResultBack);
        relativeLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // type 1 scans getGsonQuestionArrayList and any other value scans
        // getQuizQuestionArrayList. A question replaces the text only when strictly longer, so
        // among equal lengths the first stays.
        if(type == 1){
            for (QuizQuestion question : quiz.getGsonQuestionArrayList()) {

                if (question.getQuestion().length() > textView2.getText().toString().length()) {
                    textView2.setText(question.getQuestion());
                }
            }

            // Both branches set the same title from this fragment's own question.
            textView.setText(quizQuestion.getQuestion());

        }else{
            for (QuizQuestion question : quiz.getQuizQuestionArrayList()) {

                if (question.getQuestion().length() > textView2.getText().toString().length()) {
                    textView2.setText(question.getQuestion());
                }
            }

            textView.setText(quizQuestion.getQuestion());

        }


        recyclerView = view.findViewById(R.id.recycler_view_answers_quiz);

        quizAnswerArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // A new list holding the question's answer objects; adding to it leaves quizQuestion's own
        // list unchanged.
        quizAnswerArrayList.addAll(quizQuestion.getQuizAnswerArrayList());
        // The listener is empty, so tapping an answer here changes nothing and nothing is
        // recorded.
        quizResultsAdapter = new QuizResultsAdapter(getActivity(), quiz, quizAnswerArrayList, new QuizResultsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuizAnswer item) {

            }
        });
        quizResultsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(quizResultsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off so the answers move with their scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }
}
