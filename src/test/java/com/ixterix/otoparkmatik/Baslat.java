/*
 * Test that replays typed commands against the running app. yigin mirrors the app's back stack,
 * and its top is the screen that commands act on. After each command goste idles the main looper
 * and calls ac, which pops finished activities and pushes the ones the app started. Only then does
 * it print the top screen. The toastlar and satirlar counters mark how much of Robolectric's toast
 * list and printer log is already printed, so each item appears once. The run ends when input runs
 * out or the last activity finishes, and then the local HTTP server is stopped.
 */
package com.ixterix.otoparkmatik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import api.ApiSunucusu;
import yazici.YaziciServisi;

/**
 * The start: plays the host's part. It starts the api stand-in, points the app at it, launches
 * MainActivity under Robolectric and takes the user's lines from standard input:
 *   type ID TEXT    types TEXT into the view with that id (Telefon, Sifre, editText_Plaka)
 *   tap TEXT        taps the button, dialog button or list item that shows TEXT
 *   permit yes|no   answers the camera permission request
 *   back            goes back
 *   wait N          lets N seconds pass for the app
 * After each line it opens the activities that the app started and prints the screen, new toasts
 * and new printer lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The top entry is the activity on screen. Robolectric does not start activities by itself, so
     * only ac pushes or pops entries.
     */
    private final Deque<ActivityController<? extends Activity>> yigin = new ArrayDeque<>();
    /**
     * Indexes into the shown-toast list and the printer log. goster prints from these indexes to
     * the end and then moves them forward.
     */
    private int toastlar, satirlar;

    @Test
    public void baslat() throws Exception {
        ApiSunucusu sunucu = new ApiSunucusu("stubs/api/hesaplar.txt");
        // Set before MainActivity is built, so requests made while it starts already go to the
        // local server.
        Tool.Api_Adres = sunucu.adres();
        // setup() runs create, start and resume, so the first screen is live before any command is
        // read.
        yigin.push(Robolectric.buildActivity(MainActivity.class).setup());
        goster();
        BufferedReader giris = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The empty-stack check comes first, so no more input is read once the app has closed.
        for (String satir; !yigin.isEmpty() && (satir = giris.readLine()) != null; ) {
            System.out.println("> " + satir);
            String[] kelime = satir.trim().split(" ", 2);
            String arguman = kelime.length > 1 ? kelime[1] : "";
            switch (kelime[0]) {
                case "type":
                    String[] idYazi = arguman.split(" ", 2);
                    // An unknown id name finds no view. The null result fails the instanceof test
                    // below and prints the message.
                    View alan = yigin.peek().get().findViewById(app.getResources().getIdentifier(idYazi[0], "id", app.getPackageName()));
                    // EditText and Button both extend TextView, so fields can be filled here. A
                    // missing text clears the view.
                    if (alan instanceof TextView) ((TextView) alan).setText(idYazi.length > 1 ? idYazi[1] : "");
                    else System.out.println("no view with id " + idYazi[0]);
                    break;
                case "tap":
                    // getLatestDialog can return a dialog that is already dismissed, so a tap goes
                    // to the dialog only while it is still showing.
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    boolean acik = dialog != null && dialog.isShowing();
                    if (!dokun(acik ? dialog.getWindow().getDecorView() : yigin.peek().get().getWindow().getDecorView(), arguman)) {
                        System.out.println("nothing shows " + arguman);
                    }
                    break;
                case "permit":
                    // Every activity in the stack with a recorded request gets the answer, not
                    // just the top one.
                    for (ActivityController<? extends Activity> c : yigin) {
                        ShadowActivity.PermissionsRequest istek = shadowOf(c.get()).getLastRequestedPermission();
                        if (istek == null) continue;
                        boolean evet = arguman.equals("yes");
                        // Only the exact word "yes" grants. The grant is recorded before the
                        // callback, so a permission check made inside it matches the result.
                        if (evet) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
                        // One result per requested permission, all with the same outcome, so the
                        // array length matches what the activity asked for.
                        int[] sonuc = new int[istek.requestedPermissions.length];
                        Arrays.fill(sonuc, evet ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                        c.get().onRequestPermissionsResult(istek.requestCode, istek.requestedPermissions, sonuc);
                    }
                    break;
                case "back":
                    // If this finishes the activity, ac pops it during goster and resumes the one
                    // below.
                    yigin.peek().get().onBackPressed();
                    break;
                case "wait":
                    // Each pass sleeps a real second for background threads, then moves the looper
                    // clock one second so delayed posts fall due. Example: "wait 5" lets MainWeb's
                    // 5-second poll run once more. A non-number argument makes parseInt throw and
                    // ends the run.
                    for (int i = 0; i < Integer.parseInt(arguman.trim()); i++) {
                        Thread.sleep(1000);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                        // Activities started partway through a wait are opened as soon as they
                        // appear.
                        ac();
                    }
                    break;
                default:
                    System.out.println("type ID TEXT | tap TEXT | permit yes|no | back | wait N");
            }
            goster();
        }
        // Reached when input ends or the stack is empty.
        sunucu.durdur();
    }

    // Taps the view in kok that shows yazi, or the list item that does.
    private static boolean dokun(View kok, String yazi) {
        // AdapterView is tested before ViewGroup because it is one. Its items are matched by their
        // String.valueOf text rather than by child views. Example: an item "İç Yıkama - 100 TL" is
        // clicked through performItemClick with a freshly built row view.
        if (kok instanceof AdapterView) {
            AdapterView<?> liste = (AdapterView<?>) kok;
            for (int i = 0; i < liste.getCount(); i++) {
                if (String.valueOf(liste.getItemAtPosition(i)).equals(yazi)) {
                    return liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, liste.getItemIdAtPosition(i));
                }
            }
        } else if (kok instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) kok).getChildCount(); i++) {
                if (dokun(((ViewGroup) kok).getChildAt(i), yazi)) return true;
            }
        } else if (kok instanceof TextView && kok.isShown() && ((TextView) kok).getText().toString().equals(yazi)) {
            return kok.performClick();
        }
        return false;
    }

    // Lets the app's threads answer for about a second, opening what it starts, then prints.
    private void goster() throws InterruptedException {
        // 25 passes of 40 ms give about one real second. idle() runs only tasks that are already
        // due and does not move the clock, so 5-second polls are not triggered here.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
            ac();
        }
        // The stack is empty only when ac has popped a finished last activity.
        if (yigin.isEmpty()) {
            System.out.println("== the app is closed");
            return;
        }
        Activity activity = yigin.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        // The content root holds the activity's own layout. The title bar is printed separately
        // through getTitle.
        yaz(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            yaz(dialog.getWindow().getDecorView(), "    ");
        }
        List<Toast> toastListesi = shadowOf(app).getShownToasts();
        for (; toastlar < toastListesi.size(); toastlar++) {
            // The toast text is read by reflection from the shadow's "text" field.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toastListesi.get(toastlar)), "text"));
        }
        // YaziciServisi writes each printed line as a log entry under ETIKET, so the log serves as
        // the printer's output.
        List<ShadowLog.LogItem> yazici = ShadowLog.getLogsForTag(YaziciServisi.ETIKET);
        for (; satirlar < yazici.size(); satirlar++) {
            System.out.println("printer: " + yazici.get(satirlar).msg);
        }
    }

    private static void yaz(View kok, String girinti) {
        // A view that is not shown is skipped together with everything inside it.
        if (!kok.isShown()) return;
        // The order of tests matters: AdapterView before ViewGroup, and EditText and Button before
        // TextView, because each earlier type extends the later one. Example: a field with hint
        // "Telefon" prints as "Telefon: 555…", and a button prints as "[Giriş]".
        if (kok instanceof AdapterView) {
            AdapterView<?> liste = (AdapterView<?>) kok;
            for (int i = 0; i < liste.getCount(); i++) System.out.println(girinti + "- " + liste.getItemAtPosition(i));
        } else if (kok instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) kok).getChildCount(); i++) yaz(((ViewGroup) kok).getChildAt(i), girinti);
        } else if (kok instanceof EditText) {
            EditText alan = (EditText) kok;
            System.out.println(girinti + alan.getHint() + ": " + alan.getText());
        } else if (kok instanceof Button) {
            System.out.println(girinti + "[" + ((Button) kok).getText() + "]");
        } else if (kok instanceof TextView && ((TextView) kok).length() > 0) {
            System.out.println(girinti + ((TextView) kok).getText());
        }
    }

    // Opens each activity that the app started; drops the finished ones, resuming the one below.
    private void ac() {
        // Several activities may finish together, so this loops. Each popped one is paused,
        // stopped and destroyed, and the one beneath is restarted and resumed.
        while (!yigin.isEmpty() && yigin.peek().get().isFinishing()) {
            yigin.pop().pause().stop().destroy();
            if (!yigin.isEmpty()) yigin.peek().restart().resume();
        }
        // getNextStartedActivity takes each intent off Robolectric's queue, so every start is
        // opened once. Intents without a component name are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null) continue;
            // The current top is paused and stopped before the new activity is built on the same
            // intent, so it receives the extras.
            if (!yigin.isEmpty()) yigin.peek().pause().stop();
            try {
                yigin.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
