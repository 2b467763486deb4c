/*
 * Renders a list of SurveyQuestion items in a RecyclerView, choosing a row layout from each
 * question's type, and writes each answer straight back into the question object as the user
 * types, rates or picks an option. Every binding path reads the question at the row's position
 * from the shared list, fills the row, and attaches a listener that calls setValue on that same
 * object. The button row passes the whole list, with whatever values have been collected, to the
 * OnItemClickListener given at construction. The list is kept by reference, so the caller's own
 * list holds the answers.
 */
package com.norralix.brand2019.surveys;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;

import java.util.ArrayList;
import java.util.Map;

public class SurveyQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Shared by reference with the caller; getItemViewType, the binders and the text watcher all
     * index into it, so its positions must match what the adapter currently shows.
     */
    private ArrayList<SurveyQuestion> surveyArrayList;
    /**
     * Receives the full question list when the button row is tapped; it is handed to each button
     * holder at bind time.
     */
    private final OnItemClickListener listener;


    public SurveyQuestionAdapter(Context context, ArrayList<SurveyQuestion> surveyArrayList, final OnItemClickListener listener){
        this.mContext = context;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The question's numeric type is used directly as the view type, so onCreateViewHolder and
        // onBindViewHolder switch on the same values; a type with no case gets a text holder at
        // creation but is left unbound.
        return surveyArrayList.get(position).getType();
    }



    public interface OnItemClickListener {
        void onButtonClick(ArrayList<SurveyQuestion> surveyQuestionArrayList);
    }


    // View types: 0 text, 1 rating, 2 options, 10 title, 20 button
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated with attachToRoot false, leaving RecyclerView to attach
        // whichever one is returned.
        View itemView_text = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_text, parent, false);

        View itemView_choice = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_choice, parent, false);

        View itemView_rating = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_survey_rating, parent, false);

        View itemView_button = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_button, parent, false);

        View itemView_title = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_title, parent, false);

        switch (viewType) {
            case 0:
                    // Each text holder gets its own watcher, so edits in one row are never routed
                    // through another row's position.
                    return new ViewHolderText(itemView_text, new MyCustomEditTextListener());

            case 1:
                    return new ViewHolderRating(itemView_rating);

            case 2:
                return new ViewHolderChoice(itemView_choice);

            case 20:
                return new ViewHolderButton(itemView_button);

            case 10:
                return new ViewHolderTitle(itemView_title);
        }
        // Unknown view types fall back to a plain text row.
        MyCustomEditTextListener myCustomEditTextListener = new MyCustomEditTextListener();
        return new ViewHolderText(itemView_text, myCustomEditTextListener);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SurveyQuestion surveyQuestion = surveyArrayList.get(position);
        switch (holder.getItemViewType()) {
                case 0: {
                    ViewHolderText viewHolderText = (ViewHolderText) holder;

                    ((ViewHolderText) holder).myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                    // Required questions (required == 1) get a trailing asterisk; rating and
                    // choice rows apply the same rule.
                    if (surveyQuestion.getRequired() == 1){
                        viewHolderText.textView.setText(surveyQuestion.getQuestion() + "*");
                    }
                    else{
                        viewHolderText.textView.setText(surveyQuestion.getQuestion());
                    }

                    // Restores the saved answer; this also triggers the watcher, which stores the
                    // same text back into the question.
                    viewHolderText.editText.setText(surveyQuestion.getValue());

                } break;
                case 1: {
                    ViewHolderRating viewHolderRating = (ViewHolderRating) holder;
                    if (surveyQuestion.getRequired() == 1){
                        viewHolderRating.textView.setText(surveyQuestion.getQuestion() + "*");
                    }
                    else{
                        viewHolderRating.textView.setText(surveyQuestion.getQuestion());
                    }
                    // A recycled bar still holds the previous question's listener and stars.
                    viewHolderRating.ratingBar.setOnRatingBarChangeListener(null);
                    // The star count is set on every bind, since a recycled bar may have been set
                    // up for a question with a different count.
                    viewHolderRating.ratingBar.setNumStars(surveyQuestion.getStars());
                    viewHolderRating.ratingBar.setStepSize(1);
                    // An empty value means unanswered and shows zero stars; otherwise the stored
                    // string is parsed, e.g. "3" gives 3.0 stars.
                    viewHolderRating.ratingBar.setRating(surveyQuestion.getValue().isEmpty() ? 0 : Float.parseFloat(surveyQuestion.getValue()));
                    viewHolderRating.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // Rounding together with the step size of 1 keeps the stored answer a
                            // whole number, e.g. a rating of 4.0 is saved as "4".
                            int n = Math.round(rating);
                            surveyQuestion.setValue(String.valueOf(n));
                        }
                    });
                } break;
                case 2: {
                    ViewHolderChoice viewHolderChoice = (ViewHolderChoice) holder;
                    if (surveyQuestion.getRequired() == 1){
                        viewHolderChoice.textView.setText(surveyQuestion.getQuestion() + "*");
                    }
                    else{
                        viewHolderChoice.textView.setText(surveyQuestion.getQuestion());
                    }
                    // The listener is detached first so that clearing and re-checking below does
                    // not write -1 or a stale id into the question this row showed before.
                    viewHolderChoice.radioGroup.setOnCheckedChangeListener(null);
                    viewHolderChoice.radioGroup.clearCheck();
                    // Buttons are rebuilt on every bind because each question has its own option
                    // list.
                    viewHolderChoice.radioGroup.removeAllViews();
                    if (surveyQuestion.getOptionMap() != null) {
                    for (int x = 0; x <= surveyQuestion.getOptionMap().size() - 1; x++) {
                        RadioButton val = new RadioButton(mContext);
                        // Each option map needs an "id" string that parses as an int and a "text"
                        // value; the id becomes the RadioButton's view id, so check() and
                        // checkedId work with option ids directly.
                        val.setId(Integer.parseInt((String) ((Map) surveyQuestion.getOptionMap().get(x)).get("id")));
                        val.setText((CharSequence) ((Map) surveyQuestion.getOptionMap().get(x)).get("text"));

                        viewHolderChoice.radioGroup.addView(val);
                    }
                    }
                    // A non-empty value is read as a previously chosen option id and re-selected;
                    // it only matches if it equals one of the ids just assigned.
                    if (!surveyQuestion.getValue().isEmpty()) {
                        viewHolderChoice.radioGroup.check(Integer.parseInt(surveyQuestion.getValue()));
                    }

                    viewHolderChoice.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Stores the chosen option's id, not its label, e.g. picking the
                            // button with id 12 saves "12".
                            surveyQuestion.setValue(String.valueOf(checkedId));
                        }
                    });

                } break;
                // The button row is bound with the full list rather than one question, so the
                // listener receives every answer at once.
                case 20: {
                    ((ViewHolderButton) holder).bind(surveyArrayList, listener);
                } break;

                case 10: {
                    ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
                    // Title rows take their background from the preference colour, the same source
                    // the button row uses.
                    viewHolderTitle.textView.setBackgroundColor(PreferencesNorralix.getColor(mContext));
                    viewHolderTitle.textView.setText(surveyQuestion.getQuestion());

                } break;
        }



    }

    /**
     * Belongs to one text holder; its position is reassigned on each bind so typing always updates
     * the question currently shown in that row.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every keystroke, so the question's value always mirrors the field's current
            // text.
            surveyArrayList.get(position).setValue(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }


    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public EditText text;
        public RatingBar ratingBar;
        public RadioGroup radioGroup;
        public Button button;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_survey_title);
            text = (EditText) view.findViewById(R.id.item_survey_text);
            ratingBar = (RatingBar) view.findViewById(R.id.item_survey_rating);
            radioGroup = (RadioGroup) view.findViewById(R.id.item_survey_choice);
        }

        public void bind(final SurveyQuestion survey, final OnItemClickListener listener) {
        }

    }

    /**
     * The watcher is attached once here for the holder's lifetime; only its position changes
     * between binds.
     */
    class ViewHolderText extends RecyclerView.ViewHolder {
        public TextView textView;
        public EditText editText;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderText(View view, MyCustomEditTextListener myCustomEditTextListener) {
            super(view);
            editText = (EditText) view.findViewById(R.id.item_survey_text);
            textView = (TextView) view.findViewById(R.id.item_survey_title);
            this.myCustomEditTextListener = myCustomEditTextListener;
            editText.addTextChangedListener(myCustomEditTextListener);
        }
    }

    class ViewHolderRating extends RecyclerView.ViewHolder {
        public TextView textView;
        public RatingBar ratingBar;

        public ViewHolderRating(View view) {
            super(view);
            ratingBar = (RatingBar) view.findViewById(R.id.item_survey_rating);
            textView = (TextView) view.findViewById(R.id.item_survey_title);
        }
    }

    class ViewHolderChoice extends RecyclerView.ViewHolder {
        public TextView textView;
        public RadioGroup radioGroup;

        public ViewHolderChoice(View view) {
            super(view);
            radioGroup = (RadioGroup) view.findViewById(R.id.item_survey_choice);
            textView = (TextView) view.findViewById(R.id.item_survey_title);
        }
    }

    class ViewHolderTitle extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolderTitle(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.item_survey_title_type);

        }
    }

    class ViewHolderButton extends RecyclerView.ViewHolder {
        public Button button;

        public ViewHolderButton(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.item_survey_button);
        }

        public void bind(final ArrayList<SurveyQuestion> surveyQuestionArrayList, final OnItemClickListener listener) {

            // The preference colour is applied on each bind and drawn at 80% opacity.
            button.setBackgroundColor(PreferencesNorralix.getColor(mContext));
            button.setAlpha(0.8f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands over the adapter's own list, so the listener reads the values the row
                    // listeners have written.
                    listener.onButtonClick(surveyQuestionArrayList);
                }
            });
        }
    }

}
