package com.RalriMex.ChatFiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.R;

/**
 * Shows a contact shared in the chat. The extra "data" is the message body without its ".contact"
 * ending: the name, then each number, separated by '@' (the chat rows show the part before the
 * first '@' as the name). Tapping a number opens the dialer with it.
 */
public class ViewContact extends AppCompatActivity {

    TextView contact_name;
    LinearLayout contact_numbers_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_contact_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.view_contact_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contact_name = findViewById(R.id.contact_name);
        contact_numbers_layout = findViewById(R.id.contact_numbers_layout);

        String data = getIntent().getStringExtra("data");
        if (data != null) {
            String[] parts = data.split("@");
            contact_name.setText(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                final String number = parts[i].trim();
                if (number.length() == 0) {
                    continue;
                }
                TextView numberView = (TextView) getLayoutInflater().inflate(R.layout.view_contact_number_row, contact_numbers_layout, false);
                numberView.setText(number);
                numberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                    }
                });
                contact_numbers_layout.addView(numberView);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
