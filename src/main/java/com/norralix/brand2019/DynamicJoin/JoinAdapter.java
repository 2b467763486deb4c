/*
 * Turns a list of Join fields into form rows, one view type per kind of input, with an optional
 * LinkedIn row first. joinAt and getItemCount shift positions past that extra row. The static
 * joinArrayList is the shared state: text rows and checkboxes write their values straight into its
 * Join objects. Select rows, the photo row and the submit button only call OnItemClickListener, so
 * a picked value reaches the Join through the host. The terms checkbox is kept in accepted and
 * reported through onCheckboxListener.
 */
package com.norralix.brand2019.DynamicJoin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.model.Meetmap;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dynamic form of the join and edit-profile screens: one row per Join, by its type. Typing
 * and ticking write into the Join at once; pickers (options, date, country, photo, file) are
 * opened by the host through the listener. A type 20 Join is the submit row (with the event's
 * terms in the join form).
 */
public class JoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values of Join.getType(). Any type not listed here is shown as a plain text row.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_OPTION = 2;
    public static final int TYPE_CHECK = 3;
    public static final int TYPE_PHOTO = 4;
    public static final int TYPE_LONG_TEXT = 5;
    public static final int TYPE_MULTI_CHOICE = 6;
    public static final int TYPE_DATE = 7;
    public static final int TYPE_COUNTRY = 8;
    public static final int TYPE_FILE = 10;
    public static final int TYPE_BUTTON = 20;
    /**
     * The view type of the LinkedIn row only, set above every Join type used here so the two
     * cannot clash.
     */
    private static final int ROW_LINKEDIN = 100;

    /**
     * The list being edited, also read by the host's save menu.
     */
    public static ArrayList<Join> joinArrayList;

    /**
     * 1 makes position 0 the LinkedIn row; any other value adds no row.
     */
    private final int linkedin;
    private final Meetmap meetmap;
    private final Activity activity;
    private final int mode;
    /**
     * The terms checkbox state, kept here so that a rebound submit row shows the last choice.
     */
    private boolean accepted;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onOptionSelected(Join join);

        void onMultiChoiceSelected(Join join);

        void onCheckboxListener(boolean accept);

        void onLinkedinClick();

        void onItemClick(Join join, ImageView imageView);

        void onButtonClick(ArrayList<Join> joinArrayList);

        void onItemRotate(CircleImageView image, Bitmap bitmap, int from, Join join);

        void uploadFile(Join join);

        void onDatePicker(Join join);

        void onCountrySelected(Join join);
    }

    /**
     * @param linkedin 1 adds a first row that fills the form from LinkedIn
     * @param mode     1 join form (submit row "Join" with the terms), 2 profile ("Save")
     * @param accepted 1 when the terms start accepted
     */
    public JoinAdapter(int linkedin, Meetmap meetmap, Activity activity, ArrayList<Join> joins, int mode, int accepted, OnItemClickListener listener) {
        this.linkedin = linkedin;
        this.meetmap = meetmap;
        this.activity = activity;
        this.mode = mode;
        this.accepted = accepted == 1;
        this.listener = listener;
        // Each new adapter replaces the static list, so the host's save menu reads the list of the
        // last adapter created.
        joinArrayList = joins;
    }

    private Join joinAt(int position) {
        // Maps an adapter position to a list index; with the LinkedIn row, position 3 reads
        // element 2.
        return joinArrayList.get(position - (linkedin == 1 ? 1 : 0));
    }

    @Override
    public int getItemCount() {
        return joinArrayList.size() + (linkedin == 1 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (linkedin == 1 && position == 0)
            return ROW_LINKEDIN;
        // Option, multi-choice, date, country and file fields share the select row, which only
        // shows a value and opens a picker; for example, type 8 gets view type 2. Long text falls
        // to the text row.
        switch (joinAt(position).getType()) {
            case TYPE_OPTION:
            case TYPE_MULTI_CHOICE:
            case TYPE_DATE:
            case TYPE_COUNTRY:
            case TYPE_FILE:
                return TYPE_OPTION;
            case TYPE_CHECK:
            case TYPE_PHOTO:
            case TYPE_BUTTON:
                return joinAt(position).getType();
            default:
                return TYPE_TEXT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ROW_LINKEDIN:
                return new LinkedinHolder(inflater.inflate(R.layout.item_join_linkedin, parent, false));
            case TYPE_OPTION:
                return new SelectHolder(inflater.inflate(R.layout.item_join_select, parent, false));
            case TYPE_CHECK:
                return new CheckHolder(inflater.inflate(R.layout.item_join_check, parent, false));
            case TYPE_PHOTO:
                return new PhotoHolder(inflater.inflate(R.layout.item_join_photo, parent, false));
            case TYPE_BUTTON:
                return new ButtonHolder(inflater.inflate(R.layout.item_join_button, parent, false));
            default:
                return new TextHolder(inflater.inflate(R.layout.item_join_text, parent, false));
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.equals("");
    }

    private String title(Join join) {
        // Required fields get " *" after their title; for example "Email" becomes "Email *".
        return join.getRequired() == 1 ? join.getTitle() + " *" : join.getTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The event colour, used for the submit button's background.
        int color = PreferencesNorralix.getColor(activity);

        if (holder instanceof LinkedinHolder) {
            ((LinkedinHolder) holder).button.setOnClickListener(v -> listener.onLinkedinClick());
            return;
        }

        Join join = joinAt(position);

        if (holder instanceof TextHolder) {
            TextHolder h = (TextHolder) holder;
            h.join = null;
            h.title.setText(title(join));
            h.edit.setHint(join.getPlaceholder());
            // Long text gets a multi-line field of at least three lines, and every other text type
            // a one-line field. Both are set on each bind because a recycled holder may have shown
            // the other kind.
            if (join.getType() == TYPE_LONG_TEXT) {
                h.edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                h.edit.setMinLines(3);
            } else {
                h.edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                h.edit.setMinLines(1);
            }
            h.edit.setText(join.getValue());
            h.join = join;

        } else if (holder instanceof SelectHolder) {
            SelectHolder h = (SelectHolder) holder;
            h.title.setText(title(join));
            // One handler, used by the row, its value text and its tags, picks the host callback
            // from the Join's type; plain options go to onOptionSelected.
            View.OnClickListener open = v -> {
                switch (join.getType()) {
                    case TYPE_MULTI_CHOICE: listener.onMultiChoiceSelected(join); break;
                    case TYPE_DATE: listener.onDatePicker(join); break;
                    case TYPE_COUNTRY: listener.onCountrySelected(join); break;
                    case TYPE_FILE: listener.uploadFile(join); break;
                    default: listener.onOptionSelected(join); break;
                }
            };
            h.itemView.setOnClickListener(open);
            h.value.setOnClickListener(open);

            // A null value is handled as an empty one.
            String text = join.getValue() == null ? "" : join.getValue();
            h.tags.setVisibility(View.GONE);
            if (join.getType() == TYPE_OPTION || join.getType() == TYPE_MULTI_CHOICE) {
                // Chosen options as tags; the value holds their ids ("3,7") or, for the
                // language, the option text itself.
                List<String> chosen = Arrays.asList(text.split("\\s*,\\s*"));
                ArrayList<JoinOption> selected = new ArrayList<>();
                for (JoinOption option : join.getJoinOptions())
                    if (chosen.contains(String.valueOf(option.getId())) || chosen.contains(option.getValue()))
                        selected.add(option);
                if (!selected.isEmpty()) {
                    h.tags.setVisibility(View.VISIBLE);
                    h.tags.setAdapter(new JoinTagsAdapter(join, selected, activity, option -> open.onClick(h.itemView)));
                }
                // null hides the value text while the tags show; "" shows the placeholder when
                // nothing matched.
                text = selected.isEmpty() ? "" : null;
            } else if (join.getType() == TYPE_FILE) {
                // A new file shows its name; a stored one the last part of its address.
                text = !join.getPdf_file_name().equals("") ? join.getPdf_file_name() : text.substring(text.lastIndexOf('/') + 1);
            }

            if (text == null) {
                h.value.setVisibility(View.GONE);
            } else {
                h.value.setVisibility(View.VISIBLE);
                // Empty text shows the placeholder in grey, or "Choose" when there is none; a real
                // value is shown in black.
                h.value.setText(text.equals("") ? (isEmpty(join.getPlaceholder()) ? "Choose" : join.getPlaceholder()) : text);
                h.value.setTextColor(text.equals("") ? Color.GRAY : Color.BLACK);
            }

        } else if (holder instanceof CheckHolder) {
            CheckHolder h = (CheckHolder) holder;
            // The listener is removed before setChecked, so binding a recycled row does not write
            // into the Join it showed before. Only "1" counts as checked.
            h.check.setOnCheckedChangeListener(null);
            h.check.setText(title(join));
            h.check.setChecked("1".equals(join.getValue()));
            h.check.setOnCheckedChangeListener((buttonView, isChecked) -> join.setValue(isChecked ? "1" : "0"));

        } else if (holder instanceof PhotoHolder) {
            PhotoHolder h = (PhotoHolder) holder;
            h.title.setText(title(join));
            // A bitmap picked in this form wins over the stored address, and only then is the
            // rotate icon shown. A value starting with "http" loads through Picasso; anything else
            // shows the no-photo image.
            if (join.getBitmap() != null) {
                h.photo.setImageBitmap(join.getBitmap());
                h.rotate.setVisibility(View.VISIBLE);
            } else if (join.getValue() != null && join.getValue().startsWith("http")) {
                Picasso.get().load(join.getValue()).placeholder(R.mipmap.ic_no_photo).into(h.photo);
                h.rotate.setVisibility(View.GONE);
            } else {
                h.photo.setImageResource(R.mipmap.ic_no_photo);
                h.rotate.setVisibility(View.GONE);
            }
            h.photo.setOnClickListener(v -> listener.onItemClick(join, h.rotate));
            // 1 when the shown photo is the one picked here, which can be rotated and saved.
            h.rotate.setOnClickListener(v -> listener.onItemRotate(h.photo, join.getBitmap(), join.getBitmap() != null ? 1 : 0, join));

        } else if (holder instanceof ButtonHolder) {
            ButtonHolder h = (ButtonHolder) holder;
            // The terms appear only in the join form (mode 1) with a Meetmap whose terms flag is
            // 1. An empty terms text falls back to the default confirmation string.
            boolean terms = mode == 1 && meetmap != null && meetmap.getTerms_text_activated() == 1;
            h.terms.setVisibility(terms ? View.VISIBLE : View.GONE);
            if (terms) {
                h.termsText.setText(isEmpty(meetmap.getTerms_text()) ? activity.getResources().getString(R.string.data_confirmation_accept) : meetmap.getTerms_text());
                // Detached before accepted is restored, so restoring neither changes accepted nor
                // calls onCheckboxListener.
                h.termsCheck.setOnCheckedChangeListener(null);
                h.termsCheck.setChecked(accepted);
                h.termsCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    accepted = isChecked;
                    listener.onCheckboxListener(isChecked);
                });
            }
            // The policy link needs mode 1, a custom-policy flag of 1 and a non-empty policy
            // address.
            boolean policy = mode == 1 && meetmap != null && meetmap.getCustom_policy() == 1 && !isEmpty(meetmap.getUrl_policy());
            h.policy.setVisibility(policy ? View.VISIBLE : View.GONE);
            if (policy)
                h.policy.setOnClickListener(v -> PreferencesApp.openUrl(meetmap.getUrl_policy(), activity));

            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(40);
            background.setColor(color);
            h.button.setBackground(background);
            // An empty title gives "Join" in mode 1 and "Save" in any other mode.
            h.button.setText(isEmpty(join.getTitle()) ? (mode == 1 ? "Join" : "Save") : join.getTitle());
            // Hands the whole shared list to the host; neither required fields nor accepted are
            // checked here.
            h.button.setOnClickListener(v -> listener.onButtonClick(joinArrayList));
        }
    }

    class LinkedinHolder extends RecyclerView.ViewHolder {
        Button button;

        LinkedinHolder(View v) {
            super(v);
            button = v.findViewById(R.id.item_join_linkedin);
        }
    }

    class TextHolder extends RecyclerView.ViewHolder {
        TextView title;
        EditText edit;
        /**
         * The Join this row edits; the watcher writes each change of the text into it.
         */
        Join join;

        TextHolder(View v) {
            super(v);
            title = v.findViewById(R.id.item_join_title);
            edit = v.findViewById(R.id.item_join_edit);
            // join is null while binding, so setting the text of a recycled row changes no Join.
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (join != null)
                        join.setValue(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    class SelectHolder extends RecyclerView.ViewHolder {
        TextView title, value;
        RecyclerView tags;

        SelectHolder(View v) {
            super(v);
            title = v.findViewById(R.id.item_join_title);
            value = v.findViewById(R.id.item_join_value);
            tags = v.findViewById(R.id.item_join_tags);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(v.getContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            tags.setLayoutManager(layoutManager);
            // Nested scrolling is off, so the tag list does not scroll on its own inside the
            // form's list.
            tags.setNestedScrollingEnabled(false);
        }
    }

    class CheckHolder extends RecyclerView.ViewHolder {
        CheckBox check;

        CheckHolder(View v) {
            super(v);
            check = v.findViewById(R.id.item_join_check);
        }
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        TextView title;
        CircleImageView photo;
        ImageView rotate;

        PhotoHolder(View v) {
            super(v);
            title = v.findViewById(R.id.item_join_title);
            photo = v.findViewById(R.id.item_join_photo);
            rotate = v.findViewById(R.id.item_join_rotate);
        }
    }

    class ButtonHolder extends RecyclerView.ViewHolder {
        View terms;
        CheckBox termsCheck;
        TextView termsText, policy;
        Button button;

        ButtonHolder(View v) {
            super(v);
            terms = v.findViewById(R.id.item_join_terms);
            termsCheck = v.findViewById(R.id.item_join_terms_check);
            termsText = v.findViewById(R.id.item_join_terms_text);
            policy = v.findViewById(R.id.item_join_policy);
            button = v.findViewById(R.id.item_join_button);
        }
    }
}
