/*
 * Robolectric tests that drive the app against a local HTTP server seeded from the accounts file.
 * @Before and @After give each test a fresh server. Network replies arrive on other threads, so
 * bekle keeps idling the main looper until a condition holds. Robolectric only records started
 * activities, so the helpers take each intent and build the next screen from it: login, then
 * entry, exit details and the account screen. Printed receipts are read back as lines from the
 * printer's log tag.
 */
package com.ixterix.otoparkmatik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixterix.otoparkmatik.utils.SunmiPrintHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import api.ApiSunucusu;
import yazici.YaziciServisi;

@RunWith(RobolectricTestRunner.class)
public class OtoparkMatikTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiSunucusu sunucu;

    @Before
    public void sunucuyuBaslat() throws Exception {
        sunucu = new ApiSunucusu("stubs/api/hesaplar.txt");
        Tool.Api_Adres = sunucu.adres();
        // Granted by default. The permission test denies it again before checking the request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void sunucuyuDurdur() {
        sunucu.durdur();
    }

    // Lets Volley's threads answer and runs what they post to the main looper, until kosul holds.
    private static void bekle(BooleanSupplier kosul) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without sleeping. The
        // loop stops after 750 × 20 ms, about 15 real seconds. idle() runs only tasks that are due
        // and leaves the looper clock where it is.
        boolean oldu = kosul.getAsBoolean();
        for (int i = 0; i < 750 && !oldu; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            oldu = kosul.getAsBoolean();
        }
        // A condition still false after the cap fails the test here.
        assertTrue(oldu);
    }

    // Waits for the app to start an activity, which must be the given one.
    private Intent bekleAktivite(Class<?> beklenen) throws InterruptedException {
        // A one-slot array lets the lambda store the intent. Each started activity is taken off
        // the queue once, and the first one must be beklenen.
        Intent[] intent = new Intent[1];
        bekle(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(beklenen.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static List<String> yazici() {
        List<String> satirlar = new ArrayList<>();
        // Each printed line is one log message. Paper handling shows up as markers such as
        // "[kes]".
        for (ShadowLog.LogItem kayit : ShadowLog.getLogsForTag(YaziciServisi.ETIKET)) satirlar.add(kayit.msg);
        return satirlar;
    }

    private static void bekleKes(int adet) throws InterruptedException {
        // One "[kes]" ends each receipt, so this waits until exactly adet receipts have printed.
        bekle(() -> Collections.frequency(yazici(), "[kes]") == adet);
    }

    private MainWeb girisYap() throws InterruptedException {
        // The credentials are saved before MainActivity is built, because it fills its fields and
        // logs in from them when it starts. The login succeeds only if it starts MainWeb.
        Tool.Veri_Kaydet(app, "Telefon", "5551112233");
        Tool.Veri_Kaydet(app, "Sifre", "1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = bekleAktivite(MainWeb.class);
        return Robolectric.buildActivity(MainWeb.class, intent).setup().get();
    }

    private void aracGir(MainWeb web, String Plaka) throws InterruptedException {
        // Counting the cuts first makes the helper wait for exactly one more receipt, whatever has
        // already printed.
        int fis = Collections.frequency(yazici(), "[kes]");
        ((EditText) web.findViewById(R.id.editText_Plaka)).setText(Plaka);
        web.findViewById(R.id.button_plaka).performClick();
        bekleKes(fis + 1);
    }

    private MainBarkod cikisBilgisi(MainWeb web, String Plaka) throws InterruptedException {
        ((EditText) web.findViewById(R.id.editText_Plaka)).setText(Plaka);
        web.findViewById(R.id.button_CikisPlaka).performClick();
        // The exit-details reply opens MainBarkod. Its intent is used to build that screen.
        Intent intent = bekleAktivite(MainBarkod.class);
        return Robolectric.buildActivity(MainBarkod.class, intent).setup().get();
    }

    @Test
    public void acilistaAlanlarDolarVeKameraIzniSorulur() {
        Tool.Veri_Kaydet(app, "Telefon", "5550000000");
        Tool.Veri_Kaydet(app, "Sifre", "9999");
        // This overrides the grant from @Before, so the activity has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("5550000000", ((EditText) activity.findViewById(R.id.Telefon)).getText().toString());
        assertEquals("9999", ((EditText) activity.findViewById(R.id.Sifre)).getText().toString());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        String[] izin = {Manifest.permission.CAMERA};
        // The result callback is called directly with each outcome, and the toast it shows is
        // checked.
        activity.onRequestPermissionsResult(100, izin, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("camera permission granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(100, izin, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void girisOturumuKaydederVeMainWebAcilir() throws Exception {
        MainWeb web = girisYap();

        assertTrue(ShadowToast.showedToast("Ahmet; Hoş Geldiniz. Yetki : Yönetici"));
        // TerminalID and the wash prices come from the login reply that the app saves.
        assertEquals("7", Tool.Veri_Oku(app, "TerminalID"));
        assertEquals("İç Yıkama-100|Dış Yıkama-150", Tool.Veri_Oku(app, "YıkamaÜcreti"));
        // MainWeb builds its title as FirmaAD + " - " + Ad.
        assertEquals("Merkez Otopark - Ahmet", web.getTitle().toString());
    }

    @Test
    public void girisHatalariMainWebAcmaz() throws Exception {
        // No phone number has been saved in this fresh run, so the login made at start-up finds no
        // account.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bekle(() -> ShadowToast.showedToast("Telefon Numarasına Kayıtlı Hesap Yok !"));

        ((EditText) activity.findViewById(R.id.Telefon)).setText("5551112233");
        ((EditText) activity.findViewById(R.id.Sifre)).setText("0000");
        activity.findViewById(R.id.Giriş).performClick();
        bekle(() -> ShadowToast.showedToast("Telefon Numarasının Şifresi Yanlış !"));
        assertEquals("0000", Tool.Veri_Oku(activity, "Sifre"));
        assertEquals("", Tool.Veri_Oku(activity, "Ad"));

        // With the server stopped, the next login cannot connect and no activity is started.
        sunucu.durdur();
        activity.findViewById(R.id.Giriş).performClick();
        bekle(() -> ShadowToast.showedToast("Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz."));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aracGirisiFisYazdirir() throws Exception {
        MainWeb web = girisYap();
        // Clearing the log drops the output from login, so subList(0, 4) begins at this receipt.
        ShadowLog.clear();
        aracGir(web, "34ABC34");

        // The first ticket on a fresh server gets id 1001, which also appears in the QR code.
        assertEquals(List.of("Merkez Otopark", "-----------------------------", "Plaka ID : 1001", "Plaka : 34ABC34"),
                yazici().subList(0, 4));
        assertTrue(yazici().contains("[QR 1001]"));
        assertTrue(yazici().containsAll(List.of("1 Saat - 20 TL", "3 Saat - 50 TL", "24 Saat - 100 TL", "Kayıp Fiş Bedeli 50.00 TL.")));

        // The server's Hata is shown and nothing prints.
        web.findViewById(R.id.button_plaka).performClick();
        bekle(() -> ShadowToast.showedToast("34ABC34 Plakalı Araç Zaten İçeride !"));
        assertEquals(1, Collections.frequency(yazici(), "[kes]"));
    }

    @Test
    public void girisYapilmadanAracGirilmez() throws Exception {
        // Built without logging in, so no terminal data has been saved.
        MainWeb web = Robolectric.buildActivity(MainWeb.class).setup().get();
        ((EditText) web.findViewById(R.id.editText_Plaka)).setText("34ABC34");
        web.findViewById(R.id.button_plaka).performClick();

        assertEquals("Terminal Girişi Yapılmamış !", ShadowToast.getTextOfLatestToast());
        // The app sends the user back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPanelindenGirilenFisBirKezYazdirilir() throws Exception {
        Map<String, String> panel = new HashMap<>();
        panel.put("islem", "OtoparkMatik_Plaka");
        panel.put("FirmaID", "1");
        panel.put("Plaka", "35WEB35");
        panel.put("Bilgi", "Web Paneli");
        // Posts the form straight to the server, as the web panel would. This creates a ticket
        // with no TerminalID, which the OtoparkMatik_Yazdir poll returns.
        Tool.Web(app, sunucu.adres(), panel);
        // Waits until the panel's reply, saved under "Veri", holds the plate.
        bekle(() -> Tool.Veri_Oku(app, "Veri").contains("35WEB35"));

        // MainWeb asks once when shown, then every 5 seconds.
        LongSupplier yazdirildi = () -> ShadowLog.getLogsForTag("Uyarı").stream().filter(l -> l.msg.equals("Yazdır")).count();
        girisYap();
        bekle(() -> yazdirildi.getAsLong() == 1);
        // Moving the looper clock 5 seconds makes MainWeb's delayed repost fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bekle(() -> yazdirildi.getAsLong() == 2);
        // The same ticket comes back on both polls but prints only once.
        assertEquals(1, Collections.frequency(yazici(), "Plaka : 35WEB35"));
        assertTrue(yazici().contains("Web Paneli"));

        // Each poll goes through the same request queue, so no threads pile up.
        int threads = Thread.activeCount();
        for (int yoklama = 3; yoklama <= 4; yoklama++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // A copy of the loop index, because the lambda needs a value that does not change.
            long adet = yoklama;
            bekle(() -> yazdirildi.getAsLong() == adet);
        }
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void cikistaOtopark10SaniyeSonraKendiligindenAlinir() throws Exception {
        MainWeb web = girisYap();
        aracGir(web, "34ABC34");
        MainBarkod barkod = cikisBilgisi(web, "34ABC34");

        assertEquals("Plaka : 34ABC34", ((TextView) barkod.findViewById(R.id.textView_Plaka)).getText().toString());
        // The car has just entered, so the stay is 0 minutes and falls within the first price
        // step.
        assertEquals("Ücret : 20", ((TextView) barkod.findViewById(R.id.textView_Ucret)).getText().toString());
        assertEquals("Süre : 0 Saat 0 Dakika", ((TextView) barkod.findViewById(R.id.textView_Sure)).getText().toString());
        assertEquals("Durum : İçeride", ((TextView) barkod.findViewById(R.id.textView_Durum)).getText().toString());

        // Two receipts: the entry ticket and the exit that MainBarkod takes without any tap,
        // within bekle's roughly 15-second cap.
        bekleKes(2);
        assertTrue(yazici().containsAll(List.of("işlem : Otopark", "Ücret : 20", "Ücreti Ödendi.")));
        bekleAktivite(MainWeb.class);
    }

    @Test
    public void yikamaSecenegiYikamaUcretiyleCikar() throws Exception {
        MainWeb web = girisYap();
        aracGir(web, "06XYZ06");
        // Passes ticket id 1001 instead of the plate. The server matches an open ticket by either
        // one.
        MainBarkod barkod = cikisBilgisi(web, "1001");

        barkod.findViewById(R.id.button_yikama).performClick();
        ListView secenekler = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("İç Yıkama - 100 TL", secenekler.getAdapter().getItem(0));
        assertEquals("Dış Yıkama - 150 TL", secenekler.getAdapter().getItem(1));
        // Picks item 1, "Dış Yıkama". No row view is needed, so null is passed.
        secenekler.performItemClick(null, 1, 1);

        bekleKes(2);
        assertTrue(yazici().containsAll(List.of("işlem : Dış Yıkama", "Ücret : 150")));
        bekleAktivite(MainWeb.class);
        // The choice stops the screen's 10-second Otopark: no second exit follows.
        int toast = ShadowToast.shownToastCount();
        // 60 × 200 ms is 12 real seconds, more than the 10-second wait. Any second exit would show
        // up as a new toast or a started activity.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without saved wash prices the list is empty.
        Tool.Veri_Kaydet(app, "YıkamaÜcreti", "");
        barkod.findViewById(R.id.button_yikama).performClick();
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    private void cikisYap(MainWeb web, String PlakaID, String İşlem) throws InterruptedException {
        // Calls the exit directly with the kind of exit, skipping MainBarkod. A finished exit
        // starts MainWeb.
        Tool.OtoparkMatik_Cikis(web, PlakaID, İşlem, "");
        bekleAktivite(MainWeb.class);
    }

    private MainHesap hesap(MainWeb web) throws InterruptedException {
        web.findViewById(R.id.button_Hesap).performClick();
        Intent intent = bekleAktivite(MainHesap.class);
        return Robolectric.buildActivity(MainHesap.class, intent).setup().get();
    }

    private static List<Object> satirlar(MainHesap hesap) {
        ListView liste = hesap.findViewById(R.id.ListView_Hesap);
        List<Object> satirlar = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) satirlar.add(liste.getAdapter().getItem(i));
        return satirlar;
    }

    @Test
    public void hesapCikisTurleriniListeler() throws Exception {
        MainWeb web = girisYap();
        aracGir(web, "34ABC34");
        aracGir(web, "06XYZ06");
        aracGir(web, "35DEF35");
        cikisYap(web, "1001", "Otopark");
        cikisYap(web, "1002", "Misafir");

        // One row per kind of exit, in the order they were taken. The last row counts the car that
        // is still parked, 35DEF35.
        assertEquals(List.of("Otopark - Araç : 1 - Ücret : 20 TL", "Misafir - Araç : 1 - Ücret : 0 TL", "İçerideki Araç - 1"),
                satirlar(hesap(web)));
    }

    @Test
    public void gunSonuRaporuYazdirirVeHesabiKapatir() throws Exception {
        MainWeb web = girisYap();
        aracGir(web, "34ABC34");
        cikisYap(web, "1001", "Otopark");
        MainHesap hesap = hesap(web);

        // Nothing to print again before the first end of day.
        hesap.findViewById(R.id.button_GunSomnuYazdir).performClick();
        bekle(() -> ShadowToast.showedToast("Gün Sonu Bulunamadı !"));

        hesap.findViewById(R.id.button_GunSonu).performClick();
        // The question is an androidx AlertDialog, so the latest dialog is cast to that type.
        androidx.appcompat.app.AlertDialog soru = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gün Sonu Almak İstiyor Musunuz ?", ((TextView) soru.findViewById(android.R.id.message)).getText().toString());
        soru.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three receipts: entry, exit and the end-of-day report.
        bekleKes(3);
        bekleAktivite(MainWeb.class);
        assertTrue(yazici().containsAll(List.of("GÜN SONU RAPORU", "Gün Sonu ID : 1", "Otopark (1 Araç)", "Ücret : 20 TL")));
        // From the report's header onward, the lost-ticket line is not printed.
        assertFalse(yazici().subList(yazici().lastIndexOf("GÜN SONU RAPORU"), yazici().size()).contains("Kayıp Fiş Bedeli 50.00 TL."));

        hesap.findViewById(R.id.button_GunSomnuYazdir).performClick();
        bekleAktivite(MainWeb.class);
        // A reprint fetches the same stored report, so its id appears twice.
        assertEquals(2, Collections.frequency(yazici(), "Gün Sonu ID : 1"));
        // The end of day has closed the exit, so only the parked count remains, and it is 0.
        assertEquals(List.of("İçerideki Araç - 0"), satirlar(hesap(web)));
    }

    @Test
    public void araclarTekBasinaCalisir() throws Exception {
        Tool.Veri_Kaydet(app, "FirmaAD", "Merkez Otopark");
        Tool.Veri_Kaydet(app, "Plaka", "34ABC34");
        assertEquals("34ABC34", Tool.Veri_Oku(app, "Plaka"));
        Tool.Veri_Temizle(app, "Plaka");
        assertEquals("", Tool.Veri_Oku(app, "Plaka"));

        assertTrue(Tool.Hata(app, "[{\"Hata\":\"Plaka Boş Olamaz !\"}]"));
        assertEquals("Plaka Boş Olamaz !", ShadowToast.getTextOfLatestToast());
        assertFalse(Tool.Hata(app, "[{\"Plaka\":\"34ABC34\"}]"));

        // Another kind prints the header and the footer alone.
        SunmiPrintHelper.getInstance().initSunmiPrinterService(app);
        Tool.Print(app, "Başka", "[]");
        // No KayıpÜcret is saved in this test, so the footer shows an empty amount between the two
        // spaces.
        assertEquals(List.of("Merkez Otopark", "-----------------------------", "-----------------------------",
                "Kayıp Fiş Bedeli  TL.", "İyi Günler.", "[ilerlet]", "[kes]"), yazici());

        Map<String, String> form = new HashMap<>();
        form.put("islem", "OtoparkMatik_Yazdir");
        form.put("FirmaID", "1");
        Tool.Web(app, sunucu.adres(), form);
        // The server has no web-panel ticket for firm 1, so it returns an empty array. The app
        // saves it under "Veri" and shows it as a toast.
        bekle(() -> Tool.Veri_Oku(app, "Veri").equals("[]"));
        assertEquals("[]", ShadowToast.getTextOfLatestToast());

        // Veri_Sil is an instance method, so it needs a Tool object.
        new Tool().Veri_Sil(app);
        assertEquals("", Tool.Veri_Oku(app, "FirmaAD"));
    }
}
