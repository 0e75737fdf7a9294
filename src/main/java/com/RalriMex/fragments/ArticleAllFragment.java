/*
 * Lists articles from the local database and lets the user narrow them by tapping category tags.
 * After articles are loaded, setupCategories builds one tag row per distinct category Id found in
 * them, and inflateRecyclerView binds a new adapter to the list to show. Tapping a tag toggles its
 * Id in categoryIds, recolours the tag and redraws the list from getArticlesList, which keeps
 * articles sharing any selected category. onCreateView and every setUserVisibleHint call rebuild
 * tags and list from scratch, which also clears the selection.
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
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * All articles fragment screen, filterable by category tags
 */
public class ArticleAllFragment extends Fragment {
    RecyclerView recycler_view;
    ArticleRecyclerViewAdapter adapter;
    BookMEDSDBHelper dbHandler;
    ArrayList<ArticleEntityModel> articleList;
    /**
     * Argument key under which newInstance stores its text; nothing in this class reads it back.
     */
    private static final String EXTRA_TEXT = "test";
    SharedPreferencesActivity sharedPreferencesActivity;
    com.google.gson.Gson gson;
    LinearLayout noDataLayout;
    ArrayList<CategoryEntity> categoryList;
    ArrayList<String> idsArraylist;
    FlexboxLayout helthissues_flex;
    LinearLayout reportLayout;

    /**
     * Ids of the selected tags, taken as trimmed text of each row's text_id; emptied whenever
     * setupCategories rebuilds the tags.
     */
    List<String> categoryIds = new ArrayList<>();
    UserKeyDetails userKeyDetails;


    public ArticleAllFragment() {

    }

