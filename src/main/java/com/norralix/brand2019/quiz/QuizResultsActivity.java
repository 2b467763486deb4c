/*
 * Shows a finished quiz one question per page in a swipeable ViewPager, with a dot indicator and a
 * "Pregunta N de M" counter. onCreate reads the quiz and a type flag from the launching intent.
 * Type 1 takes the questions by parsing the quiz's stored JSON string, and any other value takes
 * the quiz's in-memory question list. Each question becomes a QuizQuestionResultFragment, which
 * the nested QuizPagerAdapter serves to the pager. A page listener rewrites the counter from the
 * same source the fragments came from, and the action bar and indicator strip take their color
 * from PreferencesNorralix.
 */
package com.norralix.brand2019.quiz;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.quiz.model.Quiz;
import com.norralix.brand2019.quiz.model.QuizQuestion;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class QuizResultsActivity extends AppCompatActivity {
    
    private Quiz quiz;
    /**
     * Read from the intent's "type" extra, defaulting to 0 when absent; fragment building and both
     * counter updates branch on it, so they must keep picking the same question source.
     */
    private int type;
    
    private FragmentPagerAdapter fragmentPagerAdapter;
    // Views
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    private TextView total_questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_results);
        // Set action bar color
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        // Set back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        quiz = new Quiz();
        // The quiz travels in the intent serialized under the key "quiz", which Quiz supports by
        // implementing Serializable.
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        type = getIntent().getIntExtra("type", 0);

        // Find Views
        viewPager = findViewById(R.id.viewPagerQuizResults);
        total_questions = findViewById(R.id.detail_quiz_total_questions);
        circleIndicator = findViewById(R.id.indicatorQuizResults);

        if (quiz != null)
            setTitle(quiz.getTitle());

        ConstraintLayout linearLayout = findViewById(R.id.layoutIndicator);
        linearLayout.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        List<Fragment> fragments = new ArrayList<>();
        
        // The third argument to newInstance passes the same flag on, 1 or 0, so each fragment is
        // told which source its question came from.
        if(type == 1) {
            for (QuizQuestion quizQuestion : quiz.getGsonQuestionArrayList())
                fragments.add(QuizQuestionResultFragment.newInstance(quiz, quizQuestion, 1));
        }else {
            for (QuizQuestion quizQuestion : quiz.getQuizQuestionArrayList())
                fragments.add(QuizQuestionResultFragment.newInstance(quiz, quizQuestion, 0));
        }

        fragmentPagerAdapter = new QuizResultsActivity.QuizPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        circleIndicator.setViewPager(viewPager);
        // Registering the indicator's observer lets the dots redraw when the adapter reports a
        // change to its data set.
        fragmentPagerAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if(type == 1){
                    // position is zero-based, so with 5 questions the third page (position 2)
                    // shows "Pregunta 3 de 5". getGsonQuestionArrayList parses the JSON again on
                    // every call, so each page change repeats that parse.
                    total_questions.setText("Pregunta " + (position+1) + " de " + quiz.getGsonQuestionArrayList().size());
                }else {
                    total_questions.setText("Pregunta " + (position+1) + " de " + quiz.getQuizQuestionArrayList().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {  
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {                   
            }

        });

        // The listener only reacts to page changes, so the counter text for the first page is set
        // once here.
        if(type == 1) {
            total_questions.setText("Pregunta 1 de " + quiz.getGsonQuestionArrayList().size());
        }else {
            total_questions.setText("Pregunta 1 de " + quiz.getQuizQuestionArrayList().size());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; finishing closes this screen, and the
        // call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a fixed, prebuilt list of fragments; page positions run from 0 to size minus 1 because
     * getCount returns the list size.
     */
    public static class QuizPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public QuizPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // Clears the list returned by the fragment manager when it is not null, before the
            // adapter takes its own list.
            if(fm.getFragments() != null)
                fm.getFragments().clear();
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
