/*
 * Serves a form-posting JSON API from memory on a loopback port the system picks. The constructor
 * loads accounts from a semicolon-separated file whose first line names the columns, then starts
 * an HttpServer whose one handler, cevapla, decodes the URL-encoded body and dispatches on the
 * field islem through islem. Tickets live in fisler as string maps: plaka opens one with an id
 * counting up from 1001, and cikis closes it by adding İşlem, Ücret and ÇıkışTerminal. hesap
 * totals closed tickets per kind of exit for a terminal, and gunSonu stamps them with an
 * end-of-day id so they drop out of later totals. The handler is synchronized, so requests that
 * touch these lists run one at a time; a JSONException becomes an error array, and each reply
 * written is sent with status 200.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the api.php server that Tool posts its forms to (the real one is not served here).
 * One POST address on 127.0.0.1; the form field "islem" picks the action. State lives in memory,
 * seeded from the accounts file (stubs/api/hesaplar.txt); each reply is computed from the request
 * and that state. Replies are JSON arrays in UTF-8; an error is [{"Hata":"..."}].
 */
public class ApiSunucusu {

    private static final String[] HESAP_ALANLARI = {"FirmaID", "TerminalID", "FirmaAD", "Yetki", "Ad",
            "KayıpÜcret", "YıkamaÜcreti", "KontolAyar", "SaatÜcret"};

    private final HttpServer sunucu;
    private final List<Map<String, String>> hesaplar = new ArrayList<>();
    private final List<Map<String, String>> fisler = new ArrayList<>();
    private final List<JSONObject> gunSonlari = new ArrayList<>();

    public ApiSunucusu(String hesapDosyasi) throws IOException {
        List<String> satirlar = Files.readAllLines(Paths.get(hesapDosyasi), StandardCharsets.UTF_8);
        String[] basliklar = satirlar.get(0).split(";");
        for (String satir : satirlar.subList(1, satirlar.size())) {
            String[] degerler = satir.split(";", -1);
            Map<String, String> hesap = new HashMap<>();
            for (int i = 0; i < basliklar.length; i++) {
                hesap.put(basliklar[i], degerler[i]);
            }
            hesaplar.add(hesap);
        }
        sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sunucu.createContext("/api.php", this::cevapla);
        sunucu.start();
    }

    public String adres() {
        return "http://127.0.0.1:" + sunucu.getAddress().getPort() + "/api.php";
    }

    public void durdur() {
        sunucu.stop(0);
    }

    private synchronized void cevapla(HttpExchange istek) throws IOException {
        Map<String, String> form = new HashMap<>();
        String govde = new String(istek.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String cift : govde.split("&")) {
            String[] parca = cift.split("=", 2);
            if (parca.length == 2) {
                form.put(URLDecoder.decode(parca[0], StandardCharsets.UTF_8), URLDecoder.decode(parca[1], StandardCharsets.UTF_8));
            }
        }
        JSONArray cevap;
        try {
            cevap = islem(form);
        } catch (JSONException e) {
            cevap = hata(e.getMessage());
        }
        byte[] veri = cevap.toString().getBytes(StandardCharsets.UTF_8);
        istek.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        istek.sendResponseHeaders(200, veri.length);
        try (OutputStream cikis = istek.getResponseBody()) {
            cikis.write(veri);
        }
    }

    private JSONArray islem(Map<String, String> f) throws JSONException {
        String FirmaID = f.getOrDefault("FirmaID", "");
        String TerminalID = f.getOrDefault("TerminalID", "");
        switch (f.getOrDefault("islem", "")) {
            case "OtoparkMatik_Giriş":
                return giris(f.getOrDefault("Üye_Telefon", ""), f.getOrDefault("Üye_Şifre", ""));
            case "OtoparkMatik_Plaka":
                return plaka(FirmaID, TerminalID, f.getOrDefault("Plaka", "").trim(), f.getOrDefault("Bilgi", ""));
            case "OtoparkMatik_Yazdir":
                for (int i = fisler.size() - 1; i >= 0; i--) {
                    Map<String, String> fis = fisler.get(i);
                    if (fis.get("FirmaID").equals(FirmaID) && fis.get("TerminalID").equals("")) {
                        return fisCevabi(fis);
                    }
                }
                return new JSONArray();
            case "OtoparkMatik_ÇıkışBilgi":
                return cikisBilgi(FirmaID, f.getOrDefault("PlakaIDWeb", ""));
            case "OtoparkMatik_Çıkış":
                return cikis(FirmaID, TerminalID, f.getOrDefault("PlakaIDWeb", ""), f.getOrDefault("İşlem", ""));
            case "OtoparkMatik_Hesap":
                JSONArray satirlar = hesap(FirmaID, TerminalID, null);
                int iceride = 0;
                for (Map<String, String> fis : fisler) {
                    if (fis.get("FirmaID").equals(FirmaID) && !fis.containsKey("İşlem")) iceride++;
                }
                return satirlar.put(satir("İçerideki Araç", String.valueOf(iceride), ""));
            case "OtoparkMatik_GunSonu":
                return gunSonu(FirmaID, TerminalID, f.getOrDefault("Ad", ""), f.getOrDefault("Bilgi", ""));
            default:
                return hata("Bilinmeyen İşlem !");
        }
    }

