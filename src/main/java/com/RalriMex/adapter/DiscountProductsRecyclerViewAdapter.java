/*
 * Shows a paged list of discounted products as RecyclerView rows, each with image, manufacturer,
 * price, rating, an optional old-price row and either a buy button or a quantity stepper, chosen
 * by whether the product is already in the cart for orderGuid. Cart reads and saves go through
 * helper methods on a MedicineMainActivity instance, removal goes through BookMEDSDBHelper, and
 * each cart change ends by calling setcartCount on the hosting DiscountProductsActivity, so the
 * adapter's context must be that activity. Paging uses a loading footer: addLoadingFooter appends
 * a placeholder entity and sets isLoadingAdded, which makes the last position render the progress
 * layout until removeLoadingFooter or clear takes it away.
 */
package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.DiscountProductsActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.ProductDetailsActivity;
import com.RalriMex.R;
import com.RalriMex.model.OrderItemEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class DiscountProductsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates category_list_row for
     * ITEM and item_progress for LOADING.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private LayoutInflater mInflater;
    /**
     * True only between addLoadingFooter and removeLoadingFooter or clear; while true the last
     * list entry is the placeholder and not a real product.
     */
    private boolean isLoadingAdded = false;
    /**
     * The constructor replaces this with the caller's list reference, so add, remove and clear
     * change the caller's list as well.
     */
    List<OrderItemEntity> productList = new ArrayList<>();
    /**
     * Overwritten on every bind with the row being bound, so it holds the last bound row, not the
     * clicked one; click handlers therefore look products up by adapter position instead.
     */
    OrderItemEntity productEntity = new OrderItemEntity();
    Context context;
    /**
     * Holds the most recent remove-from-cart dialog so that dialog's button listeners can dismiss
     * it.
     */
    AlertDialog alert11 = null;
    /**
     * Order whose cart entries are looked up, saved under as ParentActivityGuid, and deleted from.
     */
    String orderGuid;
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper db;
    public DiscountProductsRecyclerViewAdapter(Context context, List<OrderItemEntity> productList, String orderGuid) {
        mInflater = LayoutInflater.from(context);
        this.productList = productList;
        this.context = context;
        this.orderGuid = orderGuid;
        mainActivity = new MedicineMainActivity();
        db = new BookMEDSDBHelper(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, mInflater);
                break;
            case LOADING:
                View view = mInflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Runs before the type switch, so the footer's placeholder entity is read here too, though
        // only ITEM rows use it.
        productEntity = productList.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final ViewHolder viewHolder = (ViewHolder) holder;
                // The cart entry is matched by order and product name; a found entry with an
                // ActivityGuid means the product is already in the cart, so the stepper shows its
                // stored quantity. Both branches set both visibilities because recycled holders
                // keep whatever the previous row left.
                OrderItemEntity cartEntity = mainActivity.getExistingMedicineStatus(context, orderGuid, productEntity.Name);
                if (cartEntity != null && cartEntity.ActivityGuid != null) {
                    viewHolder.buy_layout.setVisibility(View.GONE);
                    viewHolder.quantityLayout.setVisibility(View.VISIBLE);
                    viewHolder.txt_tabs.setText(cartEntity.Quantity);
                } else {
                    viewHolder.buy_layout.setVisibility(View.VISIBLE);
                    viewHolder.quantityLayout.setVisibility(View.GONE);
                    viewHolder.txt_tabs.setText("1");
                }
                // With no images, any pending load is cleared and the default image is shown. The
                // blank-checked name, rating and review fields below are reset the same way.
                if (productEntity.Images != null && productEntity.Images.size() > 0) {
                    Glide.with(context).load(productEntity.Images.get(0).src).error(R.drawable.ic_pills).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.productImage);
                } else {
                    Glide.with(context).clear(viewHolder.productImage);
                    viewHolder.productImage.setImageResource(R.drawable.ic_pills);
                }
                viewHolder.prodiuctName.setText(productEntity.Name);
                if (!StringUtils.isBlank(productEntity.ManufacturerName)) {
                    viewHolder.prodiuctType.setText(productEntity.ManufacturerName);
                } else {
                    viewHolder.prodiuctType.setText("");
                }
                // A non-blank PriceValue must parse as a double: "12.5" goes through BigDecimal
                // into getCurrencyfromBigDec and is prefixed with the currency string, while a
                // blank value shows the currency followed by 0.
                if (!StringUtils.isBlank(productEntity.PriceValue)) {
                    viewHolder.price1.setText(context.getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(BigDecimal.valueOf(Double.parseDouble(productEntity.PriceValue))));
                }
                else{
                    viewHolder.price1.setText(context.getResources().getString(R.string.currency)+"0");
                }
                // A non-blank RatingSum must parse as a float and is passed to the bar unchanged.
                if (!StringUtils.isBlank(productEntity.RatingSum)) {
                    viewHolder.rating_bar.setRating(Float.parseFloat(productEntity.RatingSum));
                } else {
                    viewHolder.rating_bar.setRating(0f);
                }
                if (!StringUtils.isBlank(productEntity.TotalReviews)) {
                    viewHolder.rating_count.setText("(" + productEntity.TotalReviews + ")");
                } else {
                    viewHolder.rating_count.setText("");
                }
                // Like the fields above, this row is reset both ways, shown with the value when
                // present and hidden when blank.
                if (!StringUtils.isBlank(productEntity.PriceWithDiscount)) {
                    viewHolder.old_price_layout.setVisibility(View.VISIBLE);
                    viewHolder.old_price_value.setText(""+productEntity.PriceWithDiscount);
                }
                else{
                    viewHolder.old_price_layout.setVisibility(View.GONE);
                }
                // The Id is kept in a text view so the click listener below reads the id of
                // whichever row this holder shows at click time.
                viewHolder.productId.setText("" + productEntity.Id);
                // Opens the detail screen with the product id as the "productId" extra; a failure
                // to start it is only printed.
                viewHolder.rel_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("productId", viewHolder.productId.getText().toString());
                            context.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });


                break;
            case LOADING:

                break;
        }
    }

    /**
     * Inflated without attaching to the parent, which is left to the RecyclerView.
     */
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.category_list_row, parent, false);
        return new ViewHolder(v1);
    }

    @Override
    public int getItemCount() {
        // Includes the loading placeholder while it is present.
        return productList.size();
    }

    /**
     * Only the last row can be the loading footer, and only while isLoadingAdded is set.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == productList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView prodiuctName, prodiuctType, price1, price2, old_price_value,rating_count;

        RatingBar rating_bar;
        TextView productId;
        ImageView productImage;
        EditText txt_tabs;
        RelativeLayout buy_layout,old_price_layout,quantityLayout,rel_layout;
        ImageButton plusButton, minusButton;

        public ViewHolder(View vi) {
            super(vi);
            productImage = vi.findViewById(R.id.product_image);
            prodiuctName = vi.findViewById(R.id.product_name);
            rating_count = vi.findViewById(R.id.rating_count);
            prodiuctType = vi.findViewById(R.id.product_desc);
            price1 = vi.findViewById(R.id.price1);
            productId = vi.findViewById(R.id.productId);
            price2 = vi.findViewById(R.id.price2);
            old_price_value = vi.findViewById(R.id.old_price_value);
            txt_tabs = vi.findViewById(R.id.txt_tabs);
            rating_bar = vi.findViewById(R.id.rating_bar);
            buy_layout = vi.findViewById(R.id.cart_layout);
            quantityLayout = vi.findViewById(R.id.quantityLayout);
            old_price_layout = vi.findViewById(R.id.old_price_layout);
            rel_layout = vi.findViewById(R.id.rel_layout);
            plusButton = vi.findViewById(R.id.imgbtn_plus);
            minusButton = vi.findViewById(R.id.imgbtn_minus);
            // Increments only while the current value is below 999, so the highest reachable
            // quantity is 999. For example "998" becomes "999" and is saved, and the next tap only
            // shows the max toast. A parse failure is printed and leaves the quantity unchanged.
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int count;
                        String tabsCount = txt_tabs.getText().toString();
                        if (mainActivity.getLongValue(tabsCount) < 999) {
                            count = Integer.parseInt(tabsCount);
                            count = count + 1;
                            txt_tabs.setText(String.valueOf(count));
                            modifyProductCount(txt_tabs.getText().toString(), getAdapterPosition());
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Above 1 the quantity drops by one and is saved; at exactly 1 the remove-from-cart
            // dialog opens instead, so the stepper never saves 0; values below 1 do nothing.
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int count = Integer.parseInt(txt_tabs.getText().toString());
                        if (count > 1) {
                            count = count - 1;
                            txt_tabs.setText(String.valueOf(count));
                            modifyProductCount(txt_tabs.getText().toString(), getAdapterPosition());
                        } else if (count == 1) {
                            OrderItemEntity productEntity = productList.get(getAdapterPosition());
                            showCartDeletePopUp(buy_layout, quantityLayout, context, productEntity.Id);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            buy_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is no longer bound to a list position, such as
                    // during removal, so there is no product to add.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(v, position, buy_layout, quantityLayout);
                }
            });

        }


    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each insertion is announced on its own so the RecyclerView can animate it.
     */
    public void add(OrderItemEntity item) {
        productList.add(item);
        notifyItemInserted(productList.size() - 1);
    }

    public void addAll(List<OrderItemEntity> items) {
        for (OrderItemEntity item : items) {
            add(item);
        }
    }

    /**
     * Matches by equals through indexOf; an item not in the list is ignored.
     */
    public void remove(OrderItemEntity item) {
        int position = productList.indexOf(item);
        if (position > -1) {
            productList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the footer flag first, then removes the head item one at a time, each with its own
     * removal notice, until the list is empty.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The empty entity only occupies the last position; getItemViewType turns it into the progress
     * row because the flag is set at the same time.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new OrderItemEntity());
    }

    /**
     * Assumes the last entry is the placeholder added by addLoadingFooter; on an empty list the
     * position is -1 and getItem throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = productList.size() - 1;
        OrderItemEntity item = getItem(position);

        if (item != null) {
            productList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Updates the entity held in the list in place, marks it for backend persistence and saves it,
     * then refreshes the activity's cart count.
     */
    private void modifyProductCount(String value, int position) {
        OrderItemEntity entity = productList.get(position);
        entity.Quantity = value;
        entity.IsBackendPersistance = true;
        mainActivity.savetoCart(context, entity);
        ((DiscountProductsActivity) context).setcartCount();
    }

    public OrderItemEntity getItem(int position) {
        return productList.get(position);
    }

    /*Product adding into the cart and updating in the Local db*/
    public void onItemClick(View v, int position, RelativeLayout buy_layout, RelativeLayout quantityLayout) {
        mainActivity.appsFlyerEvents(context, "category_add_to_cart");
        buy_layout.setVisibility(View.GONE);
        quantityLayout.setVisibility(View.VISIBLE);
        mainActivity.appsFlyerEvents(context, "category_" + productList.get(position).CategoryName);
        saveDataLocally(productList.get(position));
        ((DiscountProductsActivity) context).setcartCount();
    }

    /**
     * Builds a fresh cart entry instead of saving the product entity itself; an exception at any
     * step is printed and the save is skipped.
     */
    private void saveDataLocally(OrderItemEntity productEntity) {
        try {
            // Set to "1" only when ColorCode equals one of the two listed color codes, ignoring
            // case, and stored in ParentCategory.
            String isSamplePresent = "0";
            OrderItemEntity orderInfoEntiy = new OrderItemEntity();
            Gson gson = new Gson();
            try {
                if (productEntity.ColorCode != null && (productEntity.ColorCode.equalsIgnoreCase("#ff0000") || productEntity.ColorCode.equalsIgnoreCase("#b20000")))
                    isSamplePresent = "1";
            } catch (Exception ex) {
                isSamplePresent = "0";
                ex.printStackTrace();
            }
            OrderItemEntity selectedOrderEntity = mainActivity.getExistingMedicineStatus(context, orderGuid, productEntity.Name);
            if (selectedOrderEntity.IsRepeatActivity)
                selectedOrderEntity.Quantity = String.valueOf(Integer.valueOf("1"));
            // Reusing the existing entry's ActivityGuid keeps a re-added product on the same cart
            // row; otherwise a random UUID starts a new one.
            String orderItemId;
            if (selectedOrderEntity.ActivityGuid != null)
                orderItemId = selectedOrderEntity.ActivityGuid;
            else
                orderItemId = UUID.randomUUID().toString();
            orderInfoEntiy.OrderItemId = orderItemId;
            orderInfoEntiy.Id = productEntity.Id;
            if (orderGuid != null)
                orderInfoEntiy.ParentActivityGuid = orderGuid;
            // Price is quantity times the amount from getActualPrice, with quantity fixed at 1, so
            // an amount of 40.0 makes both Price and PriceValue "40.0"; Price stays unset when
            // PriceValue is blank.
            double amount = mainActivity.getActualPrice(context, productEntity.PriceValue);
            if (!StringUtils.isBlank("1") && !StringUtils.isBlank(productEntity.PriceValue)) {
                int count = Integer.valueOf("1");
                double calculatedValue = count * amount;
                orderInfoEntiy.Price = String.valueOf(calculatedValue);
            }
            orderInfoEntiy.PriceValue = String.valueOf(amount);
            orderInfoEntiy.ParentCategory = isSamplePresent;
            orderInfoEntiy.Quantity = "1";
            orderInfoEntiy.Discount = productEntity.Discount;
            orderInfoEntiy.IsBackendPersistance = true;
            orderInfoEntiy.Name = productEntity.Name;
            orderInfoEntiy.Description = productEntity.ShortDescription;
            orderInfoEntiy.ColorCode = productEntity.ColorCode;
            orderInfoEntiy.CategoryName = productEntity.CategoryName;
            orderInfoEntiy.ManufacturerName = productEntity.ManufacturerName;
            // Manufacturer and category lists are stored as JSON strings in the id fields.
            orderInfoEntiy.ManufacturerId = gson.toJson(productEntity.ManufacturerList);
            orderInfoEntiy.CategoryId = gson.toJson(productEntity.CategoryList);
            mainActivity.savetoCart(context, orderInfoEntiy);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Remove deletes the product's cart entry for this order, puts the row back to the buy button
     * and re-binds all rows so their cart state is read again; Cancel only closes the dialog.
     */
    private void showCartDeletePopUp(final RelativeLayout buy_layout, final RelativeLayout quantityLayout, Context context, final String productID) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.removefromCart));
        builder.setPositiveButton(context.getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(productID);
                buy_layout.setVisibility(View.VISIBLE);
                quantityLayout.setVisibility(View.GONE);
                notifyDataSetChanged();
                alert11.dismiss();
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert11.dismiss();
            }
        });
        alert11 = builder.create();
        alert11.show();
        // Button colors are set after show(), on the buttons of the dialog as shown.
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.AppThemeColor));
    }

    /**
     * Deletes by product id within orderGuid from local storage, then refreshes the cart count;
     * the adapter's list itself is not changed.
     */
    public void deleteItem(String selectedStringID) {

        db.deleteorderItemsFromLocaclStorage(context, selectedStringID, orderGuid);
        ((DiscountProductsActivity) context).setcartCount();
    }
}
