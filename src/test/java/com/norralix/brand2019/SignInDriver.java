package com.norralix.brand2019;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AppDriver with what the sign-in screens need: their messages (alert dialogs and toasts), the
 * mails the backend replacement kept, a screen's result handed back to the screen that asked for it.
 */
public class SignInDriver extends AppDriver {

    /** The message of the alert dialog shown last, once one (not a progress dialog) is shown. */
    public String alert() {
        return alertText(android.R.id.message);
    }

    /** The title of the alert dialog shown last, once one is shown. */
    public String alertTitle() {
        return alertText(androidx.appcompat.R.id.alertTitle);
    }

    private String alertText(int id) {
        waitUntil("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    /** Waits for the text to be shown on the current screen. */
    public void shows(String text) {
        waitUntil("\"" + text + "\" on " + current().getClass().getSimpleName(), () -> findText(current().getWindow().getDecorView(), text) != null);
    }

    /** Waits for that toast. */
    public void toast(String text) {
        waitUntil("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The body of the last mail the backend replacement sent to that address. */
    public String mail(String to) {
        JsonArray outbox = outbox(to);
        return outbox.size() == 0 ? "" : outbox.get(outbox.size() - 1).getAsJsonObject().get("body").getAsString();
    }

    /** The mails the backend replacement sent to that address. */
    public JsonArray outbox(String to) {
        return server.store().where("outbox", m -> m.get("to").getAsString().equals(to));
    }

    /** The first match of the pattern's group 1 in the last mail to that address. */
    public String fromMail(String to, String pattern) {
        Pattern p = Pattern.compile(pattern);
        waitUntil("a mail to " + to, () -> p.matcher(mail(to)).find());
        Matcher m = p.matcher(mail(to));
        m.find();
        return m.group(1);
    }

    /** Waits for the next screen the app starts, without opening it, and checks that it is that one. */
    public Intent expect(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName() + " to start", () -> (next[0] = nextStarted()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Hands the caller the result that the finished screen set, as the system does. */
    public void returnResult(Activity caller, Intent request, Activity finished) {
        waitUntil(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(100);
    }

    /** The account's row in the backend replacement. */
    public JsonObject user(String mail) {
        return server.store().where("users", u -> u.get("mail").getAsString().equals(mail)).get(0).getAsJsonObject();
    }

    /**
     * On the join form (JoinDynamicActivity): types the texts into its text rows in order (null
     * keeps a row's value), ticks its checkboxes if asked, and taps Join.
     */
    public void join(boolean tick, String... texts) {
        RecyclerView list = current().findViewById(R.id.recycler_join_dynamic);
        waitUntil("the join form", () -> list.getAdapter().getItemCount() > 1);
        int text = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            EditText edit = row.findViewById(R.id.item_join_edit);
            if (edit != null && text < texts.length && texts[text++] != null)
                edit.setText(texts[text - 1]);
            CheckBox check = row.findViewById(R.id.item_join_check);
            if (check != null && tick && !check.isChecked())
                check.performClick();
            if (row.findViewById(R.id.item_join_button) != null)
                row.findViewById(R.id.item_join_button).performClick();
        }
        idle(100);
    }
}