    private JSONArray giris(String Telefon, String Sifre) throws JSONException {
        JSONObject cevap = new JSONObject();
        for (String alan : HESAP_ALANLARI) cevap.put(alan, "");
        for (Map<String, String> hesap : hesaplar) {
            if (hesap.get("Telefon").equals(Telefon)) {
                if (hesap.get("Şifre").equals(Sifre)) {
                    for (String alan : HESAP_ALANLARI) cevap.put(alan, hesap.get(alan));
                } else {
                    cevap.put("Yetki", hesap.get("Yetki"));
                }
            }
        }
        return new JSONArray().put(cevap);
    }

    private JSONArray plaka(String FirmaID, String TerminalID, String Plaka, String Bilgi) throws JSONException {
        if (Plaka.equals("")) return hata("Plaka Boş Olamaz !");
        if (acikFis(FirmaID, Plaka) != null) return hata(Plaka + " Plakalı Araç Zaten İçeride !");
        Date simdi = new Date(System.currentTimeMillis());
        Map<String, String> fis = new HashMap<>();
        fis.put("PlakaIDWeb", String.valueOf(1001 + fisler.size()));
        fis.put("Plaka", Plaka);
        fis.put("FirmaID", FirmaID);
        fis.put("TerminalID", TerminalID);
        fis.put("Tarih", new SimpleDateFormat("dd.MM.yyyy").format(simdi));
        fis.put("Saat", new SimpleDateFormat("HH:mm:ss").format(simdi));
        fis.put("Not", Bilgi);
        fis.put("Giriş", String.valueOf(simdi.getTime()));
        fisler.add(fis);
        return fisCevabi(fis);
    }

    private JSONArray fisCevabi(Map<String, String> fis) throws JSONException {
        JSONObject cevap = new JSONObject();
        for (String alan : new String[]{"PlakaIDWeb", "Plaka", "Tarih", "Saat", "Not"}) cevap.put(alan, fis.get(alan));
        return new JSONArray().put(cevap);
    }

    // The open ticket of the firm whose id or plate is given, or null.
    private Map<String, String> acikFis(String FirmaID, String PlakaIDWeb) {
        for (Map<String, String> fis : fisler) {
            if (fis.get("FirmaID").equals(FirmaID) && !fis.containsKey("İşlem")
                    && (fis.get("PlakaIDWeb").equals(PlakaIDWeb) || fis.get("Plaka").equals(PlakaIDWeb))) {
                return fis;
            }
        }
        return null;
    }

    private Map<String, String> firma(String FirmaID) {
        for (Map<String, String> hesap : hesaplar) {
            if (hesap.get("FirmaID").equals(FirmaID)) return hesap;
        }
        return new HashMap<>();
    }

    private static long dakika(Map<String, String> fis) {
        return (System.currentTimeMillis() - Long.parseLong(fis.get("Giriş"))) / 60000;
    }

    private static String sure(Map<String, String> fis) {
        long dakika = dakika(fis);
        return dakika / 60 + " Saat " + dakika % 60 + " Dakika";
    }

    // SaatÜcret is "hours|price,hours|price": the first step that covers the stay, else the last.
    private String saatUcreti(Map<String, String> fis) {
        String fiyat = "0";
        for (String basamak : firma(fis.get("FirmaID")).getOrDefault("SaatÜcret", "").split(",")) {
            String[] saatFiyat = basamak.split("\\|");
            if (saatFiyat.length < 2) continue;
            fiyat = saatFiyat[1];
            if (dakika(fis) <= Long.parseLong(saatFiyat[0]) * 60) break;
        }
        return fiyat;
    }

    private JSONArray cikisBilgi(String FirmaID, String PlakaIDWeb) throws JSONException {
        Map<String, String> fis = acikFis(FirmaID, PlakaIDWeb);
        if (fis == null) return hata(PlakaIDWeb + " İçin Açık Fiş Bulunamadı !");
        JSONObject cevap = new JSONObject();
        cevap.put("PlakaIDWeb", fis.get("PlakaIDWeb"));
        cevap.put("Plaka", fis.get("Plaka"));
        cevap.put("PlakaSüreToplu", sure(fis));
        cevap.put("PlakaÜcret", saatUcreti(fis));
        cevap.put("PlakaDurum", "İçeride");
        return new JSONArray().put(cevap);
    }

