/*
 * Contact screen that lets the user send a subject and a message about the current event to a
 * remote API. onCreateView tints the fields and the button with the colour from
 * PreferencesNorralix, records a page interaction, shows the event's contact text from the local
 * database and wires up the send button. A click validates both fields, disables the button and
 * calls sendContact, which posts a Volley form request whose reply goes to parseJSONsendContact.
 * The button becomes clickable again when the request fails, when the reply cannot be parsed, or
 * after parsing, unless the fragment has been detached by then.
 */
package com.norralix.brand2019;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapContactFragment extends Fragment {
    private EditText subject;
    private TextView subjectTitle;

    private EditText message;
    private TextView messageTitle;
    private Button send;
    private TextView contact_text;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without this call, onPrepareOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Clears whatever the host activity added, so this screen shows no menu items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_contact, container, false);

        subject = (EditText) v.findViewById(R.id.contact_subject);
        message = (EditText) v.findViewById(R.id.contact_message);
        send = (Button) v.findViewById(R.id.contact_send_message);
        contact_text = (TextView) v.findViewById(R.id.contact_text);

        subjectTitle = (TextView) v.findViewById(R.id.contact_subject_title);
        messageTitle = (TextView) v.findViewById(R.id.contact_message_title);

        // These casts require the field and button backgrounds in the layout to be
        // GradientDrawable shapes; any other drawable throws ClassCastException here. The fields
        // get a 1-pixel stroke in the preferred colour, while the button gets a fill in that
        // colour.
        GradientDrawable shapeDrawable = (GradientDrawable)subject.getBackground();
        shapeDrawable.setStroke(1, PreferencesNorralix.getColor(getContext()));
        GradientDrawable shapeDrawable2 = (GradientDrawable)message.getBackground();
        shapeDrawable2.setStroke(1, PreferencesNorralix.getColor(getContext()));

        subjectTitle.setTextColor(PreferencesNorralix.getColor(getContext()));
        messageTitle.setTextColor(PreferencesNorralix.getColor(getContext()));

        GradientDrawable shapeDrawable3 = (GradientDrawable) send.getBackground();
        shapeDrawable3.setColor(PreferencesNorralix.getColor(getActivity()));

        new AccesPageAPI(getActivity(), 24).addInteraction();

        // Looks up the event whose id is stored in preferences. Its contact text is hidden
        // entirely when empty, so no blank line is left behind.
        Meetmap m = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getActivity()), PreferencesNorralix.getIdEvent(getActivity()));
        contact_text.setText(m.getContact_text());
        if(m.getContact_text().equals(""))
            contact_text.setVisibility(View.GONE);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject is checked before the message, so if both are blank only the subject
                // warning appears. Input made only of whitespace counts as blank.
                if(subject.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_empty_subject), Toast.LENGTH_SHORT).show();
                } else if(message.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_empty_message), Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling the button stops a second tap from queuing a duplicate request
                    // while this one is in flight.
                    send.setClickable(false);
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_sending_message), Toast.LENGTH_SHORT).show();
                    sendContact();
                }
            }
        });

        return v;
    }

    private void sendContact() {
        // Volley delivers onResponse and onErrorResponse on the main thread, so both may update
        // views and show toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The user may have left the screen while the request ran.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        try {
                            parseJSONsendContact(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            send.setClickable(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detach guard as in onResponse; getResources() would throw if the
                        // fragment were no longer attached to an activity.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        send.setClickable(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_contact");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("subject", subject.getText().toString().trim());
                params.put("message", message.getText().toString().trim());
                // Sends the device's ISO language code, such as "en" or "fr".
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("token", String.valueOf(PreferencesNorralix.getToken(getActivity())));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendContact(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        // getInt and getString throw JSONException when their key is absent, which sends control
        // to the catch in onResponse and re-enables the button. The error_name value itself is not
        // used.
        int error = obj.getInt("error");
        obj.getString("error_name");

        // Only error code 0 counts as success, which shows a toast and clears both fields. Any
        // other code leaves the typed text in place without a message.
        if(error==0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.contact_message_sent), Toast.LENGTH_SHORT).show();

            subject.setText("");
            message.setText("");
        }

        // Reached for every reply that parses, success or not, so the user can send again.
        send.setClickable(true);
    }
}
