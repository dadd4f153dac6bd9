/*
 * Screen where the operator types a plate. Its buttons pass that text to Tool for vehicle entry,
 * exit details or the account view. The title is built from the saved FirmaAD and Ad values. While
 * the screen is in front, a main-looper Handler calls Tool.OtoparkMatik_Yazdir at once and then
 * every 5 seconds, and onPause stops it.
 */
package com.ixterix.otoparkmatik;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class MainWeb extends AppCompatActivity {

    EditText editText_Plaka;
    Handler handler = new Handler(Looper.getMainLooper());

    //Web panelinden girilen fişi 5 saniyede bir yazdır !!!
    Runnable Yazdir = new Runnable() {
        @Override
        public void run() {
            Tool.OtoparkMatik_Yazdir(MainWeb.this);
            // Reposting itself keeps the 5-second loop going until onPause removes the pending
            // run.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainweb);

        setTitle(Tool.Veri_Oku(this, "FirmaAD") + " - " + Tool.Veri_Oku(this, "Ad"));
        editText_Plaka = findViewById(R.id.editText_Plaka);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting without a delay means every return to this screen polls once straight away.
        handler.post(Yazdir);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(Yazdir);
    }

    public void Giris(View view) {
        Tool.OtoparkMatik_Giris(this, editText_Plaka.getText().toString(), "");
    }

    public void Cikis(View view) {
        Tool.OtoparkMatik_CikisBilgi(this, editText_Plaka.getText().toString(), "", "");
    }

    public void Hesap(View view) {
        Tool.OtoparkMatik_Hesap(this);
    }
}
