/*
 * Binds a list of activity entities to rows that show a name and an image, and opens the article
 * screen for a tapped row. The image comes from the Option1Name value through Glide when that is
 * set, otherwise from a Base64 ActivityIcon decoded with downsampling, otherwise from a bundled
 * drawable. Each row keeps the entity's ActivityGuid in a text view, and the click handler reads
 * it back from there to pass as the "ActivityGuid" extra.
 */
package com.RalriMex.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.ArticleConsumer;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.UserActivityEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.MyViewHolder> {
    Context activity;
    List<UserActivityEntity> articles;
    MedicineMainActivity mainActivity;
    /**
     * Entity of the row bound most recently; every bind overwrites it.
     */
    UserActivityEntity article;

    public ArticleListAdapter(Context activity, List<UserActivityEntity> articles) {
        try {
            this.activity = activity;
            this.articles = articles;
            mainActivity = new MedicineMainActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // widget of article_list_adapter.xml file
        TextView articleKeyword;
        TextView articleAuthor,articleName,activityGuid;

        ImageView articleLogo;
        public MyViewHolder(View view) {
            super(view);
            try {
                view.setOnClickListener(this);
                articleKeyword = view.findViewById(R.id.article_keywords);
                articleAuthor = view.findViewById(R.id.article_author);
                articleLogo = view.findViewById(R.id.article_logo);
                activityGuid = view.findViewById(R.id.articleid);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onClick(View arg0) {

            try {
                // The click comes from the row's root view, which the cast expects to be a
                // RelativeLayout; the id is read from the row's own text view, so it matches what
                // the last bind put there.
                RelativeLayout root = (RelativeLayout) arg0;
                TextView articleIdView = root.findViewById(R.id.articleid);
                Intent intent = new Intent(activity, ArticleConsumer.class);
                intent.putExtra("ActivityGuid", articleIdView.getText().toString());
                // next_swipe2 is the enter animation and next_swipe1 the exit animation for the
                // transition.
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                activity.startActivity(intent, bndlanimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // view variable is for article_list_adapter.xml
        View view = null;
        try {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_adapter, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return articles != null ? articles.size(): 0;
    }

    public UserActivityEntity getDashboardModel(int i) {
        return articles.get(i);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // set values on list rows one by one
            holder.articleKeyword.setText("");
            holder.articleAuthor.setText("");
            Glide.with(activity).clear(holder.articleLogo);
            holder.articleLogo.setImageBitmap(null);
            holder.activityGuid.setText("");
            article = articles.get(position);

            if (article.ActivityName != null) {
                holder.articleKeyword.setText(article.ActivityName);
            }

            if (article.Option1Name != null) {
                Glide.with(activity).load(article.Option1Name).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.articleLogo);
            } else if (article.ActivityIcon != null) {  // set article icon on dashboard
                // Surrounding double quotes are stripped before Base64 decoding.
                byte[] decodedBytes = Base64.decode(article.ActivityIcon.replaceAll("^\"|\"$", ""), Base64.DEFAULT);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image size into options and returns no bitmap.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
                int REQUIRED_WIDTH = 640;
                // The division is on integers, so the factor rounds down: a width of 1500 gives
                // 1500 / 640 = 2, decoding at half size; widths under 640 give 0, which the
                // decoder treats as 1.
                float scale = options.outWidth / REQUIRED_WIDTH;
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) scale;
                bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
                holder.articleLogo.setImageBitmap(bitmap);
            } else {
                // When neither an image source nor an icon is set, a bundled picture fills the
                // slot.
                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.welcomescreen);
                holder.articleLogo.setImageBitmap(bm);
            }

            if (article.ActivityGuid != null) {
                holder.activityGuid.setText(article.ActivityGuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
