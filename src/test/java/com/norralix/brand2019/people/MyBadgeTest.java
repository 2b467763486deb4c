/*
 * Checks the badge screen by reading its QR code back into text with a QR decoder. The test points
 * the norralix.server system property away from the fake server and then back at it. It also
 * deletes user 1001's registrations straight from the store between two openings of the badge.
 */
package com.norralix.brand2019.people;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norralix.brand2019.AppDriver;
import com.norralix.brand2019.MapNorralixActivity;
import com.norralix.brand2019.NorralixTestRunner;
import com.norralix.brand2019.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** My badge, a QR code of the code the server keeps for my registration. */
@RunWith(NorralixTestRunner.class)
public class MyBadgeTest {

    /**
     * A new driver is built before each test and stopped after it.
     */
    private AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The text the QR code shown on the badge holds. */
    private String shownCode(MapNorralixActivity main) throws Exception {
        ImageView qr = main.findViewById(R.id.my_badge_qr);
        // Waits until the image holds a bitmap drawable, so the cast below cannot fail.
        app.waitUntil("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One ARGB int per pixel; the row stride equals the width, so rows are packed with no
        // gaps.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The decoder throws if it finds no QR code in the image, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * The badge shows my name, company and the served code; without a network it shows the code
     * kept from before; once the registration is gone the server's refusal is shown.
     */
    @Test
    public void servedCodeAndKeptCode() throws Exception {
        MapNorralixActivity main = app.mainScreen();
        app.openMenu("badge");
        assertEquals("Ana Ribeiro", ((TextView) main.findViewById(R.id.my_badge_name)).getText().toString());
        assertEquals("Helio Grid", ((TextView) main.findViewById(R.id.my_badge_company)).getText().toString());
        assertEquals("OEW-6607-1001-FC1337", shownCode(main));

        // With the server property pointed elsewhere, the badge can only show a code it kept from
        // the previous opening.
        System.setProperty("norralix.server", "http://127.0.0.1:9");
        app.openMenu("badge");
        assertEquals("OEW-6607-1001-FC1337", shownCode(main));

        // The property is set back before the next opening so the badge reaches the fake server
        // again.
        System.setProperty("norralix.server", app.server.baseUrl());
        app.server.store().tx(data -> {
            JsonArray regs = data.getAsJsonArray("registrations");
            // The loop walks backwards so each removal cannot shift an index not yet visited.
            for (int i = regs.size() - 1; i >= 0; i--)
                if (regs.get(i).getAsJsonObject().get("user").getAsInt() == 1001) regs.remove(i);
            return null;
        });
        app.openMenu("badge");
        app.waitUntil("the refusal shown", () -> "Not registered in this event".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the QR image holds no drawable at all, so the earlier code is not
        // shown.
        assertEquals(null, ((ImageView) main.findViewById(R.id.my_badge_qr)).getDrawable());
    }
}
