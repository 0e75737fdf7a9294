/*
 * Shows the articles stored under the "today" kind, with a strip of category tags above the list
 * that filter it. onCreateView reads those articles from BookMEDSDBHelper, setupCategories makes
 * one tag row per distinct category id, and inflateRecyclerView shows the unfiltered list. A tag
 * click flips that tag's id in categoryIds and recolors the row. getArticlesList then fetches the
 * "today" articles again and keeps those that carry any selected id, and inflateRecyclerView
 * installs a fresh adapter over them. The views, articleList and categoryIds are shared across
 * these calls, so the views must be found before any of them run.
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

public class ArticleTodayFragment extends Fragment {
    private static final String EXTRA_TEXT = "test";
    BookMEDSDBHelper dbHandler;
    RecyclerView recycler_view;
    ArticleTodayFragment articleTodayFragment;
    FlexboxLayout helthissues_flex;
    LinearLayout reportLayout, noDataLayout;
    ArrayList<CategoryEntity> categoryList;
    private ArrayList<String> idsArraylist;
    SharedPreferencesActivity sharedPreferencesActivity;
    Gson gson;
    ArrayList<ArticleEntityModel> articleList;
    ArticleRecyclerViewAdapter adapter;
    /**
     * Trimmed ids of the selected tags; an empty list means getArticlesList returns everything.
     */
    List<String> categoryIds = new ArrayList<>();

    /**
     * Keeps text in the arguments bundle under EXTRA_TEXT, so a recreated fragment receives the
     * same value.
     */
    public static ArticleTodayFragment newInstance(String text) {
        ArticleTodayFragment articleTodayFragment = new ArticleTodayFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        articleTodayFragment.setArguments(args);
        return articleTodayFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saves a reference to this instance in a field on every resume.
        articleTodayFragment = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.article_fragment_layout, container, false);

        // The views and dbHandler are assigned before setupCategories and inflateRecyclerView
        // because both methods read them. An exception at any step is printed and the inflated
        // view is still returned.
        try {
            recycler_view = rootView.findViewById(R.id.recycler_view);
            noDataLayout = rootView.findViewById(R.id.noDataLayout);
            helthissues_flex = rootView.findViewById(R.id.add_helthissues_flex);
            reportLayout = rootView.findViewById(R.id.reportLayout);
            sharedPreferencesActivity = SharedPreferencesActivity
                    .getInstance(getActivity());
            gson = new Gson();

            dbHandler = new BookMEDSDBHelper(getActivity());
            articleList = new ArrayList<>();
            // Replaces the placeholder list with the database result for the "today" kind.
            articleList = dbHandler.getArticles("today");
            setupCategories();
            inflateRecyclerView(articleList);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


    /**
     * Resets every row in reportLayout to the unselected styling: a grey background, a grey icon
     * tint and dark text. Each child is cast to RelativeLayout, which matches the root of
     * article_report_row.
     */
    private void makeotherUncheck() {
        try {
            for (int k = 0; k < reportLayout.getChildCount(); k++) {
                RelativeLayout relativeLayout = (RelativeLayout) reportLayout.getChildAt(k);
                RelativeLayout layout = relativeLayout.findViewById(R.id.tagLayout);
                ImageView image = relativeLayout.findViewById(R.id.tag_image);
                RobotoTextView text_name = relativeLayout.findViewById(R.id.text_name);
                int color = getActivity().getResources().getColor(R.color.material_grey_300);
                int tintColor = getActivity().getResources().getColor(R.color.material_grey_500);
                layout.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                image.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                text_name.setTextColor(getActivity().getResources().getColor(R.color.black_87));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupCategories() {
        categoryList = new ArrayList<>();
        idsArraylist = new ArrayList<>();
        // Clearing the selection matches the freshly built rows, which all start in the unselected
        // look.
        categoryIds.clear();
        // Drops rows left from any earlier build before new ones are added.
        reportLayout.removeAllViews();
        // Gathers distinct category ids in the order first seen. For example, [4] and [4,9] yield
        // [4,9].
        for (int articleIndex = 0; articleIndex < articleList.size(); articleIndex++) {
            for (int idIndex = 0; idIndex < articleList.get(articleIndex).CategoryIds.size(); idIndex++) {
                if (!idsArraylist.contains(articleList.get(articleIndex).CategoryIds.get(idIndex))) {
                    idsArraylist.add(articleList.get(articleIndex).CategoryIds.get(idIndex));
                }
            }
        }

        for (int x = 0; x < idsArraylist.size(); x++) {
            // Runs one lookup per distinct id, so categoryList lines up index by index with
            // idsArraylist.
            CategoryEntity categoryEntity = dbHandler.getHealthIssuesNew(idsArraylist.get(x));
            categoryList.add(categoryEntity);
        }


        for (int i = 0; i < categoryList.size(); i++) {
            // Inflated with no parent; the row joins reportLayout once its listener is set.
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.article_report_row, null);
            final RelativeLayout tagLayout = view.findViewById(R.id.tagLayout);
            final ImageView imageView = view.findViewById(R.id.tag_image);
            final RobotoTextView textView = view.findViewById(R.id.text_name);
            final RobotoTextView text_id = view.findViewById(R.id.text_id);
            final CategoryEntity category = categoryList.get(i);
            textView.setText(category.name);
            // Holds the category id that the click handler compares against categoryIds.
            text_id.setText(category.id);
            // When the image is blank or null, the row keeps its layout's default icon.
            if (!StringUtils.isBlank(category.image)) {
                Picasso.with(getActivity()).load(category.image).into(imageView);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If the tag's trimmed id is already selected, the row turns grey and the
                        // id is removed. Otherwise the row takes colorPrimary with white text and
                        // the id is added. Both paths then redraw the list from a new database
                        // read.
                        if (categoryIds.size() > 0 && categoryIds.contains(text_id.getText().toString().trim())) {
                            int color = getActivity().getResources().getColor(R.color.material_grey_300);
                            int tintColor = getActivity().getResources().getColor(R.color.material_grey_500);
                            tagLayout.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            imageView.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                            textView.setTextColor(getActivity().getResources().getColor(R.color.black_87));
                            categoryIds.remove(text_id.getText().toString().trim());
                            ArrayList<ArticleEntityModel> tempList = getArticlesList();
                            inflateRecyclerView(tempList);
                        } else {
                            int color = getActivity().getResources().getColor(R.color.colorPrimary);
                            tagLayout.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                            categoryIds.add(text_id.getText().toString().trim());
                            ArrayList<ArticleEntityModel> tempList = getArticlesList();
                            inflateRecyclerView(tempList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            reportLayout.addView(view);
        }

    }

    /**
     * Fetches the "today" articles again and keeps those sharing any selected id, in selection
     * order. For example, with selection ["9","4"] and articles P{4}, Q{9}, R{4,9}, the "9" pass
     * adds Q and R, the "4" pass adds P and skips R, and the result is [Q, R, P].
     */
    private ArrayList<ArticleEntityModel> getArticlesList() {
        ArrayList<ArticleEntityModel> temp = new ArrayList<>();
        articleList = dbHandler.getArticles("today");
        if (categoryIds.size() > 0) {
            for (int i = 0; i < categoryIds.size(); i++) {
                for (int articleIndex = 0; articleIndex < articleList.size(); articleIndex++) {
                    ArticleEntityModel articleEntityModel = articleList.get(articleIndex);
                    for (int idIndex = 0; idIndex < articleEntityModel.CategoryIds.size(); idIndex++) {
                        // The comparison ignores case. The break ends the scan of an article's ids
                        // once that article has been added.
                        if (articleEntityModel.CategoryIds.get(idIndex).equalsIgnoreCase(categoryIds.get(i))) {
                            if (!temp.contains(articleEntityModel)) {
                                temp.add(articleEntityModel);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // With no tag selected, the full "today" list is returned.
            temp.addAll(articleList);
        }

        return temp;
    }

    /**
     * Each call sets a new LinearLayoutManager and a new adapter over temp instead of updating the
     * existing adapter.
     */
    private void inflateRecyclerView(ArrayList<ArticleEntityModel> temp) {
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ArticleRecyclerViewAdapter(getActivity(), temp, recycler_view);
        recycler_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The empty-state view checks articleList, the unfiltered list from the latest database
        // read. It therefore appears only when no "today" articles exist, not when the selected
        // tags match none.
        if (articleList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }
}
