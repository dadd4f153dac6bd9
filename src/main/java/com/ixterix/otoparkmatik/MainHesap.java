/*
 * Lists account summary rows built from a JSON array passed in the "Json" extra, and offers
 * end-of-day actions. onCreate connects an empty, growable list to the ListView adapter before
 * Liste_Ekle parses the JSON and appends one formatted line per element. GunSonuAl asks for
 * confirmation before calling Tool.OtoparkMatik_GunSonu with an empty mode, while GunSonuYazdir
 * calls it directly with "Yazdir".
 */
package com.ixterix.otoparkmatik;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHesap extends AppCompatActivity {

    ListView ListView_Hesap;
    String[] ListElements = new String[]{};
    List<String> ListElementsArrayList;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_hesap);

        ListView_Hesap = findViewById(R.id.ListView_Hesap);
        // The copy into an ArrayList is needed because the list from Arrays.asList has a fixed
        // size, and the later add calls would throw on it.
        ListElementsArrayList =new ArrayList<String>(Arrays.asList(ListElements));
        adapter = new ArrayAdapter<String>(MainHesap.this, android.R.layout.simple_list_item_1, ListElementsArrayList);
        ListView_Hesap.setAdapter(adapter);

        String Json = getIntent().getStringExtra("Json");

        Liste_Ekle(Json);
    }

    private void Liste_Ekle(String Json) {

        try {
            JSONArray JArray = new JSONArray(Json);
            for (int i = 0; i < JArray.length(); i++) {

                // Each element is read as a string and parsed again. This works for nested objects
                // because getString returns their JSON text.
                JSONObject jObject = new JSONObject(JArray.getString(i));
                String İşlem = jObject.getString("Plakaİşlem");
                String Sayı = jObject.getString("Sayı");
                String Ücret = jObject.getString("Ücret");

                // For {"Plakaİşlem":"Giriş","Sayı":"5","Ücret":"100"} the row is "Giriş - Araç : 5
                // - Ücret : 100 TL". With an empty Ücret it becomes "Giriş - 5".
                String Yazı = İşlem + " - Araç : " + Sayı + " - Ücret : " + Ücret + " TL";
                if (Ücret.equals("")){
                    Yazı = İşlem + " - " + Sayı;
                }

                ListElementsArrayList.add(Yazı);
                adapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            // A missing key or malformed JSON stops parsing at that element, and the rows added
            // before it stay in the list.
            e.printStackTrace();
        }
    }

    public void GunSonuAl(View view) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the "Evet" button acts. "Hayır" shares this listener, matches no case, and
                // just closes the dialog.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Tool.OtoparkMatik_GunSonu(MainHesap.this,"");
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Gün Sonu Almak İstiyor Musunuz ?").setPositiveButton("Evet", dialogClickListener).setNegativeButton("Hayır", dialogClickListener).show();
    }

    public void GunSonuYazdir(View view) {
        Tool.OtoparkMatik_GunSonu(MainHesap.this,"Yazdir");
    }
}
