/*
 * Shows wish-list products as RecyclerView rows and lets the user open product details, add a
 * product to the cart, change its cart quantity, or remove it from the wish list. Each bind fills
 * the row from productList and asks a MedicineMainActivity helper for the product's cart entry,
 * looked up by orderGuid and product name, to choose between the buy button and the quantity
 * controls. Cart writes go through that helper's savetoCart, and cart deletions go through
 * BookMEDSDBHelper. After either, the hosting WishListActivity refreshes its cart count. The
 * context must be a WishListActivity, because several handlers cast it to one.
 */
package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.ProductDetailsActivity;
import com.RalriMex.R;
import com.RalriMex.WishListActivity;
import com.RalriMex.model.OrderItemEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder ignores the type and
     * inflates the same row layout for both.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private LayoutInflater mInflater;
    /**
     * Set by addLoadingFooter and cleared by removeLoadingFooter; while set, the last position
     * reports LOADING.
     */
    private boolean isLoadingAdded = false;
    /**
     * The constructor replaces this with the caller's list, so add, remove and clear change that
     * same list object.
     */
    List<OrderItemEntity> productList = new ArrayList<>();
    OrderItemEntity productEntity = new OrderItemEntity();
    Context context;
    String orderGuid;
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper db;

    /**
     * Builds the inflater and database helper once from the given context, and creates the
     * MedicineMainActivity instance whose helper methods do the cart lookups, saves, price
     * formatting and event logging.
     */
    public WishListAdapter(Context context, List<OrderItemEntity> productList, String orderGuid) {
        this.mInflater = LayoutInflater.from(context);
        this.productList = productList;
        this.context = context;
        this.orderGuid = orderGuid;
        mainActivity = new MedicineMainActivity();
        db = new BookMEDSDBHelper(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row, including a loading footer, gets a ViewHolder for wishlist_row, and
        // onBindViewHolder casts to that type.
        return getViewHolder(viewGroup, mInflater);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This shared field is overwritten on every bind, so it holds only the most recently bound
        // product, not a particular row's product.
        productEntity = productList.get(position);
        ViewHolder holder1 = (ViewHolder) holder;
        // Only the first image is loaded. Without images, any pending Glide request on the reused
        // view is cleared so a late load cannot replace the placeholder.
        if (productEntity.Images != null && productEntity.Images.size() > 0) {
            Glide.with(context).load(productEntity.Images.get(0).src).error(R.drawable.ic_pills).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.productImage);
        } else {
            Glide.with(context).clear(holder1.productImage);
            holder1.productImage.setImageResource(R.drawable.ic_pills);
        }
        holder1.prodiuctName.setText(productEntity.Name);
        holder1.prodiuctType.setText(productEntity.ShortDescription);
        // PriceValue goes through Double and then BigDecimal, so "12.5" is formatted by
        // getCurrencyfromBigDec and prefixed with the currency string. A non-numeric value throws
        // out of this method, since nothing here catches it.
        if (!StringUtils.isBlank(productEntity.PriceValue)) {
            holder1.price1.setText(context.getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(BigDecimal.valueOf(Double.parseDouble(productEntity.PriceValue))));
        } else {
            holder1.price1.setText(context.getResources().getString(R.string.currency) + "0");
        }
        if (!StringUtils.isBlank(productEntity.RatingSum)) {
            // A blank RatingSum gives zero stars; any other value must parse as a float.
            holder1.rating_bar.setRating(Float.parseFloat(productEntity.RatingSum));
        } else {
            holder1.rating_bar.setRating(0f);
        }
        if (!StringUtils.isBlank(productEntity.TotalReviews)) {
            // Example: TotalReviews "12" shows "(12)". Blank clears the text so a recycled row
            // shows nothing.
            holder1.rating_count.setText("(" + productEntity.TotalReviews + ")");
        } else {
            holder1.rating_count.setText("");
        }
        // Both branches set the visibility, so a recycled row never keeps the previous product's
        // discounted-price block.
        if (!StringUtils.isBlank(productEntity.PriceWithDiscount)) {
            holder1.old_price_layout.setVisibility(View.VISIBLE);
            holder1.old_price_value.setText("" + productEntity.PriceWithDiscount);
        } else {
            holder1.old_price_layout.setVisibility(View.GONE);
        }
        // The Id is kept in a view because the details click handler reads it back from the view,
        // not from the shared entity field.
        holder1.productId.setText("" + productEntity.Id);
        // The buy button or the quantity controls follow this product's cart entry, so a reused
        // row does not keep another product's controls and count.
        OrderItemEntity cartData = mainActivity.getExistingMedicineStatus(context, orderGuid, productEntity.Name);
        // A cart entry counts only when it has an ActivityGuid and a non-blank quantity; otherwise
        // the controls reset and the quantity box goes back to "1".
        if (cartData != null && cartData.ActivityGuid != null && !StringUtils.isBlank(cartData.Quantity)) {
            holder1.buy_layout.setVisibility(View.GONE);
            holder1.quantityLayout.setVisibility(View.VISIBLE);
            holder1.txt_tabs.setText(cartData.Quantity);
        } else {
            holder1.buy_layout.setVisibility(View.VISIBLE);
            holder1.quantityLayout.setVisibility(View.GONE);
            holder1.txt_tabs.setText("1");
        }
        holder1.rel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(context, ProductDetailsActivity.class);
                    // ProductDetailsActivity receives the product id as the "productId" string
                    // extra. Start failures are printed and ignored.
                    i.putExtra("productId", holder1.productId.getText().toString());
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The wish-list item id is captured at bind time for the remove handler, because
        // productEntity changes with every later bind.
        final String wishListItemId = productEntity.ActivityGuid;
        holder1.remove_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is delegated to WishListActivity with the captured id and the name
                // currently shown in the row.
                try {
                    ((WishListActivity) context).DeleteWishListItem(context, wishListItemId, holder1.prodiuctName.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View v1 = inflater.inflate(R.layout.wishlist_row, parent, false);
        return new ViewHolder(v1);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five entries and a footer added, position 4 reports LOADING and positions
        // 0 to 3 report ITEM.
        return (position == productList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(OrderItemEntity item) {
        productList.add(item);
        // Only the new last position is notified, so existing rows are not rebound.
        notifyItemInserted(productList.size() - 1);
    }

    public void addAll(List<OrderItemEntity> items) {
        // Each item is appended through add, so one insert notification is sent per item.
        for (OrderItemEntity result : items) {
            add(result);
        }
    }

    public void remove(OrderItemEntity item) {
        // indexOf matches through OrderItemEntity's equals. An item that is not found leaves the
        // list and the view unchanged.
        int position = productList.indexOf(item);
        if (position > -1) {
            productList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        productList.clear();
        // A full refresh is needed because every position is gone at once.
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The footer is an empty OrderItemEntity appended to the list, so it counts in getItemCount
     * and is bound like any other row.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new OrderItemEntity());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // This assumes the footer is the last entry: whatever entity sits in the last position is
        // removed.
        int position = productList.size() - 1;
        OrderItemEntity item = getItem(position);
        if (item != null) {
            productList.remove(position);
            notifyItemRemoved(position);
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row's views once and wires the plus, minus and buy listeners in the
     * constructor. These listeners outlive single binds, so they read the position with
     * getAdapterPosition at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RobotoTextView prodiuctName, prodiuctType, price1, price2, rating_count,old_price_value;
        ImageView productImage;
        EditText txt_tabs;
        RelativeLayout buy_layout;
        RelativeLayout quantityLayout;
        RelativeLayout rel_layout;
        RelativeLayout remove_layout;
        RelativeLayout old_price_layout;
        TextView productId;
        ImageButton plusButton;
        ImageButton minusButton;
        RatingBar rating_bar;

        public ViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image);
            prodiuctName = itemView.findViewById(R.id.product_name);
            prodiuctType = itemView.findViewById(R.id.product_desc);
            rating_count = itemView.findViewById(R.id.rating_count);
            old_price_value = itemView.findViewById(R.id.old_price_value);
            price1 = itemView.findViewById(R.id.price1);
            price2 = itemView.findViewById(R.id.price2);
            txt_tabs = itemView.findViewById(R.id.txt_tabs);
            buy_layout = itemView.findViewById(R.id.cart_layout);
            quantityLayout = itemView.findViewById(R.id.quantityLayout);
            rel_layout = itemView.findViewById(R.id.rel_layout);
            old_price_layout = itemView.findViewById(R.id.old_price_layout);
            remove_layout = itemView.findViewById(R.id.remove_layout);
            rating_bar = itemView.findViewById(R.id.rating_bar);
            productId = itemView.findViewById(R.id.productId);
            plusButton = itemView.findViewById(R.id.imgbtn_plus);
            minusButton = itemView.findViewById(R.id.imgbtn_minus);
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String productQuantity=txt_tabs.getText().toString();
                        // The current text is checked before incrementing. Example: "998" becomes
                        // "999" and is saved, while "999" only shows the maximum-count toast.
                        // Parse failures and a missing position are caught below.
                        if(mainActivity.getLongValue(productQuantity)<999) {
                            int val = Integer.parseInt(productQuantity) + 1;
                            txt_tabs.setText(String.valueOf(val));
                            // The saved value is read back from the view after setText, so the
                            // stored quantity matches what is shown.
                            modifyProductCount(txt_tabs.getText().toString(), getAdapterPosition());
                        }else{
                            Toast.makeText(context,context.getResources().getString(R.string.maxStripsCount),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Above 1 the count is decremented and saved. At exactly 1 the user is
                        // asked to confirm deleting the cart entry by the product's Id. Below 1
                        // nothing happens.
                        int val = Integer.parseInt(txt_tabs.getText().toString());
                        if (val > 1) {
                            val = val - 1;
                            txt_tabs.setText(String.valueOf(val));
                            modifyProductCount(txt_tabs.getText().toString(), getAdapterPosition());
                        } else if (val == 1) {
                            OrderItemEntity item = productList.get(getAdapterPosition());
                            showCartDeletePopUp(buy_layout, quantityLayout, context, item.Id);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buy_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or not yet laid
                    // out; the click is ignored then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(v, position, buy_layout, quantityLayout);

                }
            });
        }


    }

    private void modifyProductCount(String productCount, int position) {
        // The wish-list entity itself is changed in place and saved as the cart item, unlike
        // saveDataLocally, which builds a fresh entity.
        OrderItemEntity entity = productList.get(position);
        entity.Quantity = productCount;
        entity.IsBackendPersistance = true;
        mainActivity.savetoCart(context, entity);
        ((WishListActivity) context).setcartCount();
    }

    public OrderItemEntity getItem(int position) {
        return productList.get(position);
    }

    public void onItemClick(View v, int position, RelativeLayout buy_layout, RelativeLayout quantityLayout) {
        // The controls switch to quantity mode before the save. saveDataLocally swallows its own
        // exceptions, so the controls change even when nothing is stored.
        mainActivity.appsFlyerEvents(context, "category_add_to_cart");
        buy_layout.setVisibility(View.GONE);
        quantityLayout.setVisibility(View.VISIBLE);
        mainActivity.appsFlyerEvents(context, "category_" + productList.get(position).CategoryName);
        saveDataLocally(productList.get(position));
        ((WishListActivity) context).setcartCount();
    }

    private void saveDataLocally(OrderItemEntity product) {
        // The colour check below sets this to "1" for the red codes and "0" otherwise, including
        // when ColorCode is null.
        String ParentCategory = null;
        try {
            Gson gson = new Gson();
            try {
                // red colour codes mark the item with parent category "1"
                if (product.ColorCode != null) {
                    if (product.ColorCode.equalsIgnoreCase("#ff0000") || product.ColorCode.equalsIgnoreCase("#b20000")) {
                        ParentCategory = "1";
                    } else {
                        ParentCategory = "0";
                    }
                } else {
                    ParentCategory = "0";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result makes the field access below throw; the outer catch then skips the
            // whole save.
            OrderItemEntity orderItemEntity = mainActivity.getExistingMedicineStatus(context, orderGuid, product.Name);
            if (orderItemEntity.IsRepeatActivity == true) {
                int updatedQuantity = Integer.valueOf("1");
                orderItemEntity.Quantity = String.valueOf(updatedQuantity);
            }

            // This local orderGuid shadows the field. It holds the cart item's own id: the
            // existing entry's ActivityGuid if there is one, otherwise a new random UUID. The
            // field is reached below through this.orderGuid.
            String orderGuid = orderItemEntity.ActivityGuid != null ? orderItemEntity.ActivityGuid : UUID.randomUUID().toString();
            OrderItemEntity orderItem = new OrderItemEntity();
            orderItem.OrderItemId = orderGuid;
            orderItem.Id = product.Id;
            // The field, the wish list's parent order id, links the new cart item to its order
            // when one was given.
            if (this.orderGuid != null) {
                orderItem.ParentActivityGuid = this.orderGuid;
            }

            // getActualPrice turns PriceValue into the unit price. With the quantity fixed at 1,
            // Price equals it, e.g. unit price 25.0 gives Price "25.0". Price is left unset when
            // PriceValue is blank.
            double unitPrice = mainActivity.getActualPrice(context, product.PriceValue);
            if (!StringUtils.isBlank("1")) {
                if (!StringUtils.isBlank(product.PriceValue)) {
                    double productPrice = Integer.valueOf("1") * unitPrice;
                    orderItem.Price = String.valueOf(productPrice);
                }
            }
            orderItem.PriceValue = String.valueOf(unitPrice);
            orderItem.ParentCategory = ParentCategory;
            orderItem.Quantity = "1";
            orderItem.Discount = product.Discount;
            orderItem.IsBackendPersistance = true;
            orderItem.Name = product.Name;
            orderItem.Description = product.ShortDescription;
            orderItem.ColorCode = product.ColorCode;
            orderItem.CategoryName = product.CategoryName;
            orderItem.ManufacturerName = product.ManufacturerName;
            // The manufacturer and category lists are stored as JSON strings in the id fields.
            orderItem.ManufacturerId = gson.toJson(product.ManufacturerList);
            orderItem.CategoryId = gson.toJson(product.CategoryList);
            mainActivity.savetoCart(context, orderItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a confirm dialog for removing a product from the cart. Its buttons dismiss it through
     * the alert11 field, which is read when a button is clicked.
     */
    private void showCartDeletePopUp(RelativeLayout buy_layout, RelativeLayout quantityLayout, Context context, String productId) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(context.getResources().getString(R.string.removefromCart));
        builder1.setPositiveButton(
                context.getResources().getString(R.string.remove),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // On confirm, the entry is deleted from storage and the row goes back to
                        // buy mode. The full refresh makes every row recheck its cart state on
                        // rebind.
                        deleteItem(productId);
                        buy_layout.setVisibility(View.VISIBLE);
                        quantityLayout.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        alert11.dismiss();
                    }
                });

        builder1.setNegativeButton(
                context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        alert11.dismiss();
                    }
                });
        // alert11 is assigned before show so the button listeners can dismiss this dialog.
        alert11 = builder1.create();
        alert11.show();
        // AlertDialog only returns its buttons after show(), so the colouring has to come after
        // it.
        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(context.getResources().getColor(R.color.AppThemeColor));
        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(context.getResources().getColor(R.color.AppThemeColor));

    }

    /**
     * A single field holds the current dialog; each new popup replaces it.
     */
    AlertDialog alert11 = null;

    /**
     * This deletes only from local storage. productList is not changed, so the row stays in the
     * adapter.
     */
    public void deleteItem(String productId) {
        // The row is found by product id within this wish list's orderGuid, and the cart count is
        // refreshed afterwards.
        db.deleteorderItemsFromLocaclStorage(context, productId, orderGuid);
        ((WishListActivity) context).setcartCount();
    }
}
