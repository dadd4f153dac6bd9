/*
 * Connects a parking terminal app to a single HTTP endpoint and to the built-in receipt printer.
 * The login call returns session data such as firm, terminal, operator name and fee settings,
 * which are kept in the app's private preferences. Later calls read these values back, skip or
 * redirect when they are empty, and post them as form fields, with an "islem" field naming the
 * operation. Every request shares one Volley queue, and each successful response is first checked
 * by Hata. It is then printed by Print, handed to another screen through an Intent, or stored, so
 * most calls do nothing until login has saved the session values.
 */
package com.ixterix.otoparkmatik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixterix.otoparkmatik.utils.SunmiPrintHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except Veri_Sil and Uye_Giris is static, so those two are the only ones that need a
 * Tool instance. The class keeps no per-instance state.
 */
public class Tool {

    // The api.php address that every call posts to. A run or a test points it at another server.
    public static String Api_Adres = "https://service.example/api.php";

    // All calls share one request queue, made at the first call. Each queue runs its own cache and
    // network threads, and nothing stops them.
    private static RequestQueue İstekKuyruğu;

    /**
     * Lazily creates the shared queue and returns the same one on every later call. It is
     * synchronized so two threads calling it at once cannot each build a queue, which would leave
     * a second set of worker threads running.
     */
    static synchronized RequestQueue Kuyruk(Context context) {
        if (İstekKuyruğu == null) {
            // The application context is used rather than the caller's, so the long-lived static
            // queue never keeps an activity alive after that screen is closed.
            İstekKuyruğu = Volley.newRequestQueue(context.getApplicationContext());
        }
        return İstekKuyruğu;
    }

