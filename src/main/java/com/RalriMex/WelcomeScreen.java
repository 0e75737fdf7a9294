package com.RalriMex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The welcome card of the home list opened full screen: the welcome picture and message.
 * Continue returns to the home list.
 */
public class WelcomeScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_welcome_screen);

            ImageView welcomeImage = findViewById(R.id.welcome_image);
            Button continueButton = findViewById(R.id.btn_welcome_continue);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            welcomeImage.setImageResource(R.drawable.welcomescreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
