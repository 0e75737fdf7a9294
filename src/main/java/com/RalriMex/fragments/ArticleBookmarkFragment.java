/*
 * Shows the articles stored under the "bookmark" kind as a list, with a strip of category tags
 * above it that filter the list. onCreateView loads the bookmarked articles from BookMEDSDBHelper,
 * setupCategories builds one tag row per distinct category id found in them, and
 * inflateRecyclerView shows the full list. Clicking a tag toggles its id in categoryIds and
 * restyles the row. getArticlesList then rereads the database and keeps the articles that match
 * any selected id, and inflateRecyclerView swaps in a new adapter. The found views, articleList
 * and categoryIds are shared by all these steps, so the views must be looked up before any of them
 * run.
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

public class ArticleBookmarkFragment extends Fragment {
    private static final String EXTRA_TEXT = "test";
    BookMEDSDBHelper dbHandler;
    RecyclerView recycler_view;
    ArticleBookmarkFragment articleBookmarkFragment;
    FlexboxLayout helthissues_flex;
    LinearLayout reportLayout, noDataLayout;
    ArrayList<CategoryEntity> categoryList;
    private ArrayList<String> idsArraylist;
    SharedPreferencesActivity sharedPreferencesActivity;
    Gson gson;
    ArrayList<ArticleEntityModel> articleList;
    ArticleRecyclerViewAdapter adapter;
    /**
     * Ids of the currently selected tags, held as the trimmed text of each row's text_id; when it
     * is empty, getArticlesList applies no filter.
     */
    List<String> categoryIds = new ArrayList<>();

    /**
     * Stores text in the fragment's arguments under EXTRA_TEXT, so the framework can recreate the
     * fragment with the same bundle.
     */
    public static ArticleBookmarkFragment newInstance(String text) {
        ArticleBookmarkFragment fragment = new ArticleBookmarkFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores this instance in a field each time the fragment resumes.
        articleBookmarkFragment = this;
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

        // Order matters here: the views and dbHandler must be set before setupCategories, which
        // reads reportLayout and articleList, and before inflateRecyclerView, which uses
        // recycler_view and noDataLayout. Any exception is printed and the inflated view is still
        // returned.
        try {
            noDataLayout = rootView.findViewById(R.id.noDataLayout);
            recycler_view = rootView.findViewById(R.id.recycler_view);
            helthissues_flex = rootView.findViewById(R.id.add_helthissues_flex);
            reportLayout = rootView.findViewById(R.id.reportLayout);
            sharedPreferencesActivity = SharedPreferencesActivity
                    .getInstance(getActivity());
            gson = new Gson();

            dbHandler = new BookMEDSDBHelper(getActivity());
            articleList = new ArrayList<>();
            // The empty list from the previous line is replaced by the database result for the
            // "bookmark" kind.
            articleList = dbHandler.getArticles("bookmark");
            setupCategories();
            inflateRecyclerView(articleList);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


    /**
     * Puts every tag row in reportLayout into the unselected look, with a grey background, a grey
     * icon tint and dark text, the same styling a deselecting click applies. Each child is cast to
     * RelativeLayout, so rows must keep that as their root.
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

    /**
     * Rebuilds the tag strip from the current articleList, so removeAllViews first drops any rows
     * from an earlier call.
     */
    private void setupCategories() {
        categoryList = new ArrayList<>();
        idsArraylist = new ArrayList<>();
        reportLayout.removeAllViews();
        // Collects distinct category ids in first-seen order. For example, articles with ids [2,5]
        // and [5,7] give [2,5,7].
        for (int articleIndex = 0; articleIndex < articleList.size(); articleIndex++) {
            for (int idIndex = 0; idIndex < articleList.get(articleIndex).CategoryIds.size(); idIndex++) {
                String categoryId = articleList.get(articleIndex).CategoryIds.get(idIndex);
                if (!idsArraylist.contains(categoryId)) {
                    idsArraylist.add(categoryId);
                }
            }
        }

        for (int x = 0; x < idsArraylist.size(); x++) {
            // Runs one database lookup per distinct id, so categoryList stays index-aligned with
            // idsArraylist.
            CategoryEntity categoryEntity = dbHandler.getHealthIssuesNew(idsArraylist.get(x));
            categoryList.add(categoryEntity);
        }


        for (int i = 0; i < categoryList.size(); i++) {
            // The row is inflated without a parent and is attached to reportLayout only at the end
            // of each pass.
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.article_report_row, null);
            final RelativeLayout tagLayout = view.findViewById(R.id.tagLayout);
            final ImageView imageView = view.findViewById(R.id.tag_image);
            final RobotoTextView textView = view.findViewById(R.id.text_name);
            final RobotoTextView text_id = view.findViewById(R.id.text_id);
            final CategoryEntity category = categoryList.get(i);
            textView.setText(category.name);
            // The click handler reads this id text to decide whether the tag is selected.
            text_id.setText(category.id);
            // A blank or null image URL leaves the icon from the row layout in place.
            if (!StringUtils.isBlank(category.image)) {
                Picasso.with(getActivity()).load(category.image).into(imageView);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A selected tag, one whose trimmed id is in categoryIds, is greyed and
                        // removed. Any other tag takes colorPrimary with white text and is added.
                        // Either way the list is rebuilt from a fresh database read.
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
     * Rereads the bookmarked articles and keeps each one that has any selected category id. The
     * outer loop runs over the selection, so the order follows it. For example, with selection
     * ["3","1"] and articles A{1}, B{3}, C{1,3}, the "3" pass adds B and C, the "1" pass adds A
     * and skips C, and the result is [B, C, A].
     */
    private ArrayList<ArticleEntityModel> getArticlesList() {
        ArrayList<ArticleEntityModel> temp = new ArrayList<>();
        articleList = dbHandler.getArticles("bookmark");
        if (categoryIds.size() > 0) {
            for (int i = 0; i < categoryIds.size(); i++) {
                for (int articleIndex = 0; articleIndex < articleList.size(); articleIndex++) {
                    ArticleEntityModel articleEntityModel = articleList.get(articleIndex);
                    for (int idIndex = 0; idIndex < articleEntityModel.CategoryIds.size(); idIndex++) {
                        // Ids are compared without regard to case. The break stops scanning an
                        // article's ids once that article has been added.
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
            // With nothing selected, every bookmarked article is returned in database order.
            temp.addAll(articleList);
        }

        return temp;
    }

    /**
     * Each call installs a new layout manager and a new adapter over temp, rather than updating
     * the existing adapter.
     */
    private void inflateRecyclerView(ArrayList<ArticleEntityModel> temp) {
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ArticleRecyclerViewAdapter(getActivity(), temp, recycler_view);
        recycler_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The empty-state view follows the size of articleList, the full list from the last
        // database read. It therefore shows only when no bookmarked articles are stored, not when
        // a filter matches none.
        if (articleList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }
}
