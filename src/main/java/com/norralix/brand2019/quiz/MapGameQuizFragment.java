/*
 * Shows the current event's quizzes in a list and routes taps to the right screen. getQuizzes
 * posts a form request through Volley, and parseQuiz parses the reply off the main thread into
 * Quiz, QuizQuestion and QuizAnswer objects. Each parsed quiz is written to the local database,
 * then the result is swapped into the static quizArrayList that QuizAdapter displays. When the
 * request fails, the list is filled from the database instead, with a blocking dialog if nothing
 * is cached. Tapping a quiz opens an already-done dialog, a closed dialog, or DetailQuizActivity
 * with request code 1, whose result can lead on to QuizResultsActivity.
 */
package com.norralix.brand2019.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.brand2019.CustomView.SimpleDividerItemDecoration;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.interfaces.MenuHomeClicked;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.quiz.model.Quiz;
import com.norralix.brand2019.quiz.model.QuizAnswer;
import com.norralix.brand2019.quiz.model.QuizDAOImplem;
import com.norralix.brand2019.quiz.model.QuizQuestion;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement MenuHomeClicked, because onCreateView casts getActivity() to
 * it.
 */
public class MapGameQuizFragment extends Fragment {
    private MenuHomeClicked menuClick;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Static, and reassigned on each onCreateView before QuizAdapter is built on it. After that it
     * is only cleared and refilled in place, so the adapter keeps pointing at the same instance.
     */
    public static ArrayList<Quiz> quizArrayList;
    private LinearLayoutManager linearLayoutManager;
    private QuizAdapter quizAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noQuizLayout;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;
    private QuizDAOImplem quizDAOImplem;
    private EventDatabase eventDatabase;


