/*
 * Runs one quiz attempt. It builds one page per question and steps through them with a Next button
 * that turns into Send on the last page, then posts the collected picks with the count of correct
 * ones and the elapsed seconds. The picks live in two static lists that onCreate clears and the
 * question pages fill. sendQuiz reads them, and on a zero error quizMade copies them into the
 * answers, saves the quiz and finishes with the result. A sending flag keeps the button and the
 * countdown from posting twice.
 */
package com.norralix.brand2019.quiz;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.quiz.model.Quiz;
import com.norralix.brand2019.quiz.model.QuizAnswer;
import com.norralix.brand2019.quiz.model.QuizQuestion;
import com.norralix.brand2019.quiz.model.QuizToSend;
import com.norralix.brand2019.quiz.model.QuizToSendList;
import com.norralix.brand2019.singleton.GsonSingleton;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a quiz (extra "quiz"): one QuizQuestionFragment page per question, whose picks collect in
 * the static lists below. A limit_time above 0 is a countdown in seconds that sends the quiz when
 * it runs out. When the server accepts the answers the quiz is marked as made, and the result
 * carries "quiz" and "results" (1 when its answers may be shown).
 */
public class DetailQuizActivity extends AppCompatActivity {

    /**
     * Shared with other classes; index 0 is A and index 25 is Z.
     */
    public static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    /**
     * Static, so the question pages and this activity share them without holding references to
     * each other; sendQuiz counts the entries whose correct is 1.
     */
    public static ArrayList<QuizToSend> quizToSendArrayList = new ArrayList<>();
    /**
     * sendQuiz compares its size with the question count and serializes it with Gson as the
     * answers parameter.
     */
    public static ArrayList<QuizToSendList> quizToSendListArrayList = new ArrayList<>();

