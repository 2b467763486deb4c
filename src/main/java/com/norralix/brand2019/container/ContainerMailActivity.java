/*
 * Runs the first sign-in step for an event: the user either types an email that the backend
 * checks, or signs in with LinkedIn. The email path posts a user_check_mail action and, by the
 * returned error code, opens the password screen, offers account creation, or shows a dialog. The
 * LinkedIn path takes an access token returned by JoinLinkedin, fetches name, picture and email
 * from LinkedIn's v2 API, and counts replies in a shared pending counter so that one
 * login_register_linkedin post is sent when the counter reaches zero. A successful login stores
 * the token and user id in preferences, then opens an event list or checks attendance for the
 * current event and routes by the returned status.
 */
package com.norralix.brand2019.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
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
import com.norralix.brand2019.JoinLinkedin;
import com.norralix.brand2019.PendingActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.SplashScreenActivity;
import com.norralix.brand2019.SplashScreenMapActivity;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetmapDAOImplem;
import com.norralix.brand2019.loginEventsbox.EventsActivity;
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity;
import com.norralix.brand2019.model.Meetmap;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContainerMailActivity extends AppCompatActivity {



    /**
     * Non-cancelable progress dialog shared by the mail check and the attendance check; each reply
     * path of those requests is responsible for dismissing it.
     */
    private ProgressDialog PD;
    private EditText email;
    private Button next;

    private LinearLayout linkedin;
    private LinearLayout orLayout;


    /**
     * Taken from the "init" intent extra; stays false when the extra is absent.
     */
    private boolean from_init_view = false;

    /**
     * LinkedIn profile values filled by the parse methods; the email is read from this field when
     * the login post is built, while name and picture are read back from preferences.
     */
    private String user_email_linkedin = "";
    private String name_linkedin = "";
    private String last_name_linkedin = "";
    private String picture_linkedin = "";
    /**
     * Number of LinkedIn replies still awaited before the login post; set to 3 in onActivityResult
     * and counted down by linkedinReplyDone.
     */
    private int linkedinPending = 0;


    private static final String host = "api.linkedin.com";
    /**
     * Field projection for the v1 people endpoint; used only by login_linkedin_api.
     */
    private static final String topCardUrl = "https://" + host + "/v1/people/~:(email-address,formatted-name,positions,public-profile-url,picture-urls::(original))";


    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event record loaded in onCreate for the stored event id; its login_linkedin and join_mode
     * values decide which options and dialogs this screen offers.
     */
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_mail);

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Loaded once here; parseJsonCheckMail and most branches of parseJsonIsJoined read this
        // copy rather than querying again.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(this));

        // Clearing token and id makes every visit to this screen start signed out; only a
        // successful login reply stores new values.
        PreferencesNorralix.setToken(this,"");
        PreferencesNorralix.setId(0,this);

        email = findViewById(R.id.container_mail);
        next = findViewById(R.id.container_send);
        linkedin = findViewById(R.id.button_linkedin_login);
        orLayout = findViewById(R.id.or_linkedin);

        // The LinkedIn button and its "or" separator are shown only when the global flag is on and
        // the event's login_linkedin equals 1; every other combination hides both.
        if (SplashScreenActivity.LINKEDIN_ACTIVATED){
            if (meetmap.getLogin_linkedin() == 1){
                linkedin.setVisibility(View.VISIBLE);
                orLayout.setVisibility(View.VISIBLE);
            }else {
                linkedin.setVisibility(View.GONE);
                orLayout.setVisibility(View.GONE);
            }
        }else {
            linkedin.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);
        }

        PD = new ProgressDialog(this);
        // Not cancelable, so the back key cannot hide it while a request is still pending.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Checking the email");

        if (getIntent().hasExtra("init")){
            from_init_view = getIntent().getBooleanExtra("init",false);
        }

        // Styling follows the stored event type: 0 uses the app logo and color, 1 uses the "Me"
        // logo and color, 2 uses a bundled drawable and color resource. Any other value leaves the
        // layout's default look. The field gets a 2px outline and the button a filled background,
        // both with corner radius 40.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0){
            ImageView logo_norralix = findViewById(R.id.login_logo_norralix);
            final String logo = PreferencesNorralix.getAppLogo(this);
            // An empty logo string skips Picasso, so the layout's own image stays.
            if (!logo.equals("")){
                Picasso.get().load(logo).into(logo_norralix);
            }
            GradientDrawable userDrawable = new GradientDrawable();
            userDrawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            userDrawable.setCornerRadius(40);
            email.setBackground(userDrawable);

            GradientDrawable nextDrawable = new GradientDrawable();
            nextDrawable.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            nextDrawable.setCornerRadius(40);
            nextDrawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(nextDrawable);
        }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1){
            ImageView logo_norralix = findViewById(R.id.login_logo_norralix);
            final String logo = PreferencesNorralix.getMeLogo(this);
            if (!logo.equals("")){
                Picasso.get().load(logo).into(logo_norralix);
            }
            int color = PreferencesNorralix.getMeColor(this);
            GradientDrawable userDrawable = new GradientDrawable();
            userDrawable.setStroke(2, color);
            userDrawable.setCornerRadius(40);
            email.setBackground(userDrawable);

            GradientDrawable nextDrawable = new GradientDrawable();
            nextDrawable.setStroke(1, color);
            nextDrawable.setCornerRadius(40);
            nextDrawable.setColor(color);
            next.setBackground(nextDrawable);
        }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2){
            ImageView logo_norralix = findViewById(R.id.login_logo_norralix);
            // Type 2 ignores stored logo and color and always uses the bundled resources.
            logo_norralix.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            GradientDrawable userDrawable = new GradientDrawable();
            userDrawable.setStroke(2, getResources().getColor(R.color.blackEventsBox));
            userDrawable.setCornerRadius(40);
            email.setBackground(userDrawable);

            GradientDrawable nextDrawable = new GradientDrawable();
            nextDrawable.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            nextDrawable.setCornerRadius(40);
            nextDrawable.setColor(getResources().getColor(R.color.blackEventsBox));
            next.setBackground(nextDrawable);
        }

    }

    public void password(View v){

    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Shows the progress dialog before posting; both listeners in checkMail dismiss it.
     */
    public void next(View v){
        PD.show();
        checkMail();

    }




    /**
     * Request code 222 ties this launch to the onActivityResult branch that starts the profile
     * fetch.
     */
    public void linkedinJoin(View view){
        Intent intent = new Intent(getApplicationContext(),JoinLinkedin.class);
        startActivityForResult(intent,222);
    }


    /**
     * Sends a GET to the v2 me endpoint with the token as a Bearer header. Both the success and
     * the error listener count down linkedinPending, so a failed name request does not stop the
     * login post, which then uses whatever name preferences already hold.
     */
    private void requestName(final String authToken) {

        String uri = "https://api.linkedin.com/v2/me";

        StringRequest mRequest = new StringRequest(Request.Method.GET, uri,
                response -> {
                    try {
                        // A parse error is only logged; the count-down below still runs because it
                        // sits after the try block.
                        parseJSONgetName(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    linkedinReplyDone();

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linkedinReplyDone();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(mRequest);
    }


    /**
     * Both getString calls run before any assignment, so if either key is missing the
     * JSONException leaves fields and preferences unchanged.
     */
    private void parseJSONgetName(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String name = jsonObject.getString("localizedFirstName");
        String last_name = jsonObject.getString("localizedLastName");

        name_linkedin = name;
        last_name_linkedin = last_name;

        // Stored in preferences because loginLinkedin reads the name from there, not from the
        // fields.
        PreferencesNorralix.setNameLinkedin(getApplicationContext(),name_linkedin);
        PreferencesNorralix.setLastNameLinkedin(getApplicationContext(),last_name_linkedin);
    }


    /**
     * Same pattern as requestName, with a projection asking for the profile picture's display
     * image streams; errors and parse failures still count down the pending counter.
     */
    private void requestImage(final String authToken) {

        String uri = "https://api.linkedin.com/v2/me?projection=(id,profilePicture(displayImage~:playableStreams))";

        StringRequest mRequest = new StringRequest(Request.Method.GET, uri,
                response -> {
                    try {
                        parseJSONgetImage(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    linkedinReplyDone();

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linkedinReplyDone();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(mRequest);
    }

    /**
     * Walks profilePicture, then "displayImage~", then its elements array; a missing key at any
     * level throws and is caught in requestImage.
     */
    private void parseJSONgetImage(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        JSONObject profilePicture = jsonObject.getJSONObject("profilePicture");

        JSONObject displayImage = profilePicture.getJSONObject("displayImage~");


        JSONArray elements = displayImage.getJSONArray("elements");

        // The last element and its last identifier hold the image URL
        if (elements.length() > 0){
            JSONObject object = elements.getJSONObject(elements.length() - 1);
            JSONArray identifiers = object.getJSONArray("identifiers");
            // With no elements or no identifiers the picture preference keeps whatever value it
            // held before.
            if (identifiers.length() > 0){
                JSONObject last = identifiers.getJSONObject(identifiers.length() - 1);
                String identifier = last.getString("identifier");
                picture_linkedin = identifier;
                PreferencesNorralix.setImageLinkedin(getApplicationContext(),picture_linkedin);
            }
        }
    }


    /**
     * doInBackground only queues the Volley request and hands the token on unchanged;
     * onPostExecute runs on the main thread and starts the next task, so requests are queued in
     * the order name, image, email without waiting for any reply.
     */
    private class getNameLinkedin extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... strings) {
            requestName(strings[0]);
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            new getImageLinkedin().execute(s);
        }
    }

    private class getImageLinkedin extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... strings) {
            requestImage(strings[0]);
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            new getEmailLinkedin().execute(s);
        }
    }

    /**
     * Last task in the chain; after queueing the email request nothing further is started.
     */
    private class getEmailLinkedin extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... strings) {
            requestEmail(strings[0]);
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }



    /**
     * Unlike the name and image requests, the error listener here only shows a toast and does not
     * count down, so after a failed email request the counter stays above zero and loginLinkedin
     * is not called.
     */
    private void requestEmail(final String authToken) {

        String uri = "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))";

        StringRequest mRequest = new StringRequest(Request.Method.GET, uri,
                response -> {
                    try {
                        parseJSONgetResult(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(mRequest);
    }


    /**
     * Example: after onActivityResult sets 3, the name reply makes it 2, the image reply 1, and
     * the email reply 0, which triggers loginLinkedin once; replies may land in any order.
     */
    private void linkedinReplyDone(){
        linkedinPending--;
        if (linkedinPending == 0){
            loginLinkedin();
        }
    }

    /**
     * Uses only the first element's "handle~" emailAddress; any further addresses in the list are
     * ignored.
     */
    private void parseJSONgetResult(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        JSONArray elements = jsonObject.getJSONArray("elements"); //results array

        if (elements.length() > 0){
            JSONObject object = elements.getJSONObject(0);
            JSONObject handle = object.getJSONObject("handle~");
            String email = handle.getString("emailAddress");

            user_email_linkedin = email;
            PreferencesNorralix.setEmailLinkedin(getApplicationContext(),user_email_linkedin);

            // The login post is sent only after the email is parsed, and only when at least one
            // element exists. With an empty list nothing happens and the user gets no message.
            // Name and picture are read from preferences when the request body is built, so the
            // post also waits until the name and image replies have arrived.
            linkedinReplyDone();
        }
    }



    /**
     * Posts the login_register_linkedin action; the reply goes to parseJsonLoginLinkedin, a parse
     * failure shows the no-internet toast, and a network error shows a fixed English toast.
     */
    private void loginLinkedin(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",  //Petición de datos por POST
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonLoginLinkedin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContainerMailActivity.this,"No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> parametros = new HashMap<String, String>();
                parametros.put("action","login_register_linkedin");
                parametros.put("api_key","YOUR_API_KEY");
                //linkedin
                parametros.put("mail",user_email_linkedin);
                parametros.put("os","android");
                // The LinkedIn URL, company and position are always sent as empty strings.
                parametros.put("url_linkedin","");
                // Name, last name and picture are read from preferences when Volley builds the
                // body, after the name and image replies have stored them.
                parametros.put("name",PreferencesNorralix.getNameLinkedin(ContainerMailActivity.this.getApplicationContext()));
                parametros.put("last_name",PreferencesNorralix.getLastNameLinkedin(ContainerMailActivity.this.getApplicationContext()));
                parametros.put("company","");
                parametros.put("position","");
                parametros.put("picture",PreferencesNorralix.getImageLinkedin(ContainerMailActivity.this.getApplicationContext()));

                return parametros;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);   //Agregamos nuestro objeto StringRequest a la Cola de Peticiones
    }

    /**
     * Reads error and error_name first; on error 0 stores the returned token and id, then routes
     * by event type, otherwise shows error_name in a toast.
     */
    public void parseJsonLoginLinkedin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        // getString throws when error_name is absent even if error is 0, and the caller then shows
        // the no-internet toast instead of continuing.
        String error_name = jsonObject.getString("error_name");

        if (error == 0){
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            PreferencesNorralix.setToken(ContainerMailActivity.this,token);
            PreferencesNorralix.setId(id,ContainerMailActivity.this);



            // Type 0 checks attendance for the current event before moving on; types 1 and 2 open
            // their event lists and close this screen; any other type stays here.
            if (PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                isJoined();
            }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                Intent intent = new Intent(getApplicationContext(),EventsActivity.class);
                startActivity(intent);
                finish();
            }else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2){
                Intent intent = new Intent(getApplicationContext(),EventsBoxActivity.class);
                startActivity(intent);
                finish();
            }
        }else {
            Toast.makeText(ContainerMailActivity.this,error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts attendee_get_my with the event id, token and user id from preferences, so it must run
     * after parseJsonLoginLinkedin has stored the token and id.
     */
    private void isJoined(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",  //Petición de datos por POST
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Shown when the reply arrives; parseJsonIsJoined dismisses it on every
                        // path, and the catch below dismisses it on a parse failure.
                        PD.show();
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> parametros = new HashMap<String, String>();
                parametros.put("action","attendee_get_my");
                parametros.put("event",String.valueOf(PreferencesNorralix.getIdEvent(ContainerMailActivity.this.getApplicationContext())));
                parametros.put("token",PreferencesNorralix.getToken(ContainerMailActivity.this.getApplicationContext()));
                parametros.put("user",PreferencesNorralix.getId(ContainerMailActivity.this.getApplicationContext()));
                parametros.put("os","android");

                return parametros;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);   //Agregamos nuestro objeto StringRequest a la Cola de Peticiones
    }

    /**
     * A total of 0 means no attendance record for the event; otherwise the result's status and
     * register_validated values pick one of five outcomes.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int total = jsonObject.getInt("total");
        String error_name = jsonObject.getString("error_name");

        if(total == 0){
            // This branch reloads the event record from the database instead of using the field
            // loaded in onCreate.
            Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getApplicationContext()));
            PD.dismiss();
            // Join mode 0 opens the dynamic join screen; any other value shows the rejected
            // dialog, whose button closes this screen.
            if (meetmap.getJoin_mode() == 0){
                Intent intent = new Intent(getApplicationContext(),JoinDynamicActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .show();
            }
        }else {
            JSONObject result = jsonObject.getJSONObject("result");
            int status = result.getInt("status");
            int register_vald = result.getInt("register_validated");

            // Maps the server's two values to one outcome. Example: status 1 with
            // register_validated 1 gives 3; status 3 gives 1; status 2 gives 2. Because the
            // default is 0, an unlisted status or register_validated value falls into the
            // outcome-0 branch.
            int result_status = 0;
            if(status == 0){
                result_status = 0;
            }else if(status == 1){
                if(register_vald == 0){
                    result_status = 2;
                }else if(register_vald == 1) {
                    result_status = 3;
                }else if(register_vald == 2){
                    result_status = 4;
                }
            }else if(status == 3){
                result_status = 1;
            }else if(status == 2){
                result_status = 2;
            }

            // Join mode 0 stores state 3 and opens the join screen with an empty token; join mode
            // 1 clears token, QR and id, signing the user out, and says they are not joined; any
            // other mode does nothing.
            if (result_status == 0){
                if (meetmap.getJoin_mode() == 0){
                    PreferencesNorralix.setState(3,ContainerMailActivity.this);
                    Intent intent = new Intent(ContainerMailActivity.this,JoinDynamicActivity.class);
                    intent.putExtra("token","");
                    startActivity(intent);
                }else if (meetmap.getJoin_mode() == 1){
                    PreferencesNorralix.setToken(ContainerMailActivity.this,"");
                    PreferencesNorralix.setQR(ContainerMailActivity.this,"");
                    PreferencesNorralix.setId(0,ContainerMailActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept),null)
                            .show();
                }
            }else if (result_status == 1){
                // Approved attendee: stores state 1, opens the map splash and closes this screen.
                PreferencesNorralix.setState(1,ContainerMailActivity.this);
                startActivity(new Intent(ContainerMailActivity.this,SplashScreenMapActivity.class));
                finish();
            }else if (result_status == 2){
                // Stores state 2 and opens the pending screen; this screen stays on the back
                // stack.
                PreferencesNorralix.setState(2,ContainerMailActivity.this);
                startActivity(new Intent(ContainerMailActivity.this,PendingActivity.class));
            }else if (result_status == 3){
                // Outcome 3 stores state 4 and opens the join screen with an empty token.
                PreferencesNorralix.setState(4,ContainerMailActivity.this);
                Intent intent = new Intent(ContainerMailActivity.this,JoinDynamicActivity.class);
                intent.putExtra("token","");
                startActivity(intent);
            }else if(result_status == 4){
                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .show();
            }
        }
        // Final dismissal for the non-zero total path; the zero-total path already dismissed at
        // its start.
        PD.dismiss();
    }

    /**
     * Starts a LinkedIn SDK session with the basic profile and email scopes; on success it issues
     * a GET for topCardUrl through APIHelper, and on auth failure it shows the no-internet toast.
     */
    public void login_linkedin_api(){
        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(ContainerMailActivity.this, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {

                    }

                    @Override
                    public void onApiError(LIApiError liApiError) {

                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            }
        },true);
    }

    private static Scope buildScope() {
        // Requests read access to the basic profile and the email address.
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }


    /**
     * Request code 222 carries the access token from JoinLinkedin; any other result code leaves
     * the LinkedIn chain unstarted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    data.getStringExtra("access_token");
                }
                break;

            case 222:
                if (resultCode == RESULT_OK) {
                    String accessToken = data.getStringExtra("access_token");

                    // The counter must be set before the chain starts, since each reply counts it
                    // down and only the step to exactly zero sends the login.
                    linkedinPending = 3;
                    new getNameLinkedin().execute(accessToken);

                }



        }
    }


    /**
     * Posts user_check_mail with the field text; both listeners dismiss the progress dialog, and a
     * network error also shows the no-internet toast.
     */
    private void checkMail(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",  //Petición de datos por POST
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing so any dialog opened by parseJsonCheckMail
                            // is not covered by the progress overlay.
                            PD.dismiss();
                            parseJsonCheckMail(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> parametros = new HashMap<String, String>();
                parametros.put("action","user_check_mail");
                // The typed text is sent as is, without trimming.
                parametros.put("mail",email.getText().toString());
                parametros.put("os","android");

                return parametros;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);   //Agregamos nuestro objeto StringRequest a la Cola de Peticiones
    }

    /**
     * Error 0 means the mail is known and opens the password screen; 1 shows an invalid-mail
     * dialog; 3 means no account and offers registration or refuses by join mode; any other code
     * shows the no-internet toast.
     */
    public void parseJsonCheckMail(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0){
            Intent intent = new Intent(this,ContainerPasswordActivity.class);
            // Passed on trimmed, unlike the value sent in the check request.
            intent.putExtra("email",email.getText().toString().trim());
            startActivity(intent);
        }else if (error == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Invalid mail")
                    .setPositiveButton("OK",null)
                    .show();
        }else if (error == 3){
            // This branch reads the static SplashScreenActivity.EVENT_TYPE rather than the event
            // type in preferences.
            if (SplashScreenActivity.EVENT_TYPE == 0){
                if (meetmap.getJoin_mode() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                    // Inflates the create-account layout into a non-cancelable dialog whose close
                    // and "no" buttons only dismiss it.
                    LayoutInflater thisInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = thisInflater.inflate(R.layout.dialog_create_account, null);
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();

                    ImageButton closeButton = dialogView.findViewById(R.id.create_account_close);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    Button no = dialogView.findViewById(R.id.create_account_button_no);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    Button yes = dialogView.findViewById(R.id.create_account_button_yes);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                            // The register screen receives the untrimmed field text.
                            intent.putExtra("email",email.getText().toString());
                            startActivity(intent);
                        }
                    });
                    // Both buttons get the event color as a tint, but setBackground below replaces
                    // the "no" button's tinted background with a 2px outline of that color, so
                    // "no" ends up outlined with colored text while "yes" stays filled.
                    yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                    drawable.setCornerRadius(5);
                    no.setBackground(drawable);
                    no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                    alertDialog.show();
                }else if (meetmap.getJoin_mode() == 1){
                    // Join mode 1 clears token, QR and id, then tells the user the mail was not
                    // found instead of offering registration; any other join mode shows nothing.
                    PreferencesNorralix.setToken(ContainerMailActivity.this,"");
                    PreferencesNorralix.setQR(ContainerMailActivity.this,"");
                    PreferencesNorralix.setId(0,ContainerMailActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.ml_mail_not_found_title))
                            .setMessage(getResources().getString(R.string.ml_mail_not_found_message))
                            .setPositiveButton("OK",null)
                            .show();
                }
            }else {
                // For any event type other than 0, the create-account dialog is offered regardless
                // of join mode.
                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                LayoutInflater thisInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = thisInflater.inflate(R.layout.dialog_create_account, null);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();

                ImageButton closeButton = dialogView.findViewById(R.id.create_account_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                Button no = dialogView.findViewById(R.id.create_account_button_no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                Button yes = dialogView.findViewById(R.id.create_account_button_yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                        intent.putExtra("email",email.getText().toString());
                        startActivity(intent);
                    }
                });
                yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                drawable.setCornerRadius(5);
                no.setBackground(drawable);
                no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();
            }
        }else {
            // The progress dialog was already dismissed in checkMail before parsing, so this call
            // only repeats it.
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
}
