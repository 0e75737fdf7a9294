/*
 * Builds one introduction page whose content depends on its position. newInstance stores the
 * position in the fragment's arguments, onCreate reads it back, and onCreateView uses it to pick
 * the icon, heading, text and background colour. Positions 0 and 1 each have their own page, and
 * any other value shows the third page.
 */
package com.RalriMex.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.RalriMex.R;

/**
 * One page of the introduction screens; the page shown depends on its position.
 */
public class IntroductionScreenAdapter extends Fragment
{

    /**
     * The same key is used to write the position in newInstance and to read it in onCreate.
     */
    private static final String ARG_POSITION = "position";

    private int position;

    private TextView icon;
    private TextView title;
    private TextView text;
    RelativeLayout linear_introduction;

    public static IntroductionScreenAdapter newInstance(int position)
    {
        IntroductionScreenAdapter f = new IntroductionScreenAdapter();
        Bundle b = new Bundle();
        // Keeping the position in the arguments bundle, not in a field set by a constructor, lets
        // the framework restore it when it recreates the fragment.
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The arguments are set only by newInstance, so instances must come from there. This runs
        // before onCreateView, so the position is ready when the page is built.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {

        View v = inflater
                .inflate(R.layout.introduction_pageadapter,
                        container, false);

        icon = v.findViewById(R.id.introduction_icon);
        title = v.findViewById(R.id.introduction_title);
        text = v.findViewById(R.id.introduction_text);
        linear_introduction=v.findViewById(R.id.linear_introductionscreens);
        // Position 0 gives the first page and 1 the second; anything else, for example 2 or 7,
        // falls through to the third page.
        if (position == 0)
        {

            icon.setBackgroundResource(R.drawable.introductionscreen1);
            title.setText(getString(R.string.introduction1_heading));
            text.setText(getString(R.string.introduction1));
            linear_introduction.setBackgroundColor(getResources().getColor(R.color.introduction1_color));
        }
        else if (position == 1)
        {
            icon.setBackgroundResource(R.drawable.introductionscreen2);
            title.setText(getString(R.string.introduction2_heading));
            text.setText(getString(R.string.introduction2));
            linear_introduction.setBackgroundColor(getResources().getColor(R.color.introduction2_color));
        }
        else
        {
            icon.setBackgroundResource(R.drawable.introductionscreen3);
            title.setText(getString(R.string.introduction3_heading));
            text.setText(getString(R.string.introduction3));
            linear_introduction.setBackgroundColor(getResources().getColor(R.color.introduction3_color));
        }

        // setElevation takes pixels, so the page view is raised by 50 px. ViewCompat skips the
        // call on platforms without elevation support.
        ViewCompat.setElevation(v, 50);

        return v;
    }

}
