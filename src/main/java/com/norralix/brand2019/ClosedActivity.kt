/*
 * Shows the message passed in the "text" extra and offers two buttons that reset stored state and
 * move on. "change" zeroes the current event id and every unread counter (plain and Miga), resets
 * MapNorralixActivity's static positions and MIGA flags, and drops EventDatabase.mInstance, then
 * opens a screen chosen by the stored event type. "close" does the same resets, also clears the
 * LinkedIn session, token and user id, and routes elsewhere. In both handlers every reset runs
 * before startActivity, and finish() removes this screen from the back stack.
 */
package com.norralix.brand2019

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.linkedin.platform.LISessionManager
import com.norralix.brand2019.api.PreferencesNorralix
import com.norralix.brand2019.container.ContainerMailActivity
import com.norralix.brand2019.loginEventsbox.EventsActivity
import com.norralix.brand2019.loginEventsbox.EventsBoxActivity
import com.norralix.brand2019.sqlite.EventDatabase

class ClosedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_closed)

        supportActionBar?.hide()  // hide the title bar

        // Null when the extra is absent; the TextView then shows empty text.
        val string = intent.getStringExtra("text")

        val textTextView : TextView = findViewById(R.id.text_close_act)
        textTextView.text = string

        val change : Button = findViewById(R.id.change_close_act)
        // Visibility follows the static SplashScreenActivity.EVENT_TYPE, while the click handlers
        // branch on the event type stored in preferences; these are read separately.
        if (SplashScreenActivity.EVENT_TYPE == 0) {
            change.visibility = View.GONE
        }
        change.setOnClickListener {

            // Only the selected event and its counters are cleared here; unlike "close", the token
            // and user id stay set.
            PreferencesNorralix.setIdEvent(0, this)
            PreferencesNorralix.setMessage("", this)
            PreferencesNorralix.setNotisNoRead(this,0)
            PreferencesNorralix.setBoardsNoRead(this,0)
            PreferencesNorralix.setMessagesNoRead(this,0)
            PreferencesNorralix.setNewAtteCount(0, this)
            PreferencesNorralix.setMeetingsNoRead(this, 0)

            PreferencesNorralix.setNotisNoReadMiga(this,0)
            PreferencesNorralix.setBoardsNoReadMiga(this,0)
            PreferencesNorralix.setMessagesNoReadMiga(this,0)
            PreferencesNorralix.setNewAtteCountMiga(0, this)
            PreferencesNorralix.setMeetingsNoReadMiga(this, 0)

            PreferencesNorralix.setFirstTimeNotis(0,this)

            // -1 is written to every position field, and 0 to every MIGA flag.
            MapNorralixActivity.messagesPosition = -1
            MapNorralixActivity.explorePosition = -1
            MapNorralixActivity.notificationPosition = -1
            MapNorralixActivity.meetingsPosition = -1
            MapNorralixActivity.boardPosition = -1
            MapNorralixActivity.MIGA_MESSAGE = 0
            MapNorralixActivity.MIGA_EXPLORE = 0
            MapNorralixActivity.MIGA_NOTIS = 0
            MapNorralixActivity.MIGA_MEETINGS = 0
            MapNorralixActivity.MIGA_BOARDS = 0

            // Drops the static database reference held in mInstance.
            EventDatabase.mInstance = null
            // Type 1 opens EventsActivity, type 2 opens EventsBoxActivity; any other value starts
            // nothing, so this screen stays open with its state already reset.
            if (PreferencesNorralix.getEventType(applicationContext) == 1) {
                val intent = Intent(applicationContext, EventsActivity::class.java)
                startActivity(intent)
                finish()
            } else if (PreferencesNorralix.getEventType(applicationContext) == 2) {
                val intent = Intent(applicationContext, EventsBoxActivity::class.java)
                startActivity(intent)
                finish()
            }
        }

        val close : Button = findViewById(R.id.close_close_act)
        close.setOnClickListener {
            // Ends the LinkedIn SDK session before the local credentials below are wiped.
            LISessionManager.getInstance(applicationContext).clearSession()

            PreferencesNorralix.setMessage("", this)

            // Empty token and id 0 are written here, which "change" does not do.
            PreferencesNorralix.setToken(this,"")
            PreferencesNorralix.setId(0, this)
            PreferencesNorralix.setFirstTimeNotis(0,this)
            PreferencesNorralix.setNotisNoRead(this,0)
            PreferencesNorralix.setBoardsNoRead(this,0)
            PreferencesNorralix.setMessagesNoRead(this,0)
            PreferencesNorralix.setNewAtteCount(0, this)
            PreferencesNorralix.setMeetingsNoRead(this, 0)

            PreferencesNorralix.setNotisNoReadMiga(this,0)
            PreferencesNorralix.setBoardsNoReadMiga(this,0)
            PreferencesNorralix.setMessagesNoReadMiga(this,0)
            PreferencesNorralix.setNewAtteCountMiga(0, this)
            PreferencesNorralix.setMeetingsNoReadMiga(this, 0)

            MapNorralixActivity.messagesPosition = -1
            MapNorralixActivity.explorePosition = -1
            MapNorralixActivity.notificationPosition = -1
            MapNorralixActivity.meetingsPosition = -1
            MapNorralixActivity.boardPosition = -1
            MapNorralixActivity.MIGA_MESSAGE = 0
            MapNorralixActivity.MIGA_EXPLORE = 0
            MapNorralixActivity.MIGA_NOTIS = 0
            MapNorralixActivity.MIGA_MEETINGS = 0
            MapNorralixActivity.MIGA_BOARDS = 0

            EventDatabase.mInstance = null

            // With event type 0 the stored event id is left as it is.
            if (PreferencesNorralix.getEventType(applicationContext) != 0)
                PreferencesNorralix.setIdEvent(0,applicationContext)

            // Type 2 opens EventsBoxActivity; 0, 1 and any other value open ContainerMailActivity.
            if (PreferencesNorralix.getEventType(applicationContext) == 2) {

                val intent = Intent(this, EventsBoxActivity::class.java)
                startActivity(intent)
                finish()

            } else {
                val intent = Intent(this, ContainerMailActivity::class.java)
                startActivity(intent)
                finish()

            }
        }

    }

}
