package com.ixterix.otoparkmatik.utils;

import android.content.Context;

import yazici.YaziciServisi;

/**
 * The app's side of the receipt printer: binds the printer service once at start, then prints
 * through it. Nothing prints before the service is bound.
 */
public class SunmiPrintHelper {

    private static final SunmiPrintHelper helper = new SunmiPrintHelper();
    private YaziciServisi yaziciServisi;

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        YaziciServisi.bagla(context, servis -> yaziciServisi = servis);
    }

    public void setAlign(int align) {
        if (yaziciServisi != null) yaziciServisi.hizala(align);
    }

    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface) {
        if (yaziciServisi != null) yaziciServisi.yaziYazdir(content, size, isBold, isUnderLine);
    }

    public void printQr(String data, int modulesize, int errorlevel) {
        if (yaziciServisi != null) yaziciServisi.qrYazdir(data, modulesize, errorlevel);
    }

    public void feedPaper() {
        if (yaziciServisi != null) yaziciServisi.kagitIlerlet();
    }

    public void cutpaper() {
        if (yaziciServisi != null) yaziciServisi.kagitKes();
    }
}