    /**
     * Only startHandler posts to this handler. onPause clears it so no delayed refresh runs while
     * the fragment is paused.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Application context taken in onAttach. The background parse reads the server date through
     * it, so it does not depend on the fragment still being attached.
     */
    private Context appContext;
    /**
     * Target list of the running parse: parseQuiz replaces it before each parse, and
     * parseJSONgetQuizzes appends to it.
     */
    private ArrayList<Quiz> parsedQuizList = new ArrayList<>();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
        // Lets this fragment take part in the options menu callbacks, so onPrepareOptionsMenu can
        // clear the menu and leave this screen without menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the repeating refresh posted by startHandler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows from the current quizArrayList when the fragment returns to the
        // foreground.
        if (quizAdapter != null) quizAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_game_quiz, container, false);

        menuClick = (MenuHomeClicked) getActivity();

        progressBar = rootView.findViewById(R.id.progress_bar_quiz);
        recyclerView = rootView.findViewById(R.id.recycler_view_quiz);
        // A fresh list is made per view, and the adapter below is built on this instance.
        quizArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        noQuizLayout = rootView.findViewById(R.id.no_quiz);

        // database setup
        eventDatabase = new EventDatabase(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        quizDAOImplem = daoFactory.createQuizDAOImplem();

        quizAdapter = new QuizAdapter(getActivity(), quizArrayList, new QuizAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Quiz quiz) {
                // Quizzes without a question list are ignored. The error path rebuilds question
                // lists for cached quizzes so that those stay tappable.
                if (quiz.getQuizQuestionArrayList() == null) return;

                // A quiz already taken (maked == 1) shows the done dialog even if it is also
                // closed. Only a quiz that is neither taken nor closed opens for answering.
                if (quiz.getMaked() == 1) {
                    alreadyDone(quiz);
                } else if (quiz.getClosed() == 1) {
                    quizClosed(quiz);
                } else {
                    Intent intent = new Intent(getActivity(), DetailQuizActivity.class);
                    intent.putExtra("quiz", quiz);
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            }
        });

        recyclerView.setAdapter(quizAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        quizAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);

        // refresh
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshQuiz);
        // Pulling down reissues the same request. Both the success and the error path stop the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getQuizzes();
            }
        });

        // loading elements
        getQuizzes();

        return rootView;
    }

    private void startHandler() {
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                getQuizzes();

                handler.postDelayed(runnable, 10000);
            }
        }, 1000);
    }

    private void getQuizzes() {
        // Sends a form-encoded POST with the fields from getParams. Volley delivers both listeners
        // on the main thread.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // JSON parsing and database writes run on parseQuiz's background thread, not here
                // on the main thread.
                new parseQuiz().execute(response);
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has left its activity, and in that case
                // no views or dialogs are touched.
                if (getActivity() == null || !isAdded()) return;

                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);

                // fall back to the cached quizzes
                if (quizDAOImplem.select(eventDatabase).size() > 0) {
                    quizArrayList.clear();
                    quizArrayList.addAll(quizDAOImplem.select(eventDatabase));
                    for (Quiz quiz : quizArrayList) quiz.setQuizQuestionArrayList(quiz.getGsonQuestionArrayList());
                    quizAdapter.notifyDataSetChanged();
                }

                if (quizArrayList.size() == 0) {
                    // With nothing to show, a non-cancelable dialog offers only OK, which asks the
                    // host to return to the main menu.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

                    dialog.setTitle(getString(R.string.no_internet_popup_title))
                            .setMessage(getString(R.string.no_internet_popup_text))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    MenuHomeClicked act = (MenuHomeClicked) getActivity();
                                    if (act != null) {
                                        act.clickMenuMain();
                                    }


                                }
                            })
                            .show();
                    noQuizLayout.setVisibility(View.VISIBLE);
                } else {
                    noQuizLayout.setVisibility(View.GONE);
                }

                // Shown on every failure, whether or not cached quizzes were found.
                Toast toast = Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields are the action name, the current event id and token from
                // PreferencesNorralix, the platform, and the device language code, such as "en".
                Map<String, String> map = new HashMap<>();

                map.put("action", "quiz_get_event");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                map.put("token", PreferencesNorralix.getToken(getActivity()));
                map.put("os", "android");
                map.put("lang", Locale.getDefault().getLanguage());
                return map;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Runs parseJSONgetQuizzes off the main thread and publishes its list to the UI in
     * onPostExecute. doInBackground returns null; the outcome travels through the parsed field.
     */
    private class parseQuiz extends AsyncTask<String, String, String> {
        /**
         * The list this task created. It is held so that onPostExecute publishes this task's own
         * results even if a later task has replaced parsedQuizList.
         */
        private ArrayList<Quiz> parsed;

        @Override
        protected String doInBackground(String... strings) {
            parsedQuizList = new ArrayList<>();
            parsed = parsedQuizList;
            try {
                // Quizzes are parsed into a new list that replaces the shown ones in onPostExecute,
                // so a refresh does not append to them. If parsing throws, only the quizzes read
                // before the failure are shown.
                parseJSONgetQuizzes(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shown list is replaced even when the fragment is no longer added, since the list
            // is static and outlives the view.
            quizArrayList.clear();
            if (parsed != null) quizArrayList.addAll(parsed);
            // Views are touched only while the fragment is attached.
            if (!isAdded() || getActivity() == null) return;
            // progress bar
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            quizAdapter.notifyDataSetChanged();
            // An empty result shows the no-quiz layout. This includes a reply with a non-zero
            // error, which adds nothing.
            if (quizArrayList.size() == 0) {
                noQuizLayout.setVisibility(View.VISIBLE);
            } else {
                noQuizLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects an object with error, error_name and results. Each result holds the quiz fields and
     * a questions array, and each question holds an answers array. A missing key, a wrong type or
     * a bad launch_time throws and stops parsing at that quiz; quizzes already added and stored
     * are kept.
     */
    private void parseJSONgetQuizzes(String response) throws JSONException, ParseException {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(response);
        // Both keys must be present even on success. Only error == 0 leads to reading results.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject aux = jsonArray.getJSONObject(i);

                Quiz quiz = new Quiz();

                int id = aux.getInt("id");
                String title = aux.getString("title");
                int limit_time = aux.getInt("limit_time");
                int maked = aux.getInt("maked");
                String launch_time = aux.getString("launch_time");
                String desc = aux.getString("desc");
                int closed = aux.getInt("closed");
                int show_answers = aux.getInt("show_answers");

                ArrayList<QuizQuestion> quizQuestionArrayList = new ArrayList<>();

                JSONArray jsonQuestion = aux.getJSONArray("questions");
                for (int k = 0; k < jsonQuestion.length(); k++) {
                    JSONObject aux2 = jsonQuestion.getJSONObject(k);

                    QuizQuestion quizQuestion = new QuizQuestion();

                    int quesId = aux2.getInt("id");
                    int type = aux2.getInt("type");
                    String question = aux2.getString("question");

                    quizQuestion.setId(quesId);
                    quizQuestion.setType(type);
                    quizQuestion.setQuestion(question);

                    ArrayList<QuizAnswer> quizAnswerArrayList = new ArrayList<>();

                    JSONArray jsonAnswer = aux2.getJSONArray("answers");
                    for (int j = 0; j < jsonAnswer.length(); j++) {
                        JSONObject aux3 = jsonAnswer.getJSONObject(j);

                        QuizAnswer quizAnswer = new QuizAnswer();

                        int id_answer = aux3.getInt("id");
                        String answer = aux3.getString("answer");
                        int correct = aux3.getInt("correct");
                        int my = aux3.getInt("my");

                        quizAnswer.setId(id_answer);
                        quizAnswer.setAnswer(answer);
                        quizAnswer.setCorrect(correct);
                        quizAnswer.setMy(my);

                        quizAnswerArrayList.add(quizAnswer);
                    }

                    quizQuestion.setQuizAnswerArrayList(quizAnswerArrayList);
                    quizQuestionArrayList.add(quizQuestion);
                }

                quiz.setQuizQuestionArrayList(quizQuestionArrayList);
                // The question tree is also serialised to a JSON string with Gson and stored on
                // the quiz next to the objects.
                quiz.setStrArrayQuiz(gson.toJson(quizQuestionArrayList));
                quiz.setId(id);
                quiz.setTitle(title);
                quiz.setLimit_time(limit_time);
                quiz.setMaked(maked);
                quiz.setLaunch_time(launch_time);
                quiz.setDesc(desc);
                quiz.setClosed(closed);
                quiz.setShow_answers(show_answers);

                // Only quizzes with at least one question reach the list, but every parsed quiz is
                // written to the database below.
                if (quiz.getQuizQuestionArrayList().size() > 0) {
                    // launch_time must match yyyy-MM-dd HH:mm:ss and is read in the device's
                    // default time zone. A string that does not match throws ParseException.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = simpleDateFormat.parse(launch_time);
                    if (PreferencesApp.getServerDateDate(appContext).after(date)) {
                        parsedQuizList.add(quiz);
                    } else {
                        parsedQuizList.add(quiz);
                    }
                }

                quizDAOImplem.insert(quiz, eventDatabase);
            }
        }
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Dialog for a quiz the user has already taken. OK closes it, the leaderboard button opens
     * QuizLeaderboardActivity, and the answers button opens QuizResultsActivity and is shown only
     * when show_answers is 1. The close icon is hidden.
     */
    public void alreadyDone(final Quiz quiz) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.dialog_quiz_already_done, null);
        alertDialog.setView(dialogLayout);

        TextView title = dialogLayout.findViewById(R.id.quiz_done_title_text);
        title.setText(quiz.getTitle());

        // Created before the listeners are set, so each listener can dismiss this instance.
        final AlertDialog alertDialog1 = alertDialog.create();

        ImageButton close = dialogLayout.findViewById(R.id.quiz_done_close);
        close.setVisibility(View.GONE);

        Button okButton = dialogLayout.findViewById(R.id.quiz_done_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });

        Button answerButton = dialogLayout.findViewById(R.id.quiz_done_button_answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                intent.putExtra("quiz", quiz);

                startActivity(intent);
                alertDialog1.dismiss();
            }
        });

        if (quiz.getShow_answers() == 1) {
            answerButton.setVisibility(View.VISIBLE);
        } else {
            answerButton.setVisibility(View.GONE);
        }

        Button leaderboardButton = dialogLayout.findViewById(R.id.quiz_done_button_leaderboard);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuizLeaderboardActivity.class);
                intent.putExtra("quiz", quiz);

                startActivity(intent);
                alertDialog1.dismiss();
            }
        });

        // Tints the buttons' existing backgrounds with the theme colour. The answer and
        // leaderboard backgrounds are then replaced by the outlined shape below.
        okButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        answerButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        leaderboardButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        // One shape object is shared by both outlined buttons: a 2px stroke in the theme colour, a
        // 5px corner radius and no fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2,PreferencesNorralix.getColor(getContext()));
        shape.setCornerRadius(5);

        answerButton.setBackground(shape);
        answerButton.setTextColor(PreferencesNorralix.getColor(getContext()));
        // setCompoundDrawableTintList exists only from API 23 (M), so on older devices the icons
        // keep their own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            answerButton.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }
        leaderboardButton.setBackground(shape);
        leaderboardButton.setTextColor(PreferencesNorralix.getColor(getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            leaderboardButton.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));
        }

        alertDialog1.show();
    }

    /**
     * Dialog for a closed quiz. Both the close icon and the button only dismiss it.
     */
    public void quizClosed(final Quiz quiz) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.dialog_quiz_closed, null);
        alertDialog.setView(dialogLayout);

        TextView title = dialogLayout.findViewById(R.id.quiz_closed_title_text);
        title.setText(quiz.getTitle());

        final AlertDialog alertDialog1 = alertDialog.create();

        ImageButton close = dialogLayout.findViewById(R.id.quiz_closed_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
            }
        });

        Button okButton = dialogLayout.findViewById(R.id.quiz_closed_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });

        okButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        alertDialog1.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the DetailQuizActivity launch made with request code 1 is handled.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A results value of 1 opens QuizResultsActivity. Any other value, including a
                // missing extra read as 0, does nothing.
                int results = data.getIntExtra("results", 0);


                if (results == 1) {
                    Quiz quiz2 = (Quiz) data.getSerializableExtra("quiz");
                    // The returned quiz is matched by id, and the matching object from
                    // quizArrayList is passed on. Each match opens one results screen, and no
                    // match opens none.
                    for (Quiz quiz : quizArrayList) {
                        if (quiz.getId() == quiz2.getId()) {

                            Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                            intent.putExtra("quiz", quiz);
                            startActivity(intent);

                        }
                    }
                }
            }
        }
    }
}
