/*
 * Shows the health articles layout, with no further setup, data or listeners of its own.
 */
package com.RalriMex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HealthArticles extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health_articles);
    }
}
