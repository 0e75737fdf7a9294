/*
 * Shows a list of manufacturers, with an optional loading row at the end, and opens a
 * manufacturer's products screen when a row is tapped. Items live in manufacturerList, the list
 * passed to the constructor. The add, addAll, remove and clear methods change it in place and send
 * a per-item notification to the RecyclerView. The loading row is a placeholder ManufacturersModel
 * that addLoadingFooter appends. While isLoadingAdded is set, getItemViewType treats the last
 * position as LOADING. Items added while the flag is set would turn the placeholder into a normal
 * row and draw the new last item as the loading row.
 */
package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.ManufacturerProductsActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.ManufacturersModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ManufacturesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type for a manufacturer row; LOADING marks the progress footer.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True between addLoadingFooter and removeLoadingFooter or clear; getItemViewType uses it to
     * find the footer.
     */
    private boolean isLoadingAdded = false;

    /**
     * The constructor replaces this empty list with the caller's list, and the adapter changes
     * that same list object.
     */
    List<ManufacturersModel> manufacturerList = new ArrayList<>();
    private LayoutInflater mInflater;
    Context context;
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper db;
    AlertDialog alert11 = null;

    public ManufacturesListAdapter(Context context, List<ManufacturersModel> manufacturerList)
    {
        this.mInflater = LayoutInflater.from(context);
        this.manufacturerList = manufacturerList;
        this.context = context;
        mainActivity=new MedicineMainActivity();
        db = new BookMEDSDBHelper(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType returns only ITEM or LOADING, so both cases are covered.
        switch (viewType)
        {

            case ITEM:
                viewHolder = getViewHolder(viewGroup, mInflater);
                break;
            case LOADING:
                View v2 = mInflater.inflate(R.layout.item_progress, viewGroup, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public long getItemId(int position)
    {
        // Stable ids are not set here, so this returns the base class value (RecyclerView.NO_ID).
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // Footer rows have nothing to bind; only ITEM rows read the model at this position.
        switch (getItemViewType(position))
        {
            case ITEM:
                final ManufacturersModel manufacturer = manufacturerList.get(position);
                final ViewHolder productHolder = (ViewHolder) holder;
                // When an image object has a non-blank source, Glide loads it into the row, shows
                // ic_pills on a load error, and the frame turns white. Otherwise (no image object
                // or a blank source) any pending load is cleared, no_image is shown and the frame
                // gets back the layout's own background.
                if (manufacturer.Image != null)
                {
                    if (!StringUtils.isBlank(manufacturer.Image.src))
                    {
                        Glide.with(context)
                                .load(manufacturer.Image.src)
                                .error(R.drawable.ic_pills)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(productHolder.productImage);
                        productHolder.image_layout.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                    else
                    {
                        Glide.with(context).clear(productHolder.productImage);
                        productHolder.productImage.setImageResource(R.drawable.no_image);
                        productHolder.image_layout.setBackground(productHolder.defaultImageBackground);
                    }
                }
                else
                {
                    Glide.with(context).clear(productHolder.productImage);
                    productHolder.productImage.setImageResource(R.drawable.no_image);
                    productHolder.image_layout.setBackground(productHolder.defaultImageBackground);
                }
                if (!StringUtils.isBlank(manufacturer.Name))
                {
                    productHolder.brand_name.setText( manufacturer.Name);
                    productHolder.brand_name.setVisibility(View.VISIBLE);
                }
                else
                {
                    productHolder.brand_name.setVisibility(View.GONE);
                }

                    // The click listener captures the position it was bound with and is replaced
                    // each time the row is bound again.
                    productHolder.main_rel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            onItemClick(v, position);
                        }
                    });


                    break;

            case LOADING:
                break;
        }
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater)
    {
        // Builds the holder for ITEM rows; the footer uses item_progress instead.
        View v1 = inflater.inflate(R.layout.manufacture_list_row_dummy, parent, false);
        return new ViewHolder(v1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView brand_name;
        RelativeLayout image_layout,main_rel;
        Drawable defaultImageBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image);
            brand_name = itemView.findViewById(R.id.brand_name);
            main_rel = itemView.findViewById(R.id.main_rel);
            image_layout = itemView.findViewById(R.id.image_layout);
            // Saved once per holder, so a recycled row that had been painted white can get back
            // the layout's own frame when it shows no_image.
            defaultImageBackground = image_layout.getBackground();
        }


    }

    @Override
    public int getItemCount()
    {
        return manufacturerList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example: 20 manufacturers plus the footer gives a size of 21. With the flag set,
        // position 20 is LOADING and positions 0 to 19 are ITEM. With the flag cleared, all 21 are
        // ITEM.
        return (position == manufacturerList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
         Helper
     */
    public void add(ManufacturersModel r) {
        manufacturerList.add(r);
        // The new element is at size-1, so that index is reported as inserted. With 5 items,
        // adding one notifies position 5.
        notifyItemInserted(manufacturerList.size() - 1);
    }

    public void addAll(List<ManufacturersModel> manufacturers) {
        // Each element goes through add, so every element gets its own insert notification rather
        // than one range notification.
        for (ManufacturersModel result : manufacturers) {
            add(result);
        }
    }

    public void remove(ManufacturersModel r) {
        // indexOf finds the first element that equals r. If r is not found, it returns -1 and
        // nothing is removed or notified.
        int position = manufacturerList.indexOf(r);
        if (position > -1) {
            manufacturerList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Cleared first so no row is treated as a footer while items are removed. The placeholder,
        // if present, is removed by the loop like any other element.
        isLoadingAdded = false;
        // Always removes index 0 until the list is empty, sending one removal notification per
        // element.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder is a blank model appended at the end; getItemViewType, not its contents,
        // makes it draw as the progress row.
        add(new ManufacturersModel());
    }

    public void removeLoadingFooter() {
        // The footer is expected to be the last element, and the list must not be empty. The last
        // element is removed whatever it is, as long as it is not null.
        isLoadingAdded = false;

        int position = manufacturerList.size() - 1;
        ManufacturersModel result = getItem(position);

        if (result != null) {
            manufacturerList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ManufacturersModel getItem(int position) {
        return manufacturerList.get(position);
    }


    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
    public void onItemClick(View v, final int position)
    {
        // The products screen gets the manufacturer's Name and Id as the extras "manufactureName"
        // and "manufactureId".
        final ManufacturersModel manufacturer = manufacturerList.get(position);
        Intent intent = new Intent(context, ManufacturerProductsActivity.class);
        intent.putExtra("manufactureName", manufacturer.Name);
        intent.putExtra("manufactureId", manufacturer.Id);
        context.startActivity(intent);

    }


}