    private Quiz quiz;
    private ViewPager viewPager;
    private TextView counterText, timeText;
    private Button nextButton;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    /**
     * Taken from elapsedRealtime, so the reported time is not affected by changes to the wall
     * clock.
     */
    private long startTime;
    /**
     * True from a post until its reply or error arrives; sendQuiz returns at once while it is set.
     */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_quiz);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        // The quiz extra is required; without it getTitle throws.
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        setTitle(quiz.getTitle());

        // Cleared on each creation so picks from an earlier quiz, still held in the static lists,
        // are not sent with this one.
        quizToSendArrayList.clear();
        quizToSendListArrayList.clear();
        final ArrayList<Fragment> fragments = new ArrayList<>();
        for (QuizQuestion question : quiz.getQuizQuestionArrayList()) {
            // selected is the on-screen pick, so resetting it starts every page blank.
            for (QuizAnswer answer : question.getQuizAnswerArrayList()) answer.setSelected(0);
            fragments.add(QuizQuestionFragment.newInstance(quiz, question, 0));
        }

        findViewById(R.id.detail_quiz_header).setBackgroundColor(PreferencesNorralix.getColor(this));
        counterText = findViewById(R.id.detail_quiz_counter);
        timeText = findViewById(R.id.detail_quiz_time);
        progressBar = findViewById(R.id.detail_quiz_progress);
        nextButton = findViewById(R.id.detail_quiz_next);
        nextButton.getBackground().setColorFilter(PreferencesNorralix.getColor(this), PorterDuff.Mode.SRC_ATOP);

        viewPager = findViewById(R.id.viewPagerDetailQuiz);
        // Only the visible page is resumed; the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        CircleIndicator circleIndicator = findViewById(R.id.indicatorDetailQuiz);
        circleIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // onPageSelected does not fire for the first page, so the counter and button text are set
        // here.
        showPage(0);

        nextButton.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            // On page 2 of 5, Next moves to page 3; on page 5 (index 4) it sends.
            if (current < fragments.size() - 1) {
                viewPager.setCurrentItem(current + 1);
            } else {
                sendQuiz(false);
            }
        });

        startTime = SystemClock.elapsedRealtime();
        if (quiz.getLimit_time() > 0) {
            // Multiplying by 1000L keeps the millisecond total in long arithmetic; ticks come
            // every second.
            countDownTimer = new CountDownTimer(quiz.getLimit_time() * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    // 125 seconds left shows as 02:05.
                    timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
                }

                @Override
                public void onFinish() {
                    // The last tick may not reach zero, so 00:00 is written before the forced
                    // send.
                    timeText.setText("00:00");
                    sendQuiz(true);
                }
            }.start();
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish cannot send after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPage(int position) {
        int total = quiz.getQuizQuestionArrayList().size();
        counterText.setText(getString(R.string.quiz_question_counter, position + 1, total));
        // With 3 questions, pages 1 and 2 show Next and page 3 shows Send.
        nextButton.setText(position < total - 1 ? R.string.quiz_next : R.string.quiz_send);
    }

    /** Sends the picks; unless the time ran out, every question needs one. */
    private void sendQuiz(boolean timeUp) {
        if (sending) return;
        // With 4 questions and 3 picks, a tap on Send only shows the toast; a timeout sends
        // whatever was picked, even nothing.
        if (!timeUp && quizToSendListArrayList.size() < quiz.getQuizQuestionArrayList().size()) {
            Toast.makeText(this, R.string.quiz_missing_answers, Toast.LENGTH_SHORT).show();
            return;
        }
        sending = true;
        progressBar.setVisibility(View.VISIBLE);

        int correct = 0;
        for (QuizToSend quizToSend : quizToSendArrayList) {
            if (quizToSend.getCorrect() == 1) correct++;
        }
        final int correctAnswers = correct;
        // Whole seconds since onCreate, rounded down: 95400 ms gives 95.
        final long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // Computed before the request so getParams sends the values as they were at send time.
        final String answers = GsonSingleton.getInstance().toJson(quizToSendListArrayList);

        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", response -> {
            // Clearing the flag on every outcome lets the user retry after a server error or a bad
            // reply.
            sending = false;
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                int error = json.getInt("error");
                String errorName = json.getString("error_name");
                if (error == 0) {
                    quizMade();
                } else {
                    // The server's error_name is shown as it is.
                    Toast.makeText(this, errorName, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            sending = false;
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_send_answers");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("quiz", String.valueOf(quiz.getId()));
                params.put("answers", answers);
                params.put("correct", String.valueOf(correctAnswers));
                params.put("time", String.valueOf(seconds));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /** Records the picks as the user's answers, marks the quiz made and returns it. */
    private void quizMade() {
        // Stops the countdown so its onFinish cannot post the quiz a second time.
        if (countDownTimer != null) countDownTimer.cancel();
        for (QuizQuestion question : quiz.getQuizQuestionArrayList()) {
            for (QuizAnswer answer : question.getQuizAnswerArrayList()) {
                // Each answer ends with selected 0, and with my 1 only if some pick matches both
                // its question id and its answer id; all other answers get my 0.
                answer.setSelected(0);
                answer.setMy(0);
                for (QuizToSendList pick : quizToSendListArrayList) {
                    if (pick.getQuestion() == question.getId() && pick.getAnswers() == answer.getId()) answer.setMy(1);
                }
            }
        }
        quiz.setMaked(1);
        // The quiz, with my and maked filled in, is written through the quiz DAO.
        new DAOFactory().createQuizDAOImplem().insert(quiz, EventDatabase.getInstance(this));
        // The static list of MapGameQuizFragment, when present, is updated in place so the entry
        // with the same id shows as made and carries these questions.
        if (MapGameQuizFragment.quizArrayList != null) {
            for (Quiz listed : MapGameQuizFragment.quizArrayList) {
                if (listed.getId() == quiz.getId()) {
                    listed.setMaked(1);
                    listed.setQuizQuestionArrayList(quiz.getQuizQuestionArrayList());
                }
            }
        }

        Intent result = new Intent();
        // show_answers 1 gives results 1; any other value gives 0.
        result.putExtra("results", quiz.getShow_answers() == 1 ? 1 : 0);
        result.putExtra("quiz", quiz);
        setResult(RESULT_OK, result);
        finish();
    }
}
