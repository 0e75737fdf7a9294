/*
 * Shows coupon entities as a RecyclerView of banner pictures and opens a product list for the
 * discount that is tapped. Binding sets only the picture, from PictureUrl, and no text. Each
 * ViewHolder forwards its adapter position to onItemClick, which sends the discount's type id, id
 * and name to DiscountProductsActivity. clear empties the same list the caller passed in and
 * redraws the view.
 */
package com.RalriMex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.DiscountProductsActivity;
import com.RalriMex.R;
import com.RalriMex.model.CouponCodeEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CustomGridDiscounts extends RecyclerView.Adapter<CustomGridDiscounts.ViewHolder> {
    Context context;
    ArrayList<CouponCodeEntity> enities;
    LayoutInflater mInflater;

    public CustomGridDiscounts(Context mContext, ArrayList<CouponCodeEntity> enities) {
        this.context = mContext;
        this.enities = enities;
        this.mInflater = LayoutInflater.from(mContext);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each banner row is inflated unattached; RecyclerView adds it to the parent itself.
        View view = mInflater.inflate(R.layout.best_offer_row_adapter, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        CouponCodeEntity entity = enities.get(i);
        try {
            // A blank PictureUrl skips the load and clears the picture. Any exception from loading
            // is only printed, and the row stays bound.
            if (!StringUtils.isBlank(entity.PictureUrl)) {
                Picasso.with(context).load(entity.PictureUrl).into(viewHolder.imageView);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list object shared with the caller, not a copy, and then refreshes every row
     * through notifyDataSetChanged.
     */
    public void clear() {
        enities.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return enities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.banner_image);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The position is passed on without a NO_POSITION check. If the position is -1 while
            // the list changes, enities.get throws inside onItemClick, that method's catch prints
            // the error, and no screen opens.
            onItemClick(v, getAdapterPosition());

        }

    }

    public CouponCodeEntity getItem(int position) {
        return enities.get(position);
    }

    // Opens the products of the clicked discount
    public void onItemClick(View view, int position) {
        try {
            CouponCodeEntity entity = enities.get(position);
            Intent intent = new Intent(context, DiscountProductsActivity.class);
            // Appending "" turns each id into its string form, so the receiving screen reads
            // String extras; for example, a DiscountTypeId of 7 is sent as "7".
            intent.putExtra("discountTypeId", entity.DiscountTypeId + "");
            intent.putExtra("discountId", entity.Id + "");
            intent.putExtra("DiscountName", entity.Name);
            // Unlike the category grids, no animation bundle is passed, so the default transition
            // is used.
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
