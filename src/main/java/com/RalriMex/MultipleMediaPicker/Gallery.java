/*
 * Lets the user pick up to a limit of media files from the device's media store and returns their
 * file paths to the calling screen. onCreate reads the intent extras, fills mediaPaths through
 * addMedia (images, then videos, each newest first) and binds GalleryAdapter to the grid. Tapping
 * a cell toggles its path in selectedPaths, which the adapter reads to draw the selected mark and
 * updateDoneButton reads for its count. The done button returns selectedPaths as the "result"
 * extra with RESULT_OK, and refuses while nothing is selected.
 */
package com.RalriMex.MultipleMediaPicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to maxSelection files from the device's media store and returns their paths as the
 * "result" string list. mode 2 lists images, 3 videos, 1 both; title is the toolbar title.
 */
public class Gallery extends AppCompatActivity {

    /**
     * Every path shown, in grid order; a grid position indexes straight into this list.
     */
    ArrayList<String> mediaPaths = new ArrayList<>();
    /**
     * Paths picked so far, in tap order; the click handler only adds while the size is below
     * maxSelection.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    int maxSelection;
    GalleryAdapter adapter;
    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_gallery);

            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleTextV = findViewById(R.id.toolbar_title);
            TextView noMediaTV = findViewById(R.id.tv_no_media);
            GridView gridView = findViewById(R.id.gallery_grid);
            doneButton = findViewById(R.id.btn_gallery_done);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Intent intent = getIntent();
            titleTextV.setText(intent.getStringExtra("title"));
            // Missing extras default to mode 1 (both kinds) and a limit of one file.
            int mode = intent.getIntExtra("mode", 1);
            maxSelection = intent.getIntExtra("maxSelection", 1);

            // Mode 3 skips images and mode 2 skips videos, so any other value loads both, images
            // first: mode 1 with 5 images and 2 videos gives 7 cells, with the videos at positions
            // 5 and 6.
            if (mode != 3) {
                addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            if (mode != 2) {
                addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
            noMediaTV.setVisibility(mediaPaths.size() == 0 ? View.VISIBLE : View.GONE);

            adapter = new GalleryAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String path = mediaPaths.get(position);
                    // A selected path is always removable, even at the limit; an unselected one is
                    // added only below maxSelection, so with a limit of 3 and three picked, a
                    // fourth tap shows the limit toast and changes nothing.
                    if (selectedPaths.contains(path)) {
                        selectedPaths.remove(path);
                    } else if (selectedPaths.size() < maxSelection) {
                        selectedPaths.add(path);
                    } else {
                        Toast.makeText(Gallery.this, getResources().getString(R.string.gallery_max_selection, maxSelection), Toast.LENGTH_SHORT).show();
                    }
                    // Redraws every cell so each mark matches selectedPaths, then refreshes the
                    // count label.
                    adapter.notifyDataSetChanged();
                    updateDoneButton();
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection keeps the screen open with a prompt instead of returning
                    // an empty list.
                    if (selectedPaths.size() == 0) {
                        Toast.makeText(Gallery.this, getResources().getString(R.string.gallery_select_one), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent result = new Intent();
                    result.putStringArrayListExtra("result", selectedPaths);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
            // Sets the label once before any tap, showing zero selected against maxSelection.
            updateDoneButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Newest first.
     */
    private void addMedia(Uri contentUri) {
        // Reads only the DATA column, sorted by DATE_ADDED descending, and appends each non-null
        // path to mediaPaths; a null cursor or a thrown exception adds nothing further, and the
        // finally block closes any opened cursor.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        mediaPaths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateDoneButton() {
        // The gallery_done string is formatted with the selected count, then the limit.
        doneButton.setText(getResources().getString(R.string.gallery_done, selectedPaths.size(), maxSelection));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, so the screen finishes without setting a result of
        // its own.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the activity's mediaPaths and selectedPaths directly; item ids are just positions.
     */
    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            // Recycled cells are reused; a new one is inflated only when none is passed in.
            if (cell == null) {
                cell = LayoutInflater.from(Gallery.this).inflate(R.layout.gallery_item, parent, false);
            }
            ImageView imageView = cell.findViewById(R.id.gallery_image);
            TextView selectedMark = cell.findViewById(R.id.gallery_selected);
            String path = mediaPaths.get(position);
            // Each bind reloads the image and resets the mark, so a recycled cell never keeps
            // state from its earlier position.
            Glide.with(Gallery.this).load(new File(path)).into(imageView);
            selectedMark.setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
