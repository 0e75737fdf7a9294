/*
 * Shows the layout_alarm screen when created; the activity holds a layout field and a barcode
 * scanner view field, but onCreate only sets the content view.
 */
package com.RalriMex;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/* AlarmActivity - this class shows the alarm layout

 */
public class AlarmActivity extends AppCompatActivity {
    RelativeLayout layout;
    private ZXingScannerView mScannerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alarm);


    }


}
