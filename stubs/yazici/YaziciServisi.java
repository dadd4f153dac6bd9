package yazici;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the terminal's receipt printer service (a device, not served here). It holds only
 * the members that SunmiPrintHelper calls and writes what would reach the paper (text, the QR
 * code's content, feed, cut) to the log under the tag "Yazici".
 */
public class YaziciServisi {

    public static final String ETIKET = "Yazici";

    public interface Baglanti {
        void baglandi(YaziciServisi servis);
    }

    // On a terminal this binds the printer service; here the service is this class itself.
    public static void bagla(Context context, Baglanti baglanti) {
        baglanti.baglandi(new YaziciServisi());
    }

    // Alignment does not show in the log.
    public void hizala(int hizalama) {
    }

    public void yaziYazdir(String yazi, float boyut, boolean kalin, boolean altiCizili) {
        Log.i(ETIKET, yazi.endsWith("\n") ? yazi.substring(0, yazi.length() - 1) : yazi);
    }

    public void qrYazdir(String veri, int boyut, int hataSeviyesi) {
        Log.i(ETIKET, "[QR " + veri + "]");
    }

    public void kagitIlerlet() {
        Log.i(ETIKET, "[ilerlet]");
    }

    public void kagitKes() {
        Log.i(ETIKET, "[kes]");
    }
}
