package com.norralix.brand2019;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The camera's barcode detection does not run here. This shadow keeps the processor that a scan
 * screen gives its detector, so a test can hand that screen's own detection callback a scanned
 * code, as the camera would. Used with {@code @Config(shadows = ShadowDetector.class)}.
 */
@Implements(Detector.class)
public class ShadowDetector {

    private static Detector.Processor<Barcode> processor;

    @Implementation
    @SuppressWarnings("unchecked")
    protected void setProcessor(Detector.Processor<?> given) {
        processor = (Detector.Processor<Barcode>) given;
    }

    /** Hands the last registered processor one detected QR code. */
    public static void scan(String code) {
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        barcode.rawValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }
}
