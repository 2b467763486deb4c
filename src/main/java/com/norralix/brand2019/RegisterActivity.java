/*
 * Registers a user for the current event, either with an email and password form or through a
 * LinkedIn sign-in whose profile fields go to the same backend endpoint. Both paths POST form
 * parameters to REGISTER_URL through the shared Volley queue, and both replies are handled the
 * same way. On error code 0 the token and user id are stored in PreferencesNorralix, and the
 * screen moves on to the activity chosen by the stored event type. The LinkedIn path depends on
 * onActivityResult handing the sign-in result back to LISessionManager.
 */
package com.norralix.brand2019;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.norralix.brand2019.DynamicJoin.JoinDynamicActivity;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.dao.SessionsDAOImplem;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    //EDITTEXT
    private Button registerLinkedin;
    private TextView email;
    private TextView password;
    private TextView password2;
    private String tokenRegister;
    /**
     * Set by register(View) on each tap; each is true when its field still matches the value last
     * sent.
     */
    private boolean sameMail = false;
    private boolean samePw = false;
    /**
     * Last submitted email and password, kept so that a repeat tap with unchanged input sends no
     * second request; both are cleared after a reply is parsed or a request fails.
     */
    private String emailEdit = "";
    private String pwEdit = "";
    private int idUser;

    // CONNECTION LINKEDIN
    private static final String host = "api.linkedin.com";
    /**
     * Field selector for the LinkedIn profile call: email, first and last name, picture URL,
     * formatted name, positions, public profile URL and the original picture URLs.
     */
    private static final String topCardUrl = "https://" + host + "/v1/people/~:(email-address,first-name,last-name,picture-url,formatted-name,positions,public-profile-url,picture-urls::(original))";

    //TODOS LOS DAOS DE LA BASE DE DATOS
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;

    // OBJECTS
    private Meetmap meetmap;
    private ImageView imageViewLogo;

    //VOLLEY API REGISTER
    private String REGISTER_URL = "https://events.example/api/index.php";

    /**
     * Sent as the api_key parameter with both kinds of request.
     */
    private final String API_STRING = "YOUR_API_KEY";

    /**
     * Event id read from preferences in onCreate.
     */
    private int EVENT_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        LinearLayout linearLayout = findViewById(R.id.scrollLogin);
        linearLayout.setBackgroundColor(PreferencesNorralix.getColor(this));

        // ACCEDER A LA BASE DE DATOS
        daoFactory = new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // VINCULAR CON EL LAYOUT
        registerLinkedin = findViewById(R.id.registerLinkedin);
        email = findViewById(R.id.mailRegister);
        password = findViewById(R.id.passwordRegister);
        password2 = findViewById(R.id.passwordRegister2);
        imageViewLogo = findViewById(R.id.imageViewLogo);

        // Loads the stored event by the id in preferences so its logo can be shown; Picasso loads
        // it asynchronously, and an empty logo leaves the layout's image as it is.
        meetmap = meetmapDAOImplem.selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this));

        if (!meetmap.getLogo().equals("")) {
            Picasso.get().load(meetmap.getLogo()).into(imageViewLogo);
        }

    }

    /**
     * Takes a View so it can act as a click handler; it starts the LinkedIn sign-in flow.
     */
    public void registerLinkedin(View view) {
        login_linkedin_api();
    }

    public void condiciones(View view) {
        PreferencesApp.openUrl("http://events.example/app_terms.php", getApplicationContext());
    }

    public void politica(View view) {
        PreferencesApp.openUrl("http://events.example/app_privacy.php", getApplicationContext());
    }

    public void goLogin(View view) {
        finish();
    }

    //REGISTRO USUARIO
    public void register(View view) {
        // Sends a request only when both password fields match and the email or password differs
        // from what was last sent. For example, tapping twice with a@x and pw1 sends one request,
        // because on the second tap sameMail and samePw are both true until the reply clears the
        // remembered values.
        if (password.getText().toString().equals(password2.getText().toString())) {
            if (email.getText().toString().equals(emailEdit)) {
                sameMail = true;
            } else {
                emailEdit = email.getText().toString();
                sameMail = false;
            }

            if (password.getText().toString().equals(pwEdit)) {
                samePw = true;
            } else {
                pwEdit = password.getText().toString();
                samePw = false;
            }

            if (!sameMail || !samePw) {
                register();
            }

        } else {
            // On a mismatch the remembered values are forgotten, so the next tap with matching
            // passwords sends again.
            Toast.makeText(this, getString(R.string.ml_pw_match), Toast.LENGTH_SHORT).show();
            emailEdit = "";
            pwEdit = "";
        }
    }

    public void register() {
        // Values are read from the fields when Volley builds the body, and they are trimmed, while
        // the repeat check above compares the untrimmed text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONregister(response);
                    // The reset runs only after parsing completes; a reply that throws
                    // JSONException leaves the remembered values set.
                    emailEdit = "";
                    pwEdit = "";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, including HTTP error statuses and timeouts, is
                        // reported with this one connection message.
                        Toast.makeText(RegisterActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                        emailEdit = "";
                        pwEdit = "";
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                params.put("api_key", API_STRING);
                params.put("user", email.getText().toString().trim());
                params.put("password", password.getText().toString().trim());
                // The device's ISO language code, such as es or en.
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //PARSEAR JSON REGISTRO USUARIO
    private void parseJSONregister(String response) throws JSONException {
        // Both 'error' and 'error_name' must be present even on success, or JSONException is
        // thrown before the branch; a success reply also needs 'token' and 'id'.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            PreferencesNorralix.setToken(this, token);
            PreferencesNorralix.setId(id, this);

            // Event type 0 opens the dynamic join screen with the token as an extra, 1 the
            // multi-event list and 2 the single-event box; any other value stores the credentials
            // but keeps this screen open.
            if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                // DYNAMIC JOIN
                Intent intent = new Intent(this, JoinDynamicActivity.class);
                intent.putExtra("token", token);
                startActivity(intent);
                // finish() removes this screen from the back stack, so Back does not return to
                // registration.
                finish();

            } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                //NORRALIX MULTI EVENTOS
                startActivity(new Intent(getApplicationContext(), EventsActivity.class));
                finish();

            } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                //BOX NORRALIX UN EVENTO
                startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
                finish();
            }

        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    //REGISTRO USUARIO LINKEDIN
    private void registerLinkedin(final JSONObject reponse) throws JSONException {
        // Each optional field starts empty, so a missing value is sent as an empty parameter.
        String mail = "";
        String url_linkedin = "";
        String position = "";
        String first_name = "";
        String last_name = "";
        String industry = "";
        String summary = "";
        String picture = "";
        String company = "";

        // JSONObject.get throws JSONException when a key is absent, so these five profile keys are
        // required; onApiSuccess catches and prints that exception, and no request is sent.
        mail = reponse.get("emailAddress").toString();
        url_linkedin = reponse.get("publicProfileUrl").toString();
        first_name = reponse.get("firstName").toString();
        last_name = reponse.get("lastName").toString();
        picture = reponse.get("pictureUrl").toString();

        // Only the first listed position is used, and only when '_total' is nonzero; for example,
        // _total 2 with values [A, B] takes the company name, industry, summary and title from A.
        if (reponse.has("positions")) {
            String positions = reponse.getString("positions");
            JSONObject job = new JSONObject(positions);

            if (job.getInt("_total") != 0) {
                String result = job.getString("values");
                JSONArray jsonArray = new JSONArray(result);
                String positionStr = jsonArray.get(0).toString();
                JSONObject jsonObject = new JSONObject(positionStr);
                if (jsonObject.has("company")) {
                    String companyStr = jsonObject.getString("company");
                    JSONObject jsonObject1 = new JSONObject(companyStr);

                    if (jsonObject1.has("name")) {
                        company = jsonObject1.getString("name");
                    }

                    if (jsonObject1.has("industry")) {
                        industry = jsonObject1.getString("industry");
                    }

                    // Summary and title are read only inside the company check, so a position
                    // without a company object sends all four fields empty.
                    if (jsonObject.has("summary")) {
                        summary = jsonObject.getString("summary");
                    }

                    if (jsonObject.has("title")) {
                        position = jsonObject.getString("title");
                    }

                }

            }

        }

        // Copied into final locals because the anonymous request subclass below captures them, and
        // the originals are reassigned above.
        final String finalCompany = company;
        final String finalPosition = position;
        final String finalSummary = summary;
        final String finalIndustry = industry;
        final String finalMail = mail;
        final String finalUrl_linkedin = url_linkedin;
        final String finalFirst_name = first_name;
        final String finalLast_name = last_name;
        final String finalPicture = picture;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply is handled by the same rules as email registration.
                    parseJsonRegisterLinkedin(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "login_register_linkedin");
                params.put("api_key", API_STRING);
                params.put("mail", finalMail);
                params.put("url_linkedin", finalUrl_linkedin);
                params.put("name", finalFirst_name);
                params.put("last_name", finalLast_name);
                params.put("company", finalCompany);
                params.put("position", finalPosition);
                params.put("picture", finalPicture);
                params.put("description", finalSummary);
                // Location is always sent empty.
                params.put("location", "");
                params.put("industry", finalIndustry);
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    //PARSEAR JSON REGISTRO USUARIO LINKEDIN SI ES REGISTRO O LOGIN
    public void parseJsonRegisterLinkedin(String result) throws JSONException {
        // The same reply shape serves both a new and an existing LinkedIn account. Handling
        // mirrors parseJSONregister, so the error check and event-type routing are written out in
        // both places.
        JSONObject jsonObject = new JSONObject(result);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            PreferencesNorralix.setToken(this, token);
            PreferencesNorralix.setId(id, this);

            if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                //DYNAMIC JOIN
                Intent intent = new Intent(this, JoinDynamicActivity.class);
                intent.putExtra("token", token);
                startActivity(intent);
                finish();

            } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                //NORRALIX MULTI EVENTOS
                startActivity(new Intent(getApplicationContext(), EventsActivity.class));
                finish();

            } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                //BOX NORRALIX UN EVENTO
                startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
                finish();
            }

        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    //crear usuario si es login linkedin
    public void login_linkedin_api() {

        // Sign-in asks for the scopes from buildScope; on success the profile at topCardUrl is
        // fetched and passed to registerLinkedin(JSONObject).
        final LISessionManager liSessionManager = LISessionManager.getInstance(getApplicationContext());
        liSessionManager.init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {

                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(RegisterActivity.this, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse result) {
                        try {
                            Log.e("result", String.valueOf(result.getResponseDataAsJson()));

                            // Any exception from reading the JSON or from registerLinkedin is
                            // caught below, and the flow stops after printing it.
                            registerLinkedin(result.getResponseDataAsJson());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError error) {
                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {
            }
        }, true);
    }


    /**
     * The email scope supplies emailAddress, which registerLinkedin(JSONObject) reads as a
     * required key.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in completion reaches the AuthListener through this call to LISessionManager.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

}
