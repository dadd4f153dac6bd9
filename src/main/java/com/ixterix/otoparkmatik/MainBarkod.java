/*
 * Shows one vehicle's details from the intent extras and offers exit choices for its barcode:
 * Otopark, Misafir, a wash option or İptal. Each choice interrupts the timer and passes the
 * barcode and the choice name to Tool.OtoparkMatik_Cikis. A background thread started in onCreate
 * makes the Otopark choice by itself after ten seconds unless a choice or onDestroy interrupts it
 * first. Barkod and timerThread are the state shared by the timer and every handler.
 */
package com.ixterix.otoparkmatik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainBarkod extends AppCompatActivity {


    /**
     * Filled from the "Barkod" extra in onCreate, then read by the timer thread and by each choice
     * handler.
     */
    String Barkod = "";
    Thread timerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_barkod);

        Barkod = getIntent().getStringExtra("Barkod");
        String Plaka = getIntent().getStringExtra("Plaka");
        String PlakaUcret = getIntent().getStringExtra("PlakaUcret");
        String PlakaSureToplu = getIntent().getStringExtra("PlakaSureToplu");
        String PlakaDurum = getIntent().getStringExtra("PlakaDurum");

        TextView textView_Plaka = findViewById(R.id.textView_Plaka);
        TextView textView_Ucret = findViewById(R.id.textView_Ucret);
        TextView textView_Sure = findViewById(R.id.textView_Sure);
        TextView textView_Durum = findViewById(R.id.textView_Durum);
        // append keeps any text the layout already put in each TextView and adds the extra after
        // it.
        textView_Plaka.append(Plaka);
        textView_Ucret.append(PlakaUcret);
        textView_Sure.append(PlakaSureToplu);
        textView_Durum.append(PlakaDurum);


        //10 saniyede geçerli seçenek yapma işlemi !!!
        //Bir seçenek yapılınca ya da ekran kapanınca durdurulur !!!
        timerThread = new Thread() {
            public void run() {
                try {
                    sleep(10000);
                    Log.e("Uyarı", "10 saniye bitti");
                    // This runs on the timer thread rather than the UI thread, so the automatic
                    // exit call happens off the main thread.
                    Tool.OtoparkMatik_Cikis(MainBarkod.this, Barkod, "Otopark", "");
                } catch (InterruptedException e) {
                    // Reached when a choice or onDestroy interrupts the sleep, so the automatic
                    // Otopark exit is skipped.
                    e.printStackTrace();
                }
            }
        };
        timerThread.start();
    }

    @Override
    protected void onDestroy() {
        // Interrupting before the activity is torn down stops a pending automatic exit from firing
        // after the screen has closed.
        timerThread.interrupt();
        super.onDestroy();
    }


    public void Otopark(View view) {
        timerThread.interrupt();
        Tool.OtoparkMatik_Cikis(MainBarkod.this, Barkod, "Otopark", "");
    }

    public void Misafir(View view) {
        timerThread.interrupt();
        Tool.OtoparkMatik_Cikis(MainBarkod.this, Barkod, "Misafir", "");
    }

    /**
     * Builds a single-choice dialog from the stored "YıkamaÜcreti" string. The string is split on
     * | into options, and each option is split on - into a name and a price. For example,
     * "İç-50|Dış-30" lists "İç - 50 TL" and "Dış - 30 TL".
     */
    public void Yikama(View view) {

        //Kaydedilmiş yıkama seçeneklerini okuyoruz !!!
        String Yıkama_Seçenekler_Veri = Tool.Veri_Oku(this, "YıkamaÜcreti");

        //Yıkama seçeneklerini | ile ayırıyoruz !!!
        String Yıkama_Seçenek[] = Yıkama_Seçenekler_Veri.split("\\|");

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Yıkama Seçeneği Seçiniz");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for (String Seçenek:Yıkama_Seçenek){

            // An option with no dash is skipped, and any parts after a second dash are dropped
            // from the label.
            String Yıkama_Tek[] = Seçenek.split("-");
            //Fiyatı olmayan seçenek listelenmez !!!
            if (Yıkama_Tek.length < 2) continue;
            arrayAdapter.add(Yıkama_Tek[0] + " - " + Yıkama_Tek[1] + " TL");

        }

        // Cancelling only closes the dialog. The timer keeps running, so the automatic Otopark
        // exit can still fire.
        builderSingle.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                timerThread.interrupt();
                // The label is split on - again, and its trimmed first part becomes the choice
                // name. A name that itself contains a dash is cut at its first dash.
                String[] Yıkama_Tek = arrayAdapter.getItem(which).split("-");
                Tool.OtoparkMatik_Cikis(MainBarkod.this, Barkod, Yıkama_Tek[0].trim(), "");

            }
        });
        builderSingle.show();

    }

    public void Iptal(View view) {
        timerThread.interrupt();
        Tool.OtoparkMatik_Cikis(MainBarkod.this, Barkod, "İptal", "");
    }
}