    public static ArticleAllFragment newInstance(String text) {
        ArticleAllFragment fragment = new ArticleAllFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the most recently resumed instance until that instance is destroyed.
     */
    public static ArticleAllFragment articleAllFragment;

    @Override
    public void onResume() {
        super.onResume();
        articleAllFragment = this;
    }

    @Override
    public void onDestroy() {
        // The identity check keeps a newer instance registered if an older one is destroyed after
        // it resumed.
        if (articleAllFragment == this) {
            articleAllFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.article_fragment_layout, container,
                false);

        try {
            noDataLayout = view.findViewById(R.id.noDataLayout);
            recycler_view = view.findViewById(R.id.recycler_view);
            helthissues_flex = view.findViewById(R.id.add_helthissues_flex);
            reportLayout = view.findViewById(R.id.reportLayout);

            sharedPreferencesActivity = SharedPreferencesActivity.getInstance(getActivity());
            gson = new Gson();
            dbHandler = new BookMEDSDBHelper(getActivity());
            articleList = new ArrayList<>();
            articleList = dbHandler.getArticles("all");
            userKeyDetails = dbHandler.getTokenFromDB();

            // setupCategories reads articleList, so the articles must be loaded first.
            setupCategories();

            inflateRecyclerView(articleList);

        } catch (Exception e) {
            e.printStackTrace();

        }


        return view;
    }

    /**
     * reset all tags to the unselected colors
     */
    private void makeotherUncheck() {
        try {
            // Only background and icon are greyed; the name colour and categoryIds are left
            // untouched.
            for (int s = 0; s < reportLayout.getChildCount(); s++) {
                RelativeLayout v = (RelativeLayout) reportLayout.getChildAt(s);
                RelativeLayout tagLayout = v.findViewById(R.id.tagLayout);
                ImageView tag_image = v.findViewById(R.id.tag_image);
                int grey300 = getActivity().getResources().getColor(R.color.material_grey_300);
                int grey500 = getActivity().getResources().getColor(R.color.material_grey_500);
                tagLayout.getBackground().setColorFilter(grey300, PorterDuff.Mode.SRC_ATOP);
                tag_image.getDrawable().setColorFilter(grey500, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on each visibility change, reloading articles and rebuilding tags, dropping any
        // selection, and the list. If called before onCreateView, reportLayout is still null,
        // setupCategories throws and the catch absorbs it with nothing drawn.
        try {
            dbHandler = new BookMEDSDBHelper(getActivity());
            articleList = new ArrayList<>();
            articleList = dbHandler.getArticles("all");
            setupCategories();
            inflateRecyclerView(articleList);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupCategories() {
        categoryList = new ArrayList<>();
        idsArraylist = new ArrayList<>();

        // Old tag rows and the selection are dropped together, so no selected Id refers to a row
        // that no longer exists.
        reportLayout.removeAllViews();
        categoryIds.clear();

        // Ids are gathered from every article, each kept once, so a category shared by
        // two articles yields one tag.
        for (int i = 0; i < articleList.size(); i++) {
            // Every article needs a non-null CategoryIds list or this loop throws.
            for (int j = 0; j < articleList.get(i).CategoryIds.size(); j++) {
                if (!idsArraylist.contains(articleList.get(i).CategoryIds.get(j))) {
                    idsArraylist.add(articleList.get(i).CategoryIds.get(j));
                }
            }
        }

        String[] idsArr = new String[idsArraylist.size()];
        String[] categoryarr = idsArraylist.toArray(idsArr);


        // Each distinct Id is looked up once; categoryList keeps the order in which Ids first
        // appear across the articles.
        for (int i = 0; i < idsArraylist.size(); i++) {
            CategoryEntity categoryEntity = dbHandler.getHealthIssuesNew(idsArraylist.get(i));
            categoryList.add(categoryEntity);
        }

        for (int j = 0; j < categoryList.size(); ++j) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.article_report_row, null);

            final RelativeLayout tagLayout = view.findViewById(R.id.tagLayout);
            final ImageView tag_image = view.findViewById(R.id.tag_image);
            final RobotoTextView text_name = view.findViewById(R.id.text_name);
            final RobotoTextView text_id = view.findViewById(R.id.text_id);

            CategoryEntity model = categoryList.get(j);

            text_name.setText(model.name);
            // text_id carries the category Id for the click handler, which reads it back as
            // trimmed text.
            text_id.setText(model.id);

            // The icon is loaded only for a non-blank image URL; otherwise the row keeps the
            // drawable from its layout.
            if (!StringUtils.isBlank(model.image)) {
                Picasso.with(getActivity()).load(model.image).into(tag_image);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // A tap on a selected tag greys it, restores black text and removes its
                        // Id; a tap on any other tag colours it with colorPrimary, sets white text
                        // and adds its Id. Either way the list is rebuilt from the new selection.
                        if (categoryIds.size() > 0 && categoryIds.contains(text_id.getText().toString().trim())) {
                            int grey300 = getActivity().getResources().getColor(R.color.material_grey_300);
                            int grey500 = getActivity().getResources().getColor(R.color.material_grey_500);
                            tagLayout.getBackground().setColorFilter(grey300, PorterDuff.Mode.SRC_ATOP);
                            tag_image.getDrawable().setColorFilter(grey500, PorterDuff.Mode.SRC_ATOP);
                            text_name.setTextColor(getActivity().getResources().getColor(R.color.black_87));
                            categoryIds.remove(text_id.getText().toString().trim());

                            ArrayList<ArticleEntityModel> articleEntityModelArrayList = getArticlesList();
                            inflateRecyclerView(articleEntityModelArrayList);

                        } else {
                            int colorPrimary = getActivity().getResources().getColor(R.color.colorPrimary);
                            tagLayout.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
                            tag_image.getDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
                            text_name.setTextColor(getActivity().getResources().getColor(R.color.white));
                            categoryIds.add(text_id.getText().toString().trim());

                            ArrayList<ArticleEntityModel> articleEntityModelArrayList = getArticlesList();
                            inflateRecyclerView(articleEntityModelArrayList);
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
     * Re-reads all articles; with no selection it returns them all, otherwise each article with at
     * least one Id matching any selected Id, ignoring case, once. Example: selection [3, 7], A has
     * [7], B has [3, 7]: the pass for 3 adds B, the pass for 7 adds A and skips B, giving [B, A].
     */
    private ArrayList<ArticleEntityModel> getArticlesList() {
        ArrayList<ArticleEntityModel> arrayList = new ArrayList<>();
        articleList = dbHandler.getArticles("all");

        if (categoryIds.size() > 0) {
            for (int i = 0; i < categoryIds.size(); i++) {
                for (int j = 0; j < articleList.size(); j++) {
                    ArticleEntityModel articleEntityModel = articleList.get(j);

                    for (int k = 0; k < articleEntityModel.CategoryIds.size(); k++) {
                        if (articleEntityModel.CategoryIds.get(k).equalsIgnoreCase(categoryIds.get(i))) {

                            if (!arrayList.contains(articleEntityModel)) {
                                arrayList.add(articleEntityModel);
                                // Once the article is added, the scan of its remaining Ids stops.
                                break;
                            }
                        }
                    }

                }
            }
        } else {
            arrayList.addAll(articleList);
        }

        return arrayList;
    }

    private void inflateRecyclerView(ArrayList<ArticleEntityModel> articleList) {
        try {

            // A new layout manager and adapter replace the old ones on every call.
            recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ArticleRecyclerViewAdapter(getActivity(), articleList, recycler_view);
            recycler_view.setAdapter(adapter);

            if (this.articleList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
