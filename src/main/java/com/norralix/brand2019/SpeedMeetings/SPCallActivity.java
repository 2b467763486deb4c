/*
 * Runs a speed-meeting video call in a WebView. The room address comes from the intent's "call"
 * extra, and "?skipMediaPermissionPrompt" is appended to it. On API 23 and up, the page loads only
 * once camera and audio runtime permissions are granted. Inside the page, media requests are
 * granted only when their origin matches the room's scheme, host and port. When the screen is
 * finishing, setDone posts mm_set_done for the meeting, and the reply's status is emitted as
 * meeting_update over the socket.
 */
package com.norralix.brand2019.SpeedMeetings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPCallActivity extends AppCompatActivity {
    /**
     * Set from the intent in onCreate; both loadEmbeddedRoomUrl and isRoomOrigin read it.
     */
    private String roomUrlString = "";
    private String roomParameters = "?skipMediaPermissionPrompt";
    private static final int PERMISSION_REQUEST_CODE = 1234;
    private WebView webView;
    /**
     * MODIFY_AUDIO_SETTINGS is a normal permission granted at install, so in practice only CAMERA
     * and RECORD_AUDIO end up pending.
     */
    private String[] requiredDangerousPermissions = {Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};
    private SpeedMeeting spMeeting;
    // Set once the user has refused a permission for good, so the system would refuse any new
    // request at once.
    private boolean permissionsRefused;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = findViewById(R.id.speedmeeting_call);
        // Each call starts without cached pages or back history left from earlier calls.
        webView.clearCache(true);
        webView.clearHistory();
        spMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");
        roomUrlString = getIntent().getStringExtra("call");
        WebViewUtils.configureWebView(webView);
        webView.setWebChromeClient(new SPCallActivity.CustomWebChromeClient(this));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // getUrl stays null until the first load, so this runs on each resume until the room has
        // loaded, and a later resume does not reload a running call.
        if (webView.getUrl() == null) {
            // Below API 23 permissions are granted at install, so the room loads at once.
            if (Build.VERSION.SDK_INT >= 23 && isPendingPermissions()) {
                requestCameraAndAudioPermissions();
            } else {
                loadEmbeddedRoomUrl();
            }
        }
    }

    private void loadEmbeddedRoomUrl() {
        webView.loadUrl(roomUrlString + roomParameters);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, holds no denial and loads
            // the room. While anything is denied, only the still-missing permissions are asked
            // again and the page stays blank; once none of them may be asked again ("don't ask
            // again"), nothing more is asked.
            if (grantResultsContainsDenials(grantResults)) {
                // Example: camera refused with "don't ask again" and audio refused plainly; audio
                // still shows a rationale, so the flag is cleared and the request repeats.
                permissionsRefused = true;
                for (String permission : permissions) {
                    if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(permission)) {
                        permissionsRefused = false;
                    }
                }
                if (Build.VERSION.SDK_INT >= 23 && isPendingPermissions()) {
                    requestCameraAndAudioPermissions();
                }
            } else {
                loadEmbeddedRoomUrl();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraAndAudioPermissions() {
        if (permissionsRefused) {
            return;
        }
        requestPermissions(getPendingPermissions(), PERMISSION_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private String[] getPendingPermissions() {
        List<String> permissions = new ArrayList<>();
        for (String permission : requiredDangerousPermissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    private boolean isPendingPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            return getPendingPermissions().length > 0;
        }
    }

    /**
     * An empty array returns false, which the caller treats as success and loads the room.
     */
    private boolean grantResultsContainsDenials(int[] grantResults) {
        for (int permissionScope : grantResults) {
            if (permissionScope == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Compares scheme and host without regard to case, and ports exactly. getPort is -1 when no
     * port is written, so two addresses without ports match, while an origin with an explicit 443
     * does not match a room address without one. A null origin, a null room address, or a room
     * address lacking scheme or host gives false.
     */
    private boolean isRoomOrigin(Uri origin) {
        if (origin == null || roomUrlString == null) {
            return false;
        }
        Uri room = Uri.parse(roomUrlString);
        return room.getScheme() != null && room.getHost() != null
                && room.getScheme().equalsIgnoreCase(origin.getScheme())
                && room.getHost().equalsIgnoreCase(origin.getHost())
                && room.getPort() == origin.getPort();
    }

    public class CustomWebChromeClient extends WebChromeClient {
        private Activity activity;

        public CustomWebChromeClient(Activity parentActivity) {
            this.activity = parentActivity;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The decision runs on the UI thread; a matching origin gets every resource it asked
            // for, and any other origin is denied.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isRoomOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        Log.d("meeeeeeeeeting - 1", "onDestroy: " );
        super.onDestroy();
        Log.d("meeeeeeeeeting - 2", "onDestroy: " );
        // A rotation also destroys the screen while the call goes on; only leaving it ends the
        // meeting.
        if (isFinishing()) {
            setDone(spMeeting);
        }

    }
    /**
     * Posts mm_set_done with done = 1 for the meeting. It is called from onDestroy, so the request
     * goes through the application context and its reply arrives after the screen is gone. A
     * failed request does nothing.
     */
    public void setDone(final SpeedMeeting meeting){
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("meeeeeeeeeting - 1", "parseJSONsetDone: " );
                    try {
                     parseJSONsetDone(response,meeting);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("action", "mm_set_done");
                    params.put("os","android");
                    params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                    params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                    params.put("meeting",String.valueOf(meeting.getId()));
                    params.put("done",String.valueOf(1));
                    return params;
                }};
            VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequest);
        }

    /**
     * The error value is read but not compared. Any reply with an integer error, a string
     * error_name and an integer status emits meeting_update with the meeting id, that status and
     * the event id. A missing or wrongly typed key throws before the emit, and setDone only prints
     * the exception.
     */
    private void parseJSONsetDone(String response,SpeedMeeting speedMeeting) throws JSONException {
        JSONObject jsonObject= new JSONObject(response);
        jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int status = jsonObject.getInt("status");

        Log.d("meeeeeeeeeting - 2", "parseJSONsetDone: " );
        SocketInstance.getInstance().emit("meeting_update", speedMeeting.getId(), status, PreferencesNorralix.getIdEvent(getApplicationContext()));


    }
}