    /**
     * Stores one string under the given key in the preference file named after the package. Every
     * Veri_ method uses that same file, so keys written here are the ones Veri_Oku, Veri_Temizle
     * and Veri_Sil see.
     */
    public static void Veri_Kaydet(Context context, String Kod, String Text) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Kod, Text);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a Veri_Oku right after this already sees the new value.
        editor.apply();
    }

    /**
     * A missing key comes back as the empty string, never null. Callers rely on this when they
     * test equals("") to mean "not logged in" or "not set yet".
     */
    public static String Veri_Oku(Context context, String Kod) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPref.getString(Kod, "");
    }

    /**
     * Clears every key in the shared file at once: the session values from login, the last printed
     * "Json" and the "Veri" response from Web. Any call that checks Ad, FirmaID or TerminalID then
     * behaves as if no one had logged in.
     */
    public void Veri_Sil(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Removes just one key. Veri_Oku then returns "" for it, the same as a key that was never
     * written.
     */
    public static void Veri_Temizle(Context context, String Kod) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(Kod);
        editor.apply();
    }

    /**
     * Shows the text as a long toast. The Volley callbacks in this class run on the main thread,
     * so they can call it directly.
     */
    public static void Toast(Context context, String Veri) {
        Toast.makeText(context, Veri, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the given parameters to any address and stores the raw reply under "Veri". On a
     * network or HTTP error the reply is not stored, and only the connection-failure toast is
     * shown.
     */
    public static void Web(Context context, String adres, final Map<String, String> params) {
        RequestQueue requestQueue = Kuyruk(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,adres, response -> {
            Tool.Toast(context, response);
            Log.e("Uyarı", response);
            // Each successful reply overwrites the previous "Veri" value, so only the latest
            // response is kept.
            Tool.Veri_Kaydet(context, "Veri", response);
        },
                error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz."))
        {
            @Override
            protected Map<String, String> getParams() {

                // Volley encodes this map as the form-encoded POST body. The caller's map is
                // returned as it is, so any change the caller makes before the request is sent
                // shows up in the body.
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This header map is separate from the body map above and holds just the
                // Content-Type entry.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Logs an operator in by phone and password. On success it saves the session and fee values
     * that the other calls and Print read later, then opens MainWeb.
     */
    public void Uye_Giris(Context context, String Telefon, String Sifre) {

        final Map<String, String> params = new HashMap<>();
        // The server picks the operation from the "islem" value, and each method in this class
        // sends its own value.
        params.put("islem", "OtoparkMatik_Giriş");
        params.put("Üye_Telefon", Telefon);
        params.put("Üye_Şifre", Sifre);
        final String url = Api_Adres;
        RequestQueue requestQueue = Kuyruk(context);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, response -> {
            Log.e("Uyarı", response);

            // If Hata finds an error, it has already shown the server's message, and nothing is
            // parsed or stored.
            if (!Hata(context, response)) {
                try {
                    JSONArray JArray = new JSONArray(response);
                    for (int i = 0; i < JArray.length(); i++) {
                        // Each array element is read back as a string and parsed as an object.
                        // getString throws if any of the nine fields is missing, which ends the
                        // whole loop: that element and every later one are skipped.
                        JSONObject jObject = new JSONObject(JArray.getString(i));
                        String FirmaID = jObject.getString("FirmaID");
                        String TerminalID = jObject.getString("TerminalID");
                        String FirmaAD = jObject.getString("FirmaAD");
                        String Yetki = jObject.getString("Yetki");
                        String Ad = jObject.getString("Ad");
                        String KayipÜcret = jObject.getString("KayıpÜcret");
                        String YıkamaÜcreti = jObject.getString("YıkamaÜcreti");
                        String KontolAyar = jObject.getString("KontolAyar");
                        String SaatÜcret = jObject.getString("SaatÜcret");

                        // The server reports failure through empty fields rather than an error. An
                        // empty Yetki means no account exists for the phone number, and a
                        // non-empty Yetki with an empty Ad means the password was wrong.
                        if (Yetki.equals("")) {
                            Tool.Toast(context, "Telefon Numarasına Kayıtlı Hesap Yok !");
                        } else if (Ad.equals("")) {
                            Tool.Toast(context, "Telefon Numarasının Şifresi Yanlış !");
                        } else {
                            Tool.Toast(context, Ad + "; Hoş Geldiniz. Yetki : " + Yetki);

                            // These key names must match the ones read elsewhere. OtoparkMatik_
                            // calls read FirmaID, TerminalID and Ad, and Print reads FirmaAD,
                            // KayipUcret and SaatÜcret.
                            Tool.Veri_Kaydet(context, "FirmaID", FirmaID);
                            Tool.Veri_Kaydet(context, "TerminalID", TerminalID);
                            Tool.Veri_Kaydet(context, "FirmaAD", FirmaAD);
                            Tool.Veri_Kaydet(context, "Yetki", Yetki);
                            Tool.Veri_Kaydet(context, "Ad", Ad);
                            // The JSON field is "KayıpÜcret", but the value is stored under
                            // "KayipUcret", which is the exact key Print reads back.
                            Tool.Veri_Kaydet(context, "KayipUcret", KayipÜcret);
                            Tool.Veri_Kaydet(context, "YıkamaÜcreti", YıkamaÜcreti);
                            Tool.Veri_Kaydet(context, "KontolAyar", KontolAyar);
                            Tool.Veri_Kaydet(context, "SaatÜcret", SaatÜcret);

                            // A new MainWeb is started for each successful element, so a reply
                            // with two valid rows would open it twice.
                            Intent intent = new Intent(context, MainWeb.class);
                            context.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. The user sees no toast, and whatever values
                    // were saved before the failure stay saved.
                    e.printStackTrace();
                }
            }
        },
                error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz.")) {
            @Override
            protected Map<String, String> getParams() {

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Records a vehicle exit for the given plate ID and prints the returned exit receipt. It does
     * nothing at all while no operator name is stored.
     */
    public static void OtoparkMatik_Cikis(Context context, String PlakaID, String İşlem, String Bilgi) {

        String TerminalID = Tool.Veri_Oku(context, "TerminalID");
        String FirmaID = Tool.Veri_Oku(context, "FirmaID");
        String Ad = Tool.Veri_Oku(context, "Ad");

            if (!Ad.equals("")) {

                final Map<String, String> params = new HashMap<>();
                params.put("islem", "OtoparkMatik_Çıkış");
                // The plate ID is sent under the field name "PlakaIDWeb", the same name the server
                // uses in its replies.
                params.put("PlakaIDWeb", PlakaID);
                params.put("FirmaID", FirmaID);
                params.put("İşlem", İşlem);
                params.put("Bilgi", Bilgi);
                params.put("TerminalID", TerminalID);
                params.put("Ad", Ad);

                final String url = Api_Adres;
                RequestQueue requestQueue = Kuyruk(context);
                final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url, response -> {
                    Log.e("Uyarı", response);

                    if (!Hata(context, response)) {
                        // "YazdırÇıkış" must match the string Print compares against exactly, or
                        // only the header and footer are printed.
                        Tool.Print(context, "YazdırÇıkış", response);
                    }
                    // This navigation sits outside the error check, so MainWeb opens after any
                    // reply that arrives, even one carrying a "Hata" message. It does not open on
                    // a connection failure.
                    Intent intent = new Intent(context, MainWeb.class);
                    context.startActivity(intent);
                },
                        error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz.")) {
                    @Override
                    protected Map<String, String> getParams() {

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        return params;
                    }
                };

                requestQueue.add(stringRequest);
            }
    }

    /**
     * Asks the server for the current exit details of a plate without closing it, and shows each
     * returned row on the MainBarkod screen. Like the exit call, it is skipped while no operator
     * name is stored.
     */
    public static void OtoparkMatik_CikisBilgi(Context context, String PlakaID, String İşlem, String Bilgi) {

        String TerminalID = Tool.Veri_Oku(context, "TerminalID");
        String FirmaID = Tool.Veri_Oku(context, "FirmaID");
        String Ad = Tool.Veri_Oku(context, "Ad");

        if (!Ad.equals("")) {

            final Map<String, String> params = new HashMap<>();
                params.put("islem", "OtoparkMatik_ÇıkışBilgi");
                params.put("PlakaIDWeb", PlakaID);
                params.put("FirmaID", FirmaID);
                params.put("İşlem", İşlem);
                params.put("Bilgi", Bilgi);
                params.put("TerminalID", TerminalID);
                params.put("Ad", Ad);

                final String url = Api_Adres;
                RequestQueue requestQueue = Kuyruk(context);
                final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url, response -> {
                    Log.e("Uyarı", response);

                    if (!Hata(context, response)) {
                        try {
                            JSONArray JArray = new JSONArray(response);
                            for (int i = 0; i < JArray.length(); i++) {
                                JSONObject jObject = new JSONObject(JArray.getString(i));
                                String PlakaIDWeb = jObject.getString("PlakaIDWeb");
                                String Plaka = jObject.getString("Plaka");
                                String PlakaSüreToplu = jObject.getString("PlakaSüreToplu");
                                String PlakaÜcret = jObject.getString("PlakaÜcret");
                                String PlakaDurum = jObject.getString("PlakaDurum");

                                // Extra keys are ASCII versions of the JSON field names, for
                                // example "PlakaSüreToplu" becomes "PlakaSureToplu", so MainBarkod
                                // must read them under these exact spellings. One screen is
                                // started per row.
                                Intent intent = new Intent(context, MainBarkod.class);

                                intent.putExtra("Barkod", PlakaIDWeb);
                                intent.putExtra("Plaka", Plaka);
                                intent.putExtra("PlakaSureToplu", PlakaSüreToplu);
                                intent.putExtra("PlakaUcret", PlakaÜcret);
                                intent.putExtra("PlakaDurum", PlakaDurum);

                                context.startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                        error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz.")) {
                    @Override
                    protected Map<String, String> getParams() {

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        return params;
                    }
                };

                requestQueue.add(stringRequest);
            }
        }

    /**
     * Registers a vehicle entry for a plate and prints the entry ticket with a QR code. The guard
     * order matters: a missing terminal sends the user back to MainActivity before the firm is
     * checked.
     */
    public static void OtoparkMatik_Giris(Context context, String Plaka, String Bilgi) {
        String TerminalID = Tool.Veri_Oku(context, "TerminalID");
        String FirmaID = Tool.Veri_Oku(context, "FirmaID");
        String Ad = Tool.Veri_Oku(context, "Ad");

        // TerminalID is checked first, so with both values empty the user gets the redirect. If
        // only FirmaID is empty, the method returns without any message or request.
        if (TerminalID.equals("")) {
            Tool.Toast(context, "Terminal Girişi Yapılmamış !");

            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        } else if (!FirmaID.equals("")) {

            final Map<String, String> params = new HashMap<>();
            params.put("islem", "OtoparkMatik_Plaka");
            params.put("FirmaID", FirmaID);
            params.put("TerminalID", TerminalID);
            // Ad is not checked here, so the entry is sent even when the stored operator name is
            // empty.
            params.put("Ad", Ad);
            params.put("Plaka", Plaka);
            params.put("Bilgi", Bilgi);

            final String url = Api_Adres;
            RequestQueue requestQueue = Kuyruk(context);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                Log.e("Uyarı", response);

                if (!Hata(context, response)) {
                    // "YazdırBakod" is the same spelling that the entry branch in Print compares
                    // against.
                    Tool.Print(context, "YazdırBakod", response);
                }
            },
                    error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz.")) {
                @Override
                protected Map<String, String> getParams() {

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Polls the server for tickets waiting to be printed for the firm, and prints only when the
     * reply differs from the one stored by the previous poll.
     */
    public static void OtoparkMatik_Yazdir(Context context) {

        String FirmaID = Tool.Veri_Oku(context, "FirmaID");
        // The stored reply is read once, before the request is sent. If two polls overlap, both
        // compare against the same old value and can both print.
        String Json = Tool.Veri_Oku(context, "Json");

        if (!FirmaID.equals("")) {

            final Map<String, String> params = new HashMap<>();
            params.put("islem", "OtoparkMatik_Yazdir");
            params.put("FirmaID", FirmaID);

            final String url = Api_Adres;
            RequestQueue requestQueue = Kuyruk(context);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                Log.e("Uyarı", response);

                // Only a reply that names a plate ID is handled. Any other reply, including an
                // error, is ignored without a toast and leaves the stored "Json" unchanged.
                if (response.contains("PlakaIDWeb")) {
                    Log.e("Uyarı", "Yazdır");

                    // Only print when the response differs from the last stored one
                    if (!Json.equals(response)) {
                        Tool.Print(context, "YazdırBakod", response);
                    }
                    // The reply is stored whether or not it was printed. For example, a first poll
                    // compares against "" and prints, and an identical second poll is skipped;
                    // after Veri_Sil or Veri_Temizle of "Json", the next poll prints again.
                    Tool.Veri_Kaydet(context, "Json", response);
                }
            },
                    error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz.")) {
                @Override
                protected Map<String, String> getParams() {

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Fetches the account summary for the firm and terminal, and passes the raw reply to MainHesap
     * as a string extra. MainHesap then does its own parsing.
     */
    public static void OtoparkMatik_Hesap(Context context) {

        String FirmaID = Tool.Veri_Oku(context, "FirmaID");
        String TerminalID =  Tool.Veri_Oku(context, "TerminalID");
        String Ad = Tool.Veri_Oku(context, "Ad");

        if (!Ad.equals("")) {

            final Map<String, String> params = new HashMap<>();
            params.put("islem", "OtoparkMatik_Hesap");
            params.put("FirmaID", FirmaID);
            params.put("TerminalID", TerminalID);

            final String url = Api_Adres;
            RequestQueue requestQueue = Kuyruk(context);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                Log.e("Uyarı", response);

                if (!Hata(context, response)) {
                    Intent intent  = new Intent(context, MainHesap.class);
                    intent.putExtra("Json", response);
                    context.startActivity(intent);
                }
            },
                    error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz.")) {
                @Override
                protected Map<String, String> getParams() {

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Requests the end-of-day report for the current operator, prints it, and returns to MainWeb.
     * Both the printing and the navigation happen only when the reply carries no error.
     */
    public static void OtoparkMatik_GunSonu(Context context, String Bilgi) {
        String FirmaID = Tool.Veri_Oku(context, "FirmaID");
        String TerminalID =  Tool.Veri_Oku(context, "TerminalID");
        String Ad = Tool.Veri_Oku(context, "Ad");

        if (!Ad.equals("")) {

            final Map<String, String> params = new HashMap<>();
            params.put("islem", "OtoparkMatik_GunSonu");
            params.put("Bilgi", Bilgi);
            params.put("FirmaID", FirmaID);
            params.put("TerminalID", TerminalID);
            params.put("Ad", Ad);

            final String url = Api_Adres;
            RequestQueue requestQueue = Kuyruk(context);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, response -> {
                Log.e("Uyarı", response);

                if (!Hata(context, response)) {
                    // Print skips the lost-ticket fee line for this report type.
                    Tool.Print(context, "YazdırGünSonu", response);

                    Intent intent = new Intent(context, MainWeb.class);
                    context.startActivity(intent);
                }
            },
                    error -> Tool.Toast(context,"Bağlantı Kurulamadı! Lütfen İnternetinizi Kontrol Ediniz.")) {
                @Override
                protected Map<String, String> getParams() {

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Prints a receipt through the print helper singleton. The layout is: a firm-name header and a
     * separator, then one body chosen by Tür, then a footer, a paper feed and a cut. The footer
     * and cut still run when Tür matches no branch or the JSON fails to parse.
     */
    public static void Print(Context context, String Tür, String Data) {

        String FirmaAD = Tool.Veri_Oku(context, "FirmaAD");
        String KayipÜcret = Tool.Veri_Oku(context, "KayipUcret");
        String SaatÜcret = Tool.Veri_Oku(context, "SaatÜcret");

        // Alignment is set once here and is not changed again, so it applies to every line printed
        // below.
        SunmiPrintHelper.getInstance().setAlign(1);
        SunmiPrintHelper.getInstance().printText(FirmaAD + "\n", 40, true, true, null);

        SunmiPrintHelper.getInstance().printText("-----------------------------\n",25,false,false, null);

        // The three Tür checks are independent ifs with distinct strings, so at most one body is
        // printed per call.
        if (Objects.equals(Tür, "YazdırÇıkış")) {
            try {
                JSONArray JArray = new JSONArray(Data);
                // Every element in the array prints its own block, so a reply with two rows gives
                // two receipts on one strip before the single cut.
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject jObject = new JSONObject(JArray.getString(i));
                    String PlakaIDWeb = jObject.getString("PlakaIDWeb");
                    String Plaka = jObject.getString("Plaka");
                    String Plakaİşlem = jObject.getString("Plakaİşlem");
                    String GirişZaman = jObject.getString("GirişZaman");
                    String ÇıkışZaman = jObject.getString("ÇıkışZaman");
                    String PlakaSüre = jObject.getString("PlakaSüreToplu");
                    String PlakaÜcret = jObject.getString("PlakaÜcret");

                    SunmiPrintHelper.getInstance().printText("Plaka ID : " + PlakaIDWeb + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Plaka : " + Plaka + "\n", 30, true, false, null);
                    SunmiPrintHelper.getInstance().printText("işlem : " + Plakaİşlem + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Giriş Zaman : \n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText(GirişZaman + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Çıkış Zaman : \n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText(ÇıkışZaman + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Süre : " + PlakaSüre + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Ücret : " + PlakaÜcret + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Ücreti Ödendi.\n", 35, true, true, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If a field is missing, getString throws partway through a row. That row stops printing,
        // the rows after it are skipped, and the footer still prints.
        if (Objects.equals(Tür, "YazdırBakod")) {
            try {
                JSONArray JArray = new JSONArray(Data);
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject jObject = new JSONObject(JArray.getString(i));
                    String PlakaIDWeb = jObject.getString("PlakaIDWeb");
                    String Plaka = jObject.getString("Plaka");
                    String Tarih = jObject.getString("Tarih");
                    String Saat = jObject.getString("Saat");
                    String Not = jObject.getString("Not");

                    SunmiPrintHelper.getInstance().printText("Plaka ID : " + PlakaIDWeb + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Plaka : " + Plaka + "\n", 30, true, false, null);
                    SunmiPrintHelper.getInstance().printText("Tarih = : " + Tarih + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("Saat : " + Saat + "\n", 30, false, false, null);
                    SunmiPrintHelper.getInstance().printText("-----------------------------\n",25,false,false, null);
                    // The QR code encodes the plate ID, the same value other screens receive as
                    // the "Barkod" extra.
                    SunmiPrintHelper.getInstance().printQr(PlakaIDWeb,12,3);
                    SunmiPrintHelper.getInstance().printText("-----------------------------\n",25,false,false, null);
                    // For a stored value of "1|20,2|35", the loop prints "1 Saat - 20 TL" and then
                    // "2 Saat - 35 TL". A pair without "|" is printed as it is, with " TL" added.
                    if(!SaatÜcret.equals("")){
                        // Hourly rates stored as "hours|price" pairs separated by commas
                        String[] Saat_Array = SaatÜcret.split(",");
                        for (String item : Saat_Array) {
                            String Ucret = item.replace("|"," Saat - ") + " TL";
                            SunmiPrintHelper.getInstance().printText(Ucret + "\n", 30, false, false, null);
                        }
                    }
                    // The note block, with its own separator, is printed only when the server
                    // sends a non-empty Not.
                    if(!Not.equals("")){
                        SunmiPrintHelper.getInstance().printText("-----------------------------\n",25,false,false, null);
                        SunmiPrintHelper.getInstance().printText(Not + "\n", 30, false, false, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The local fee is overwritten with "0.00", so the footer check below skips the
        // lost-ticket line for this report type.
        if (Objects.equals(Tür, "YazdırGünSonu")) {
            // No lost-ticket fee line on the end-of-day report
            KayipÜcret = "0.00";

            try {
                JSONArray JArray = new JSONArray(Data);
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject jObject = new JSONObject(JArray.getString(i));
                    String GünSonuID = jObject.getString("GünSonuID");
                    String TarihSaat = jObject.getString("TarihSaat");
                    String TerminalID = jObject.getString("TerminalID");
                    String Ad = jObject.getString("Ad");
                    String Json = jObject.getString("Json");
                    SunmiPrintHelper.getInstance().printText("GÜN SONU RAPORU\n", 40, true, true, null);
                    SunmiPrintHelper.getInstance().printText("Gün Sonu ID : " + GünSonuID + "\n", 30, true, false, null);
                    SunmiPrintHelper.getInstance().printText("Zaman : " + TarihSaat + "\n", 30, true, false, null);
                    SunmiPrintHelper.getInstance().printText("Terminal ID : " + TerminalID + "\n", 30, true, false, null);
                    SunmiPrintHelper.getInstance().printText("Ad : " + Ad + "\n", 30, true, false, null);
                    SunmiPrintHelper.getInstance().printText("-----------------------------\n",25,false,false, null);

                    // The row's "Json" field is itself a JSON array held in a string, so it is
                    // parsed again. Each of its entries prints one operation with its vehicle
                    // count and total.
                    JSONArray JArray_Json = new JSONArray(Json);
                    for (int i_Json = 0; i_Json < JArray_Json.length(); i_Json++) {
                        JSONObject jObject_Json = new JSONObject(JArray_Json.getString(i_Json));
                        String İşlem = jObject_Json.getString("Plakaİşlem");
                        String Sayı =  jObject_Json.getString("Sayı");
                        String Ücret = jObject_Json.getString("Ücret");
                        // org.json returns the text "null" from getString for a JSON null, so an
                        // operation with no total prints "Ücret : 0 TL".
                        if(Ücret.equals("null")){
                            Ücret = "0";
                        }
                        SunmiPrintHelper.getInstance().printText(İşlem + " (" + Sayı + " Araç)\n", 30, true, false, null);
                        SunmiPrintHelper.getInstance().printText("Ücret : " + Ücret + " TL\n", 30, false, false, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This footer comes after all three branches and outside their try blocks, so it prints
        // even when parsing failed.
        SunmiPrintHelper.getInstance().printText("-----------------------------\n",25,false,false, null);
        // The fee line is skipped only when the value is exactly "0.00". Any other text, for
        // example "5.00", prints "Kayıp Fiş Bedeli 5.00 TL.".
        if (!KayipÜcret.equals("0.00")) {
            SunmiPrintHelper.getInstance().printText("Kayıp Fiş Bedeli " + KayipÜcret + " TL.\n", 25, false, true, null);
        }
        SunmiPrintHelper.getInstance().printText("İyi Günler.", 40, true, true, null);
        // The paper is fed before it is cut, so the last printed line sits above the cut.
        SunmiPrintHelper.getInstance().feedPaper();
        SunmiPrintHelper.getInstance().cutpaper();
    }

    // Returns true and shows each "Hata" message when the response carries an error
    public static boolean Hata(Context context, String response) {
        // The result depends only on the substring test. Parsing is used just to show the
        // messages, so a reply containing "Hata" still returns true even when it is not valid
        // JSON.
        boolean Dönüş = false;
        // The text is matched anywhere in the reply, so a plate, note or name that contains "Hata"
        // also makes a successful reply count as an error.
        if (response.contains("Hata")) {
            Dönüş = true;

            try {
                // The reply is expected to be an array of objects, each with a "Hata" field. Every
                // message before the first malformed element is shown as its own toast.
                JSONArray JArray = new JSONArray(response);
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject jObject = new JSONObject(JArray.getString(i));
                    String Hata = jObject.getString("Hata");
                    Tool.Toast(context, Hata);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  Dönüş;
    }
}
