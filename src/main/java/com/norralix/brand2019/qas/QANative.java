package com.norralix.brand2019.qas;

import android.os.Parcel;

import com.norralix.brand2019.qasNew.QA;

/**
 * A question of the Q&A (row of qanative). The same record as qasNew.QA; this name is the one the
 * Q&A screens and their DAO use.
 */
public class QANative extends QA {

    public QANative() {
    }

    protected QANative(Parcel in) {
        super(in);
    }

    public static final Creator<QANative> CREATOR = new Creator<QANative>() {
        @Override
        public QANative createFromParcel(Parcel in) {
            return new QANative(in);
        }

        @Override
        public QANative[] newArray(int size) {
            return new QANative[size];
        }
    };
}
