/*
 * Login screen. On creation it asks for camera permission if it is missing, fills the phone and
 * password fields from values read under the keys "Telefon" and "Sifre", passes them straight to
 * tool.Uye_Giris, and then starts the Sunmi printer service. The WebLogin button handler first
 * saves whatever the fields hold under those same keys, then calls Uye_Giris again, so the next
 * launch starts from the last values entered. onRequestPermissionsResult only reports the camera
 * result in a toast.
 */
package com.ixterix.otoparkmatik;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixterix.otoparkmatik.utils.SunmiPrintHelper;

public class MainActivity extends AppCompatActivity {

    Tool tool = new Tool();
    EditText Telefon, Sifre;

    /**
     * The same value comes back in onRequestPermissionsResult, where it is matched to pick out the
     * camera request.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100; //code for camera permission

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Kamera açılma izni
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }

        Telefon = findViewById(R.id.Telefon);
        Sifre = findViewById(R.id.Sifre);

        //DB'ye kaydedilen Telefon ve Şifre textbox'da göster !!!!
        Telefon.setText(Tool.Veri_Oku(this, "Telefon"));
        Sifre.setText(Tool.Veri_Oku(this, "Sifre"));

        //Sistem üye girişi yap !!!
        String Telefon_Veri = Telefon.getText().toString();
        String Sifre_Veri = Sifre.getText().toString();
        // The login attempt runs on every onCreate without waiting for the permission answer,
        // using only the restored values.
        tool.Uye_Giris(this, Telefon_Veri, Sifre_Veri);

        //Sunmi printer init process !!!
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this);

    }


    //Giriş Sekmesi - Hesap
    public void WebLogin(View view) {

        String Telefon_Veri = Telefon.getText().toString();
        String Sifre_Veri = Sifre.getText().toString();

        //Telefon ve Şifre bilgisi DB'ye kydet !!!
        Tool.Veri_Kaydet(this, "Telefon", Telefon_Veri);
        Tool.Veri_Kaydet(this, "Sifre", Sifre_Veri);

        tool.Uye_Giris(this, Telefon_Veri, Sifre_Veri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE){
            // Android delivers an empty grantResults array when the request is cancelled, so that
            // case also shows the denied toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

}
