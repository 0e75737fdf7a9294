/*
 * Shows this week's articles in a list, with a row of category tags above it that filter the list.
 * onCreateView reads the week's articles from the local database helper. setupCategories turns
 * their distinct category ids into tappable rows, and inflateRecyclerView shows the list. Tapping
 * a row adds or removes its id in categoryIds, which keeps the selection between taps.
 * getArticlesList then reads the week's articles again and keeps those in any selected category,
 * and the list is rebuilt, showing every article when nothing is selected.
 */
package com.RalriMex.fragments;

import Utils.BookMEDSDBHelper;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.adapter.ArticleRecyclerViewAdapter;
import com.RalriMex.model.ArticleEntityModel;
import com.RalriMex.model.CategoryEntity;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ArticleWeekFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores its argument; nothing in this class reads it back.
     */
    private static final String EXTRA_TEXT = "test";
    RecyclerView recycler_view;
    FlexboxLayout helthissues_flex;
    private LinearLayout noDataLayout;
    /**
     * Ids of the currently selected category rows, in the order they were tapped; getArticlesList
     * filters by this list.
     */
    List<String> categoryIds = new ArrayList<>();
    ArrayList<ArticleEntityModel> articleList;
    ArrayList<CategoryEntity> categoryList;
    Gson gson;
    ArticleRecyclerViewAdapter adapter;
    LinearLayout reportLayout;
    BookMEDSDBHelper dbHandler;
    SharedPreferencesActivity sharedPreferencesActivity;
    ArticleWeekFragment articleWeekFragment;
    /**
     * Distinct category ids across the loaded articles, in first-seen order; setupCategories
     * builds one row per entry.
     */
    private ArrayList<String> idsArraylist;

    public static ArticleWeekFragment newInstance(String test) {
        ArticleWeekFragment fragment = new ArticleWeekFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, test);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        articleWeekFragment=this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
