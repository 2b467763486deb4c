/*
 * Builds one attendee's profile page from the local event database. newInstance stores the
 * attendee id and button mode as arguments, and onCreate reads them back. onCreateView then loads
 * the attendee and the event's meetmap and fills the header, action buttons, favourite star, field
 * list and note. The field rows come from dynamicFields when the meetmap has dynamic_join 1 and
 * from fixedFields otherwise, and openField acts on a row through the adapter's callback.
 * Favourite, note and interaction requests go through the shared Volley queue; the favourite and
 * note callbacks change local state only on a success code and return early once the fragment is
 * detached.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.norralix.brand2019.DynamicJoin.Join;
import com.norralix.brand2019.DynamicJoin.JoinOption;
import com.norralix.brand2019.Meetings.SendMeetingActivity;
import com.norralix.brand2019.adapter.JoinProfileAdapter;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.favorites.PreferencesFavs;
import com.norralix.brand2019.messages.MessageActivity;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.model.JoinProfile;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.DynamicFieldsSingleton;
import com.norralix.brand2019.singleton.GsonSingleton;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One page of DetailAttendeeActivity: an attendee's profile read from the event database. Shows
 * photo, name, position and company, the profile fields (the event's dynamic fields marked
 * at_profile, or the fixed profile links), and lets the user chat, ask for a meeting, mark the
 * attendee as favourite and keep a private note. Opening a link and the profile view itself are
 * logged as interactions. In meeting mode (buttons 0) the chat and meeting buttons are hidden:
 * the 1:1 screen has its own request button.
 */
public class ProfileAttendeeNewFragment extends Fragment {

    /**
     * Whether the profile shown when the screen (re)appears has been logged. DetailAttendeeActivity
     * clears it on resume and logs the pages swiped to; this page logs itself when it is the one
     * shown first.
     */
    public static boolean interacted = false;

    private static final String INTERACTION_URL = "https://events.example/api/index.php";
    /**
     * dynamicFields skips these refs because the header already shows them.
     */
    private static final List<String> HEADER_REFS = Arrays.asList("name", "last_name", "position", "company");

    /**
     * Also sent as the user of every interaction, while the favourite and note requests use
     * attendee.getId().
     */
    private int idAttendee;
    /**
     * Defaults to 1 when the bundle lacks the key, but stays at Java's 0 when there are no
     * arguments at all, which hides the actions.
     */
    private int buttons;
    /**
     * Set in onCreateView; the click handlers and request parameters read it later, so they rely
     * on onCreateView having run.
     */
    private Attendee attendee;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Kept so that changeNote writes the saved note back to the same database the attendee was
     * read from.
     */
    private EventDatabase eventDatabase;

    /**
     * These are fields because server callbacks update them after onCreateView has returned.
     */
    private ImageView favorite;
    private EditText note;
    private Button saveNote;

    public ProfileAttendeeNewFragment() {
        // Required empty public constructor
    }

