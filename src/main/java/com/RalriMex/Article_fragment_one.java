/*
 * Supplies a fragment whose view is the articles_fragment_one layout, inflated with a null parent
 * so no container layout parameters are applied during inflation.
 */
package com.RalriMex;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class Article_fragment_one extends Fragment{
    ArrayList<Drawable> allDrawableImages = new ArrayList<>();
    private GridView gridView;
    private TypedArray allImages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.articles_fragment_one, null);
    }
}
