/*
 * Lets the user set a weight on a circular wheel and a height on a vertical ruler, and stretches a
 * figure image to match. A toggle switches between a woman and a man image. Each change calls
 * ReloadImage, which reads the current weight and height back from two TextViews and rescales the
 * chosen original bitmap. Width scales by weight divided by 10 and height by height divided by 10.
 */
package com.RalriMex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.Dial.CursorWheelLayout;
import com.RalriMex.Dial.adapter.SimpleTextAdapter;
import com.RalriMex.Dial.data.MenuItemData;
import com.RalriMex.rulervertical.MyScaleView;
import com.RalriMex.rulervertical.onViewUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class WeightActivity extends AppCompatActivity implements CursorWheelLayout.OnMenuSelectedListener  {
    MyScaleView rulerViewMm;
    ImageView image_to_scale;
    CursorWheelLayout mTestCircleMenuLeft;
    TextView heightPickerValueTv;
    TextView id_wheel_menu_center_item,id_wheel_menu_center_item2;
    CustomToggle customToggle;
    /**
     * Wheel labels from 20 to 75 in steps of 5; wheel positions index this array.
     */
    String[] res;
    private Bitmap bitmapOriginal;

    /**
     * Divisors that turn weight and height into scale factors, e.g. weight 40 gives 4.0 across.
     */
    private static final int WIDTH_SCALE_RATIO = 10, HEIGHT_SCALE_RATIO = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        setTitle("Weight");
        rulerViewMm = findViewById(R.id.my_scale);
        image_to_scale =findViewById(R.id.image_to_scale);
        mTestCircleMenuLeft = findViewById(R.id.test_circle_menu_right);
        heightPickerValueTv = findViewById(R.id.heightPickerValueTv);
        id_wheel_menu_center_item = findViewById(R.id.id_wheel_menu_center_item);
        id_wheel_menu_center_item2 = findViewById(R.id.id_wheel_menu_center_item2);
        customToggle=findViewById(R.id.customToggle);


        // Ruler and label both start at 25, so the first ReloadImage reads a matching height.
        rulerViewMm.setStartingPoint(25);
        heightPickerValueTv.setText("25");
        bitmapOriginal = BitmapFactory.decodeResource(getResources(),
                R.drawable.woman);
        image_to_scale.setImageBitmap(bitmapOriginal);

        res = new String[]{"20", "25", "30", "35", "40", "45","50","55","60","65","70","75",};
        List<MenuItemData> menuItems = new ArrayList<>();
        for (int i = 0; i < res.length; i++) {
            menuItems.add(new MenuItemData(res[i]));
        }

        SimpleTextAdapter adapter22 = new SimpleTextAdapter(this, menuItems, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        mTestCircleMenuLeft.setAdapter(adapter22);
        mTestCircleMenuLeft.setOnMenuSelectedListener(this);
        // Position 4 is the entry 40.
        mTestCircleMenuLeft.setSelection(4);

        customToggle.setAnimationTime(300);
        customToggle.setSlideBackgroundColor(getResources().getColor(R.color.cpb_grey));
        customToggle.setOnToggleClickListener(new CustomToggle.OnToggleClickListener() {
            @Override
            public void onRightToggleEnabled(boolean value) {
                if (value) {
                    //Boy
                    bitmapOriginal = BitmapFactory.decodeResource(getResources(),
                            R.drawable.man_png);
                    // Current weight and height are read back from the two TextViews, so these
                    // labels hold the state and must contain plain integers.
                    ReloadImage(Integer.parseInt(id_wheel_menu_center_item2.getText().toString()), Integer.parseInt(heightPickerValueTv.getText().toString()));
                    Toast.makeText(WeightActivity.this, "Boy", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onLefToggleEnabled(boolean value) {
                if (value) {
                    //Girl
                    bitmapOriginal = BitmapFactory.decodeResource(getResources(),
                            R.drawable.woman);
                    ReloadImage(Integer.parseInt(id_wheel_menu_center_item2.getText().toString()), Integer.parseInt(heightPickerValueTv.getText().toString()));
                    Toast.makeText(WeightActivity.this, "Girl", Toast.LENGTH_SHORT).show();
                }
            }
        });


        rulerViewMm.setUpdateListener(new onViewUpdateListener() {
            @Override
            public void onViewUpdate(float currentValCm) {
                try {
                    // Rounds to one decimal and then to a whole number, e.g. 25.46 becomes 25.5
                    // and then 26, so the label and the image use the same integer.
                    float roundValCm = (float) Math.round(currentValCm * 10) / 10;
                    roundValCm = Math.round(roundValCm);
                    heightPickerValueTv.setText(""+Math.round(roundValCm));
                    ReloadImage(Integer.parseInt(id_wheel_menu_center_item2.getText().toString()), Math.round(roundValCm));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onItemSelected(CursorWheelLayout parent, View view, int pos) {
        try {
            id_wheel_menu_center_item.setText("" + res[pos]+" Kg");
            id_wheel_menu_center_item2.setText("" + res[pos]);
            ReloadImage(Integer.parseInt(res[pos]),Integer.parseInt(heightPickerValueTv.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always scales from bitmapOriginal, so repeated changes do not compound; e.g. weight 40 and
     * height 25 give factors of 4.0 wide and 2.5 tall.
     */
    private void ReloadImage(int weight, int height) {

        float scaleWidth = ((float) weight / WIDTH_SCALE_RATIO);
        float scaleHeight = ((float) height / HEIGHT_SCALE_RATIO);

        // Keep the scale factors positive
        if (scaleWidth <= 0) {
            // createBitmap rejects a result with zero width or height, which a zero factor would
            // produce.
            scaleWidth = 0.1f;
        }
        if (scaleHeight <= 0) {
            scaleHeight = 0.1f;
        }

        try {
            Bitmap resizedbitmap;
            Matrix matrix = new Matrix();
            matrix.preScale(scaleWidth, scaleHeight);
            // Filtering is on, so the stretched pixels are smoothed.
            resizedbitmap = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(),
                    bitmapOriginal.getHeight(), matrix, true);
            image_to_scale.setImageBitmap(resizedbitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