    /**
     * @param buttons 1 shows the chat and meeting buttons, 0 (meeting mode) hides them
     */
    public static ProfileAttendeeNewFragment newInstance(int idAttendee, int buttons) {
        ProfileAttendeeNewFragment fragment = new ProfileAttendeeNewFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putInt("idAttendee", idAttendee);
        args.putInt("buttons", buttons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idAttendee = getArguments().getInt("idAttendee", 0);
            buttons = getArguments().getInt("buttons", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_attendee_new, container, false);
        Context context = getActivity();
        int color = PreferencesNorralix.getColor(context);

        eventDatabase = EventDatabase.getInstance(context);
        DAOFactory daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
        Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(context));
        // me is true on the signed-in user's own profile, and it hides the actions, the star and
        // the note below. The stored id is a string, so Integer.parseInt must succeed on it.
        boolean me = attendee.getId() == Integer.parseInt(PreferencesNorralix.getId(context));

        view.findViewById(R.id.profile_attendee_header).setBackgroundColor(color);
        // supportFinishAfterTransition runs the activity's return transition where one exists
        // instead of finishing at once.
        view.findViewById(R.id.profile_attendee_close).setOnClickListener(v -> getActivity().supportFinishAfterTransition());

        CircleImageView photo = view.findViewById(R.id.profile_attendee_photo);
        TextView noPhoto = view.findViewById(R.id.profile_attendee_no_photo);
        TextView name = view.findViewById(R.id.profile_attendee_name);
        TextView position = view.findViewById(R.id.profile_attendee_position);
        TextView company = view.findViewById(R.id.profile_attendee_company);

        // Each part is trimmed, and then the joined result is trimmed again. For name " Lee " and
        // an empty last name: "Lee" + " " + "" gives "Lee ", which becomes "Lee".
        name.setText((attendee.getName(context).trim() + " " + attendee.getLastName(context).trim()).trim());
        // showText hides the view for an empty string instead of leaving a blank line.
        showText(position, attendee.getPosition(context));
        showText(company, attendee.getCompany(context));

        // Without an image URL, the photo is replaced by a circle in the event colour with a
        // 2-pixel opaque white border. The circle shows the name's first letter, or "-" for an
        // empty name.
        if (!attendee.getImg(context).equals("")) {
            Picasso.get().load(attendee.getImg(context)).into(photo);
        } else {
            photo.setVisibility(View.GONE);
            noPhoto.setVisibility(View.VISIBLE);
            noPhoto.setText(attendee.getName(context).equals("") ? "-" : String.valueOf(attendee.getName(context).charAt(0)));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(2, 0xFFFFFFFF);
            noPhoto.setBackground(circle);
        }

        // Chat and meetings need networking on for both sides; none of it applies to myself.
        LinearLayout actions = view.findViewById(R.id.profile_attendee_actions);
        Button chat = view.findViewById(R.id.profile_attendee_chat);
        Button meeting = view.findViewById(R.id.profile_attendee_meeting);
        // Any value other than 2 counts as networking being on.
        boolean networking = PreferencesNorralix.getNetworkingActivated(context) != 2;
        boolean showChat = networking && PreferencesNorralix.getPermsMessages(context);
        boolean showMeeting = networking && PreferencesNorralix.getPermsMeetings(context);
        // The whole action row hides for oneself, in meeting mode, or when neither chat nor
        // meeting is permitted; otherwise each button shows only if its own permission holds.
        if (me || buttons == 0 || (!showChat && !showMeeting)) {
            actions.setVisibility(View.GONE);
        } else {
            colorButton(chat, color);
            colorButton(meeting, color);
            chat.setVisibility(showChat ? View.VISIBLE : View.GONE);
            meeting.setVisibility(showMeeting ? View.VISIBLE : View.GONE);
            chat.setOnClickListener(v -> openChat());
            meeting.setOnClickListener(v -> {
                // An attendee networking value of 2 blocks the request with a toast, the same
                // check openChat makes.
                if (attendee.getNetworking() == 2) {
                    Toast.makeText(getActivity(), "Networking deactivated", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), SendMeetingActivity.class);
                intent.putExtra("user", attendee.getId());
                startActivity(intent);
            });
        }

        favorite = view.findViewById(R.id.profile_attendee_favorite);
        // The star shows only when SplashScreenActivity.NEW_FAVS is set and the profile is someone
        // else's.
        if (me || !SplashScreenActivity.NEW_FAVS) {
            favorite.setVisibility(View.GONE);
        } else {
            showFavorite();
            // A click asks for the opposite of the current state; the icon changes only after
            // changeFav gets a success answer.
            favorite.setOnClickListener(v -> changeFav(attendee.getFavorite(getActivity()) == 1 ? 0 : 1));
        }

        // A missing meetmap, or any dynamic_join other than 1, falls back to the fixed fields.
        ArrayList<JoinProfile> fields = meetmap != null && meetmap.getDynamic_join() == 1 ? dynamicFields(context) : fixedFields(context);
        RecyclerView recyclerFields = view.findViewById(R.id.profile_attendee_recycler_fields);
        recyclerFields.setLayoutManager(new LinearLayoutManager(context));
        recyclerFields.setNestedScrollingEnabled(false);
        // openField is handed to the adapter as its row callback.
        recyclerFields.setAdapter(new JoinProfileAdapter(context, fields, this::openField));

        LinearLayout noteLayout = view.findViewById(R.id.profile_attendee_note_layout);
        TextView noteTitle = view.findViewById(R.id.profile_attendee_note_title);
        note = view.findViewById(R.id.profile_attendee_note);
        saveNote = view.findViewById(R.id.profile_attendee_save_note);
        // The note section is hidden for oneself and for attendee id 0.
        if (me || attendee.getId() == 0) {
            noteLayout.setVisibility(View.GONE);
        } else {
            noteTitle.setTextColor(color);
            GradientDrawable shapeNote = new GradientDrawable();
            shapeNote.setCornerRadius(3);
            shapeNote.setStroke(2, color);
            shapeNote.setColor(getResources().getColor(R.color.white));
            note.setBackground(shapeNote);
            // A null stored note shows as an empty box.
            note.setText(attendee.getNote() == null ? "" : attendee.getNote());
            saveNote.setTextColor(color);
            saveNote.setOnClickListener(v -> changeNote());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // DetailAttendeeActivity postpones its enter transition until a profile is laid out.
        getActivity().supportStartPostponedEnterTransition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page on screen counts; its neighbours are resumed too.
        if (getUserVisibleHint() && !interacted) {
            // The flag is set before the request, so later resumes do not log again until
            // DetailAttendeeActivity clears it.
            interacted = true;
            addInteraction("attendee");
        }
    }

    /**
     * Only the exact empty string hides the view; whitespace-only text is shown, and text must be
     * non-null.
     */
    private static void showText(TextView textView, String text) {
        if (text.equals(""))
            textView.setVisibility(View.GONE);
        else
            textView.setText(text);
    }

    private static void colorButton(Button button, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setColor(color);
        button.setBackground(shape);
    }

    /**
     * Mirrors the meeting button's check: networking value 2 stops with a toast.
     */
    private void openChat() {
        if (attendee.getNetworking() == 2) {
            Toast.makeText(getActivity(), "Networking deactivated", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idUser", attendee.getId());
        bundle.putString("name", attendee.getName(getActivity()));
        bundle.putString("urlImage", attendee.getImg(getActivity()));
        // putSerializable needs Attendee to implement Serializable; the chat gets the whole object
        // alongside its id, name and image URL.
        bundle.putSerializable("attendee", attendee);
        bundle.putString("detail", "detailActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The event's dynamic fields shown on profiles (at_profile 1), with this attendee's values:
     * option ids become their texts, and files and links can be opened. Name, position and company
     * are in the header; photos and check boxes are not listed; empty values are left out.
     */
    private ArrayList<JoinProfile> dynamicFields(Context context) {
        ArrayList<JoinProfile> list = new ArrayList<>();
        Map<String, String> values = null;
        // Parsing happens only when the string starts with "{", so null or non-object values give
        // an empty list. Keys are the dynamic field ids as strings.
        if (attendee.getFields() != null && attendee.getFields().startsWith("{"))
            values = GsonSingleton.getInstance().fromJson(attendee.getFields(), new TypeToken<HashMap<String, String>>() {}.getType());
        if (values == null)
            return list;

        for (Join join : DynamicFieldsSingleton.getInstance(context)) {
            // Skipped rows are fields whose at_profile is not 1, fields of type 3 or 4, and refs
            // already in the header.
            if (join.getAt_profile() != 1 || join.getType() == 3 || join.getType() == 4 || HEADER_REFS.contains(join.getRef()))
                continue;
            String value = values.get(String.valueOf(join.getId()));
            // Missing and blank values are dropped; a kept value is used as stored, untrimmed.
            if (value == null || value.trim().equals(""))
                continue;

            String text = value;
            // For fields with options, the value is a comma-separated list of option ids. For
            // example, "2,5" with options 2 "Red" and 5 "Blue" gives "Red, Blue", in the options'
            // order rather than the value's. If no id matches, the raw value is shown.
            if (join.getJoinOptions() != null && join.getJoinOptions().size() > 0) {
                List<String> ids = Arrays.asList(value.split(","));
                ArrayList<String> chosen = new ArrayList<>();
                for (JoinOption option : join.getJoinOptions()) {
                    if (ids.contains(String.valueOf(option.getId())))
                        chosen.add(option.getValue());
                }
                if (chosen.size() > 0)
                    text = TextUtils.join(", ", chosen);
            }

            JoinProfile joinProfile = new JoinProfile();
            joinProfile.setTitle(join.getTitle());
            joinProfile.setRef(join.getRef() == null ? "" : join.getRef());
            joinProfile.setType(join.getType());
            // Type 10 rows show only the text after the last "/", so "a/b/plan.pdf" gives
            // "plan.pdf", and they link to the full value. A value without "/" shows whole,
            // because lastIndexOf returns -1.
            if (join.getType() == 10) {
                joinProfile.setText(value.substring(value.lastIndexOf('/') + 1));
                joinProfile.setLink(value);
            } else {
                joinProfile.setText(text);
                // Other rows get a link only for the link refs, and the link is the raw value
                // rather than the option text.
                if (isLink(joinProfile.getRef()))
                    joinProfile.setLink(value);
            }
            list.add(joinProfile);
        }
        return list;
    }

    /**
     * Events without dynamic fields show the fixed profile: description and links.
     */
    private ArrayList<JoinProfile> fixedFields(Context context) {
        ArrayList<JoinProfile> list = new ArrayList<>();
        // The order of these calls is the display order; addField drops null or blank values.
        addField(list, "About me", "description", attendee.getDescription(context));
        addField(list, "Web", "web", attendee.getWeb(context));
        addField(list, "E-mail", "contactmail", attendee.getContactmail(context));
        addField(list, "LinkedIn", "linkedin", attendee.getLinkedin(context));
        addField(list, "Twitter", "twitter", attendee.getTwitter(context));
        addField(list, "Facebook", "facebook", attendee.getFacebook(context));
        addField(list, "Instagram", "instagram", attendee.getInstagram(context));
        addField(list, "YouTube", "youtube", attendee.getYoutube(context));
        addField(list, "Behance", "behance", attendee.getBehance(context));
        addField(list, "SoundCloud", "soundcloud", attendee.getSoundCloud(context));
        return list;
    }

    private static void addField(ArrayList<JoinProfile> list, String title, String ref, String value) {
        if (value == null || value.trim().equals(""))
            return;
        JoinProfile joinProfile = new JoinProfile();
        joinProfile.setTitle(title);
        joinProfile.setRef(ref);
        joinProfile.setText(value);
        if (isLink(ref))
            joinProfile.setLink(value);
        list.add(joinProfile);
    }

    /**
     * These are the refs whose value is set as a link. "description" is not among them, so "About
     * me" is plain text.
     */
    private static boolean isLink(String ref) {
        return Arrays.asList("web", "linkedin", "twitter", "facebook", "instagram", "youtube",
                "contactmail", "soundcloud", "behance").contains(ref);
    }

    /**
     * Opens a field's file or link (an e-mail address in a mail app) and logs it under its ref.
     */
    private void openField(JoinProfile joinProfile) {
        // contactmail is checked first, so an e-mail row opens a mail chooser, with the address
        // both in the mailto URI and in EXTRA_EMAIL.
        if (joinProfile.getRef().equals("contactmail")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", joinProfile.getLink(), null));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{joinProfile.getLink()});
                startActivity(Intent.createChooser(intent, "Send email..."));
            } catch (Exception e) {
                // If starting the chooser throws, a toast shows, and the interaction below is
                // still logged.
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
            addInteraction("mail");
        } else if (joinProfile.getType() == 10) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(joinProfile.getLink())));
            addInteraction("file");
        } else {
            PreferencesApp.openUrl(joinProfile.getLink(), getActivity());
            // Any other row is logged under its ref, for example "linkedin".
            addInteraction(joinProfile.getRef());
        }
    }

    private void showFavorite() {
        // The state is read from attendee.getFavorite on each call rather than cached here.
        favorite.setImageResource(attendee.getFavorite(getActivity()) == 1 ? R.drawable.ic_star_new : R.drawable.ic_star_new_empty);
    }

    /**
     * The star and the stored favourites change only once the server accepts (error.code 0).
     */
    private void changeFav(final int fav) {
        // getParams runs later, when Volley builds the request, so it reads preferences through
        // the application context captured here.
        final Context context = getActivity().getApplicationContext();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/favorites.php",
                response -> {
                    // Answers arriving after the fragment is detached are dropped, since
                    // getActivity would then return null.
                    if (!isAdded())
                        return;
                    try {
                        // The answer must be an object holding error.code and error.message. Code
                        // 0 stores the new state and redraws the star; any other code shows the
                        // message. Malformed JSON is only printed.
                        JSONObject error = new JSONObject(response).getJSONObject("error");
                        if (error.getInt("code") == 0) {
                            if (fav == 0)
                                PreferencesFavs.deleteFavoriteAttendee(getActivity(), attendee.getId());
                            else
                                PreferencesFavs.addFavoriteAttendee(getActivity(), attendee.getId());
                            showFavorite();
                        } else {
                            Toast.makeText(getActivity(), error.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (isAdded())
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(context));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
                params.put("type", "attendee");
                // The parameter "set" carries the requested state: 1 adds and 0 removes, matching
                // the local update above.
                params.put("set", String.valueOf(fav));
                params.put("content", String.valueOf(attendee.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the note; it is stored locally once the server accepts it (error 0).
     */
    private void changeNote() {
        final Context context = getActivity().getApplicationContext();
        // The text is captured once, so edits made while the request runs are not sent. It is sent
        // untrimmed but stored trimmed.
        final String text = note.getText().toString();
        // The button stays disabled until a response or error arrives, which blocks duplicate
        // sends; both callbacks re-enable it unless the fragment has been detached.
        saveNote.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://eventapp.example/api/index.php",
                response -> {
                    if (!isAdded())
                        return;
                    saveNote.setEnabled(true);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int error = jsonObject.getInt("error");
                        // getString throws JSONException when error_name is absent, so even a
                        // success answer needs that key, or nothing is stored.
                        jsonObject.getString("error_name");
                        if (error == 0) {
                            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), text.trim());
                            attendee.setNote(text.trim());
                            hideKeyboard();
                            // The button shows "OK" for 500 ms, then goes back to the save label.
                            saveNote.setText("OK");
                            new Handler().postDelayed(() -> saveNote.setText(R.string.save), 500);
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("error_name"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (!isAdded())
                        return;
                    saveNote.setEnabled(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
                params.put("id_user", String.valueOf(attendee.getId()));
                params.put("note", text);
                params.put("token", PreferencesNorralix.getToken(context));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(note.getWindowToken(), 0);
    }

    /**
     * Logs what the user did with this profile ("attendee" for viewing it, else the link opened).
     * The answer is not used.
     */
    private void addInteraction(final String text) {
        final Context context = getActivity().getApplicationContext();
        // Both callbacks are empty, so failures pass silently and nothing is retried here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, INTERACTION_URL,
                response -> { },
                error -> { }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
                // user is the profile's id from the arguments, not the signed-in user.
                params.put("user", String.valueOf(idAttendee));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(context));
                params.put("text", text);
                // lang is the device's language code, for example "en".
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
