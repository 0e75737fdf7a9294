package com.RalriMex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.pedeometer.groups.MainActivity;

/**
 * First step of creating a step group: the user picks what kind of group it is. The choice goes
 * on to the contact picker as "category_group", numbered from 1 in the order of
 * R.array.group_categories, and ends up as the group's GroupCategoryId.
 */
public class SelectGroupCategory extends AppCompatActivity {

    ListView category_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_category_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_group_category));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        category_list = findViewById(R.id.category_list);
        category_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.group_categories)));
        category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectGroupCategory.this, MainActivity.class);
                intent.putExtra("category_group", position + 1);
                startActivity(intent);
                finish();
            }
        });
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
