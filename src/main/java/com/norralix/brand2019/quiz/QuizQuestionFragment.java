/*
 * Shows one question of a quiz with its answers and records the user's choice in static lists on
 * DetailQuizActivity. newInstance packs the quiz, the question and a type flag into the arguments,
 * and onCreate unpacks them. onCreateView sets the title, puts the longest question text of the
 * whole quiz into a second text view, and lists the answers with QuizAnswersAdapter. A tap marks
 * that answer as selected and clears the rest. It then updates or adds this question's entry in
 * quizToSendArrayList (answer letter and correctness) and in quizToSendListArrayList (answer id).
 */
package com.norralix.brand2019.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.quiz.model.Quiz;
import com.norralix.brand2019.quiz.model.QuizAnswer;
import com.norralix.brand2019.quiz.model.QuizQuestion;
import com.norralix.brand2019.quiz.model.QuizToSend;
import com.norralix.brand2019.quiz.model.QuizToSendList;

import java.util.ArrayList;

public class QuizQuestionFragment extends Fragment {

    private QuizAnswersAdapter quizAnswersAdapter;
    private ArrayList<QuizAnswer> quizAnswerArrayList;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private Quiz quiz;
    private QuizQuestion quizQuestion;
    /**
     * 1 takes the second title from getGsonQuestionArrayList; any other value takes it from
     * getQuizQuestionArrayList.
     */
    private int type = 0;


    private TextView textView, textView2;

    private int answer_selected = 0;

    public static QuizQuestionFragment newInstance(Quiz quiz, QuizQuestion quizQuestion, int type) {

        QuizQuestionFragment fragment = new QuizQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("quiz", quiz);
        args.putSerializable("question", quizQuestion);
        args.putSerializable("type", type);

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
        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);

        textView = view.findViewById(R.id.quiz_question_title);

        ConstraintLayout constraintLayoutSelected = view.findViewById(R.id.backFragQuiz);
        constraintLayoutSelected.setBackgroundColor(PreferencesNorralix.getColor(getContext()));


        textView2 = view.findViewById(R.id.quiz_question_title_2);
        // A question replaces the current text only when it is strictly longer, so the longest
        // question ends up shown. With lengths 12, 30, 30, the first 30-character question wins.
        if(type == 1){
            for (QuizQuestion question : quiz.getGsonQuestionArrayList()) {

                if (question.getQuestion().length() > textView2.getText().toString().length()) {
                    textView2.setText(question.getQuestion());
                }
            }
        }else{
            for (QuizQuestion question : quiz.getQuizQuestionArrayList()) {

                if (question.getQuestion().length() > textView2.getText().toString().length()) {
                    textView2.setText(question.getQuestion());
                }
            }
        }


        textView.setText(quizQuestion.getQuestion());

        recyclerView = view.findViewById(R.id.recycler_view_answers_quiz);
        quizAnswerArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // A new list, but the QuizAnswer objects are shared, so setSelected below also changes the
        // answers held by quizQuestion.
        quizAnswerArrayList.addAll(quizQuestion.getQuizAnswerArrayList());
        quizAnswersAdapter = new QuizAnswersAdapter(getActivity(), quizAnswerArrayList, new QuizAnswersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuizAnswer item) {

                // position counts rows so the tapped answer's index picks its letter: the third
                // answer gets DetailQuizActivity.alphabet[2]. charr is set only when an id
                // matches.
                int position = 0;
                String charr = "";

                int found_send = 0;
                int found = 0;

                // The answer whose id matches the tapped one is selected and every other is
                // cleared, so tapping a different answer moves the selection.
                for (QuizAnswer quizAnswer : quizAnswerArrayList) {
                    if(quizAnswer.getId() == item.getId()){
                        quizAnswer.setSelected(1);
                        charr = String.valueOf(DetailQuizActivity.alphabet[position]);

                    }else{
                        quizAnswer.setSelected(0);
                    }
                    position++;
                }

                // Redraws all rows, since the previously selected row changed too.
                quizAnswersAdapter.notifyDataSetChanged();

                // Upsert keyed by question id: a matching entry is overwritten, so repeated taps
                // leave the latest choice. found_send records whether any entry matched.
                for (QuizToSend quizToSend: DetailQuizActivity.quizToSendArrayList) {
                    if(quizToSend.getId() == quizQuestion.getId()){
                        quizToSend.setAnswers(charr);
                        quizToSend.setCorrect(item.getCorrect());
                        found_send = 1;
                    }


                }

                if(found_send == 0){
                    QuizToSend quizToSend = new QuizToSend();
                    quizToSend.setId(quizQuestion.getId());
                    quizToSend.setAnswers(charr);
                    quizToSend.setCorrect(item.getCorrect());
                    DetailQuizActivity.quizToSendArrayList.add(quizToSend);
                }


                // The same upsert on the second list, which stores the answer id instead of the
                // letter and correctness.
                for (QuizToSendList quizToSendList : DetailQuizActivity.quizToSendListArrayList) {


                    if(quizToSendList.getQuestion() == quizQuestion.getId()){
                        quizToSendList.setAnswers(item.getId());
                        found = 1;
                    }
                }

                if(found == 0){
                    QuizToSendList quizToSendList = new QuizToSendList();
                    quizToSendList.setQuestion(quizQuestion.getId());
                    quizToSendList.setAnswers(item.getId());
                    DetailQuizActivity.quizToSendListArrayList.add(quizToSendList);
                }


            }
        });
        quizAnswersAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(quizAnswersAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off so the answer list moves with its scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }
}
