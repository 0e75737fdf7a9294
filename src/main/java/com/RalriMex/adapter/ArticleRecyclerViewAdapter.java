/*
 * Fills article cards from a list of article models: title, formatted date, like and comment
 * counts, bookmark and like icons, an HTML description, a picture, and one coloured tag per
 * category id. Tag names and images come from the local database helper, looked up by category id
 * on every bind. Tapping a card opens the details screen with the id read from the card's hidden
 * id view. The comment area forwards its click to the card, while the like and bookmark areas
 * start tasks from ArticlesNewActivity that receive the model and the icon to change.
 */
package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.AppConstant;
import com.RalriMex.ArticleDetailsActivity;
import com.RalriMex.ArticlesNewActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.ArticleEntityModel;
import com.RalriMex.model.CategoryEntity;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class ArticleRecyclerViewAdapter extends RecyclerView.Adapter<ArticleRecyclerViewAdapter.MyViewHolder> {
    Activity activity;
    MedicineMainActivity mainActivity;
    ArticleRecyclerViewAdapter adapter;
    ArrayList<ArticleEntityModel> arrayList;
    RecyclerView recyclerView;
    /**
     * Local database used to turn each category id into the name and image of a tag.
     */
    BookMEDSDBHelper dbHandler;

    public ArticleRecyclerViewAdapter(Activity activity, ArrayList<ArticleEntityModel> arrayList, RecyclerView recyclerView) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.adapter = this;
        this.recyclerView = recyclerView;
        mainActivity = new MedicineMainActivity();
        dbHandler = new BookMEDSDBHelper(activity);
    }

    /**
     * Looks up every card widget once; the card click listener is set here, so it is attached once
     * per holder and reads the id at click time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        FlexboxLayout tag_flexLayout;
        ImageView article_image, bookmark, img_like;
        LinearLayout likeLayout, commentLayout;
        LinearLayout rel_bookmark;
        View view_below_Desc;
        RobotoTextView tv_article_name, tv_date, article_id, likes_count, comments_count;
        WebView article_keywords;
        CheckBox cb;

        public MyViewHolder(View itemView) {
            super(itemView);
            tag_flexLayout = itemView.findViewById(R.id.add_helthissues_flex);
            article_image = itemView.findViewById(R.id.article_image);
            bookmark = itemView.findViewById(R.id.bookmark);
            img_like = itemView.findViewById(R.id.img_like);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            rel_bookmark = itemView.findViewById(R.id.rel_bookmark);
            likeLayout = itemView.findViewById(R.id.likeLayout);
            tv_article_name = itemView.findViewById(R.id.tv_article_name);
            tv_date = itemView.findViewById(R.id.tv_date);
            article_id = itemView.findViewById(R.id.article_id);
            likes_count = itemView.findViewById(R.id.likes_count);
            comments_count = itemView.findViewById(R.id.comments_count);
            article_keywords = itemView.findViewById(R.id.article_keywords);
            view_below_Desc = itemView.findViewById(R.id.view_below_Desc);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open the article details screen
                    Intent intent = new Intent(activity, ArticleDetailsActivity.class);
                    // The extra is named HealthIssueId but carries the article id that the bind
                    // wrote into article_id.
                    intent.putExtra("HealthIssueId", article_id.getText().toString());
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_row_layout, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            final ArticleEntityModel articleEntityModel = arrayList.get(position);

            holder.article_id.setText(articleEntityModel.Id);
            holder.tv_article_name.setText(articleEntityModel.Title);
            // The creation time is reformatted from one AppConstant date pattern to another by a
            // helper on the MedicineMainActivity instance made in the constructor.
            holder.tv_date.setText(mainActivity.getFOrmatedDate(articleEntityModel.CreatedOnUtc, AppConstant.DATE_FORMAT_Y_M_D_T_H_M_S, AppConstant.DATE_FORMAT_D_Y_M));


            if (articleEntityModel.HasBookmarkedIt) {
                // Bookmark is true, set the drawable for has_bookmark
                holder.bookmark.setBackgroundResource(R.drawable.ic_bookmark_color);
            } else {
                // Bookmark is false, set the drawable for no_bookmark
                holder.bookmark.setBackgroundResource(R.drawable.ic_bookmark_border_black_24dp);
            }

            if (articleEntityModel.HasLikedIt) {
                // Like is true, set the drawable for like_Filled
                holder.img_like.setBackgroundResource(R.drawable.ic_like_fill);
            } else {
                // Like is false, set the drawable for default like
                holder.img_like.setBackgroundResource(R.drawable.ic_like);
            }

            holder.tag_flexLayout.removeAllViews();  //clear before adding new data

            // Appending an empty string turns the count into text, so setText does not take the
            // number as a resource id.
            holder.likes_count.setText(articleEntityModel.LikesCount + "");
            holder.comments_count.setText(articleEntityModel.CommentsCount + "");

            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tapping the comment area behaves exactly like tapping the card and opens
                        // the details screen.
                        holder.itemView.performClick();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The model and the like icon are handed to the task from
                        // ArticlesNewActivity; this listener changes nothing itself.
                        new ArticlesNewActivity.LikeArticle(activity, articleEntityModel, holder.img_like).execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            holder.rel_bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Works like the like area, but with the bookmark task and the bookmark
                        // icon.
                        new ArticlesNewActivity.BookmarkArticle(activity, articleEntityModel, holder.bookmark).execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // isBlank is true for null, empty and whitespace-only text, so such descriptions hide
            // both the web view and the divider below it.
            if (!StringUtils.isBlank(articleEntityModel.Description)) {

                holder.article_keywords.loadData(articleEntityModel.Description, "text/html", "UTF-8");
                holder.article_keywords.setVisibility(View.VISIBLE);
                holder.view_below_Desc.setVisibility(View.VISIBLE);
            } else {
                holder.article_keywords.setVisibility(View.GONE);
                holder.view_below_Desc.setVisibility(View.GONE);
            }


            //Tag demo starts here

            for (int i = 0; i < articleEntityModel.CategoryIds.size(); i++) {
                // Each category id becomes one tag view; with a null parent the inflated root
                // keeps no layout params from the XML, and the flexbox gives it defaults when it
                // is added.
                View tag = LayoutInflater.from(activity).inflate(R.layout.article_tag_ayout, null);


                RelativeLayout tagBackgrund = tag.findViewById(R.id.tagLayout);
                ImageView tag_iamge = tag.findViewById(R.id.tag_image);
                RobotoTextView tag_tv = tag.findViewById(R.id.tagName);
                String categoryId = articleEntityModel.CategoryIds.get(i);
                // One database lookup per tag per bind; the returned entity's name and image fill
                // the tag.
                CategoryEntity category = dbHandler.getHealthIssuesNew(categoryId);

                tag_tv.setText(category.name);
                if (!StringUtils.isBlank(category.image)) {
                    Picasso.with(activity).load(category.image).into(tag_iamge);
                }

                int[] androidColors = activity.getResources().getIntArray(R.array.androidcolors);
                // A fresh random colour is picked for each tag on every bind, so a card's tag
                // colours can change when it scrolls back into view; with five colours in the
                // array, nextInt(5) yields an index from 0 to 4.
                int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];

                // SRC_ATOP paints the colour only over the drawn pixels, so the tag background and
                // the icon background keep their shapes while taking the colour.
                tagBackgrund.getBackground().setColorFilter(randomAndroidColor, PorterDuff.Mode.SRC_ATOP);
                tag_iamge.getBackground().setColorFilter(randomAndroidColor, PorterDuff.Mode.SRC_ATOP);
                holder.tag_flexLayout.addView(tag);
            }

// Tag demo ends here

            if (!StringUtils.isBlank(articleEntityModel.Image)) {
                Picasso.with(activity).load(articleEntityModel.Image).into(holder.article_image);
            } else {
                // Cancelling the pending request keeps a picture meant for an earlier article from
                // landing in this recycled row after it is cleared.
                Picasso.with(activity).cancelRequest(holder.article_image);
                holder.article_image.setImageDrawable(null);
            }

        } catch (Exception e) {
            // Any exception is only logged, so the row keeps whatever was set before the failing
            // step.
            e.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return arrayList.size();
    }
}