    private JSONArray cikis(String FirmaID, String TerminalID, String PlakaIDWeb, String İşlem) throws JSONException {
        Map<String, String> fis = acikFis(FirmaID, PlakaIDWeb);
        if (fis == null) return hata(PlakaIDWeb + " İçin Açık Fiş Bulunamadı !");
        String Ucret = null;
        if (İşlem.equals("Otopark")) Ucret = saatUcreti(fis);
        if (İşlem.equals("Misafir") || İşlem.equals("İptal")) Ucret = "0";
        for (String secenek : firma(FirmaID).getOrDefault("YıkamaÜcreti", "").split("\\|")) {
            String[] adFiyat = secenek.split("-");
            if (adFiyat.length == 2 && adFiyat[0].trim().equals(İşlem)) Ucret = adFiyat[1].trim();
        }
        if (Ucret == null) return hata("Geçersiz İşlem : " + İşlem);
        SimpleDateFormat bicim = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        JSONObject cevap = new JSONObject();
        cevap.put("PlakaIDWeb", fis.get("PlakaIDWeb"));
        cevap.put("Plaka", fis.get("Plaka"));
        cevap.put("Plakaİşlem", İşlem);
        cevap.put("GirişZaman", bicim.format(new Date(Long.parseLong(fis.get("Giriş")))));
        cevap.put("ÇıkışZaman", bicim.format(new Date(System.currentTimeMillis())));
        cevap.put("PlakaSüreToplu", sure(fis));
        cevap.put("PlakaÜcret", Ucret);
        fis.put("İşlem", İşlem);
        fis.put("Ücret", Ucret);
        fis.put("ÇıkışTerminal", TerminalID);
        return new JSONArray().put(cevap);
    }

    // One row a kind of exit taken by the terminal since its last end of day; gunSonuID, when
    // given, marks those exits as closed by that end of day.
    private JSONArray hesap(String FirmaID, String TerminalID, String gunSonuID) throws JSONException {
        Map<String, int[]> sayilar = new LinkedHashMap<>();
        Map<String, BigDecimal> toplamlar = new HashMap<>();
        for (Map<String, String> fis : fisler) {
            if (fis.get("FirmaID").equals(FirmaID) && TerminalID.equals(fis.get("ÇıkışTerminal")) && !fis.containsKey("GünSonu")) {
                String İşlem = fis.get("İşlem");
                sayilar.computeIfAbsent(İşlem, k -> new int[1])[0]++;
                toplamlar.merge(İşlem, new BigDecimal(fis.get("Ücret")), BigDecimal::add);
                if (gunSonuID != null) fis.put("GünSonu", gunSonuID);
            }
        }
        JSONArray satirlar = new JSONArray();
        for (String İşlem : sayilar.keySet()) {
            satirlar.put(satir(İşlem, String.valueOf(sayilar.get(İşlem)[0]), toplamlar.get(İşlem).toPlainString()));
        }
        return satirlar;
    }

    private static JSONObject satir(String İşlem, String Sayı, String Ücret) throws JSONException {
        return new JSONObject().put("Plakaİşlem", İşlem).put("Sayı", Sayı).put("Ücret", Ücret);
    }

    private JSONArray gunSonu(String FirmaID, String TerminalID, String Ad, String Bilgi) throws JSONException {
        if (Bilgi.equals("Yazdir")) {
            for (int i = gunSonlari.size() - 1; i >= 0; i--) {
                if (gunSonlari.get(i).getString("TerminalID").equals(TerminalID)) return new JSONArray().put(gunSonlari.get(i));
            }
            return hata("Gün Sonu Bulunamadı !");
        }
        String GünSonuID = String.valueOf(gunSonlari.size() + 1);
        JSONObject rapor = new JSONObject();
        rapor.put("GünSonuID", GünSonuID);
        rapor.put("TarihSaat", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(System.currentTimeMillis())));
        rapor.put("TerminalID", TerminalID);
        rapor.put("Ad", Ad);
        rapor.put("Json", hesap(FirmaID, TerminalID, GünSonuID).toString());
        gunSonlari.add(rapor);
        return new JSONArray().put(rapor);
    }

    private static JSONArray hata(String mesaj) {
        try {
            return new JSONArray().put(new JSONObject().put("Hata", mesaj));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