View view=inflater.inflate(R.layout.article_fragment_layout,container,false);

        // Any exception in this block is printed and swallowed, so the view is still returned,
        // possibly without category rows or a list.
        try {
            noDataLayout=view.findViewById(R.id.noDataLayout);
            recycler_view=view.findViewById(R.id.recycler_view);
            helthissues_flex=view.findViewById(R.id.add_helthissues_flex);
            reportLayout=view.findViewById(R.id.reportLayout);
            sharedPreferencesActivity = SharedPreferencesActivity.getInstance(getActivity());
            gson=new Gson();
            dbHandler = new BookMEDSDBHelper(getActivity());
            articleList = new ArrayList<>();
            // This replaces the empty list made on the line above; setupCategories reads this
            // field, so the articles must be loaded before that call.
            articleList = dbHandler.getArticles("week");
            setupCategories();
            inflateRecyclerView(articleList);
        }catch (Exception e){
            e.printStackTrace();
        }
    return view;
    }

    private void makeotherUncheck() {
        try {
            for (int i=0;i<reportLayout.getChildCount();i++){
                RelativeLayout report=(RelativeLayout)reportLayout.getChildAt(i);
                RelativeLayout tagLayout=report.findViewById(R.id.tagLayout);
                ImageView tagImage=report.findViewById(R.id.tag_image);
                RobotoTextView textView=report.findViewById(R.id.text_name);
                int color=getActivity().getResources().getColor(R.color.material_grey_300);
                int tint_color=getActivity().getResources().getColor(R.color.material_grey_500);
                tagLayout.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                tagImage.getDrawable().setColorFilter(tint_color, PorterDuff.Mode.SRC_ATOP);
                textView.setTextColor(getActivity().getResources().getColor(R.color.black_87));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds one row per distinct category id. For articles A[1,2] and B[2], the ids are [1,2],
     * giving two rows.
     */
    private void setupCategories() {
        // Fresh lists on each call, so ids and categories from an earlier call are not carried
        // over.
        categoryList=new ArrayList<CategoryEntity>();
        idsArraylist=new ArrayList<String>();
        // Removes existing rows so that calling this method again does not duplicate the tags.
        reportLayout.removeAllViews();
        // Adds each category id only once, in the order ids first appear across the articles.
        for (int i=0;i<articleList.size();i++){
              for (int j=0;j<articleList.get(i).CategoryIds.size();j++){
                  if (!idsArraylist.contains(articleList.get(i).CategoryIds.get(j))) {
                      idsArraylist.add(articleList.get(i).CategoryIds.get(j));
                  }

              }
        }

       // One database lookup per distinct id, so categoryList lines up index by index with
       // idsArraylist.
       for (int i=0;i<idsArraylist.size();i++) {
            CategoryEntity category=dbHandler.getHealthIssuesNew(idsArraylist.get(i));
            categoryList.add(category);
        }

        for (int i=0;i < categoryList.size();i++){
            View report=LayoutInflater.from(getActivity()).inflate(R.layout.article_report_row,null);

            RelativeLayout tagLayout=report.findViewById(R.id.tagLayout);
            ImageView tagImage=report.findViewById(R.id.tag_image);
            RobotoTextView textView=report.findViewById(R.id.text_name);
            // The click handler reads the category id back from this view's text, trimmed, rather
            // than from the entity.
            RobotoTextView text_id=report.findViewById(R.id.text_id);
            CategoryEntity entity=categoryList.get(i);
            textView.setText(entity.name);
            text_id.setText(entity.id);

            // For a blank image value no load is started, and the icon stays as the row layout
            // supplies it.
            if(!StringUtils.isBlank(entity.image)){

                Picasso.with(getActivity()).load(entity.image).into(tagImage);
            }
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A row whose id is already selected is deselected: grey background and
                        // icon tint, dark text, and its id removed. Any other row turns primary
                        // with white text and its id is added. In both cases the list is filtered
                        // again from a fresh read. Example: with [3] selected, tapping row 3
                        // leaves [] and the full list; tapping row 5 instead gives [3,5].
                        if (categoryIds.size()>0 && categoryIds.contains(text_id.getText().toString().trim())){
                            int color=getActivity().getResources().getColor(R.color.material_grey_300);
                            int tint_color=getActivity().getResources().getColor(R.color.material_grey_500);
                            tagLayout.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            tagImage.getDrawable().setColorFilter(tint_color, PorterDuff.Mode.SRC_ATOP);
                            textView.setTextColor(getActivity().getResources().getColor(R.color.black_87));
                            categoryIds.remove(text_id.getText().toString().trim());
                            ArrayList<ArticleEntityModel> list=getArticlesList();
                            inflateRecyclerView(list);

                        }else {
                            int color=getActivity().getResources().getColor(R.color.colorPrimary);
                            tagLayout.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            tagImage.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                            categoryIds.add(text_id.getText().toString().trim());
                            ArrayList<ArticleEntityModel> list=getArticlesList();
                            inflateRecyclerView(list);

                        }
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            });
            reportLayout.addView(report);
        }
    }

    private ArrayList<ArticleEntityModel> getArticlesList() {
        // Example with ids selected in the order [2,1] and articles A[1,2], B[2], C[1]: pass "2"
        // adds A and B, and pass "1" skips A and adds C, giving [A,B,C].
        ArrayList<ArticleEntityModel> tempArrayList=new ArrayList<ArticleEntityModel>();
        articleList=dbHandler.getArticles("week");
        // An empty selection means no filter, so every article is returned.
        if (categoryIds.size()>0){
            for (int i=0;i<categoryIds.size();i++){
                for (int j=0;j<articleList.size();j++){
                    ArticleEntityModel model=articleList.get(j);
                    for (int k=0;k<model.CategoryIds.size();k++){
                        // Ids are compared ignoring case.
                        if (model.CategoryIds.get(k).equalsIgnoreCase(categoryIds.get(i))){
                            // This keeps an article that matches several selected ids from being
                            // added twice; the break stops scanning its ids once it has been
                            // added.
                            if (!tempArrayList.contains(model)){
                                tempArrayList.add(model);
                                break;
                            }
                        }
                    }
                }
            }
        }else {
            tempArrayList.addAll(articleList);
        }
        return tempArrayList;
    }

    private void inflateRecyclerView(final ArrayList<ArticleEntityModel> articles) {
        // A new layout manager and adapter are created on every call; the existing adapter's data
        // is not updated in place.
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ArticleRecyclerViewAdapter(getActivity(),articles,recycler_view);
        recycler_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (articleList.size()==0){
            noDataLayout.setVisibility(View.VISIBLE);
        }else {
            noDataLayout.setVisibility(View.GONE);
        }

    }
}
