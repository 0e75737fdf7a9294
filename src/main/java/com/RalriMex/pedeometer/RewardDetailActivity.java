/*
 * Reads the code from the launching intent once in onCreate and shows it; the copy button's
 * handler puts that same stored field on the clipboard and confirms with a short toast.
 */
package com.RalriMex.pedeometer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.R;

/**
 * Shows the discount coupon code of a step reward the user has earned (extra "coupnCode") and
 * copies it to the clipboard for use at checkout.
 */
public class RewardDetailActivity extends AppCompatActivity {

    TextView coupon_code_tv;
    Button copy_code_button;
    String coupnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_detail_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.rewards));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null when the extra is absent, in which case the text view shows
        // nothing.
        coupnCode = getIntent().getStringExtra("coupnCode");
        coupon_code_tv = findViewById(R.id.coupon_code_tv);
        copy_code_button = findViewById(R.id.copy_code_button);
        coupon_code_tv.setText(coupnCode);

        copy_code_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is only the clip's label; the copied text is the code read in
                // onCreate.
                clipboard.setPrimaryClip(ClipData.newPlainText("coupnCode", coupnCode));
                Toast.makeText(RewardDetailActivity.this, getString(R.string.coupon_copied), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow is routed to the same path as the Back key, so both leave the
            // screen the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
