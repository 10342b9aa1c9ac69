/*
 * Shows the splash layout with the action bar hidden, keeps the activity as its own context and
 * starts no other screen.
 */
package com.solvadex.ermdktjember;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {


    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context=this;

        try {
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e) {

        }
        setContentView(R.layout.activity_splash);
    }

}
