/*
 * Binds a list of cart entries to rows that show name, manufacturer, category, unit and total
 * price, quantity, a product image and a color tint. The plus and minus buttons change the
 * quantity in both the row's text and the list entry. They recompute the total through helper
 * methods on a MedicineMainActivity instance, then ask the hosting CartDetails to update its
 * totals. Every removal path, whether delete buttons, the confirm dialog, swipe dismiss or the
 * undo row, goes through remove(). remove() tells CartDetails which Id to delete before dropping
 * the entry. The context is cast to CartDetails inside try blocks, so a context of another type
 * only prints a stack trace.
 */
package com.RalriMex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.RalriMex.CartDetails;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class DataAdapter extends BaseAdapter implements Swappable, UndoAdapter, OnDismissCallback {

    /**
     * Reassigned to the entry of whichever row getView is binding; the click listeners look
     * entries up by position instead of reading this field.
     */
    OrderItemEntity medicineentity;
    /**
     * Used only for its helpers getIntValue, getLongValue, getActualPrice and getCurrency.
     */
    MedicineMainActivity mainActivity;
    /**
     * Holds the caller's list by reference, so quantity changes and removals made here are seen by
     * whoever passed it in.
     */
    ArrayList<OrderItemEntity> productList;
    private ArrayList countries;
    Context con;
    private LayoutInflater mInflater;

    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros: 37.5 formats as
     * "37.5", 12.0 as "12", and 3.456 as "3.46".
     */
    DecimalFormat twoDForm = null;
    /**
     * Keeps the delete dialog currently shown so its own button listeners can dismiss it.
     */
    AlertDialog alert11 = null;

    /**
     * The context is used for inflating, resources, toasts and Glide, and is cast to CartDetails
     * when quantities change or items are removed.
     */
    public DataAdapter(Context context, int textViewResourceId, final ArrayList<OrderItemEntity> productlist) {

        productList = productlist;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.con = context;
        mainActivity = new MedicineMainActivity();
        twoDForm = new DecimalFormat("#.##");

    }

    public int getCount() {
        return productList.size();
    }

    public OrderItemEntity getItem(int position) {
        return productList.get(position);
    }

    /**
     * Ids are list positions, so they shift after any removal or swap.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds every field and listener each call, because a recycled row may still carry another
     * entry's text and listeners.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Cleaning the name, defaulting the quantity and similar steps below write through this
        // reference into the list entry itself.
        medicineentity = productList.get(position);

        // A row is inflated only when there is none to recycle; every row is bound for its position.
        if (v == null) {
            v = mInflater.inflate(R.layout.cart_dosage_detail_list, null);
        }
        // Any exception during binding, such as a bad color code, is printed and the partly bound
        // row is still returned.
        try {

            final ViewHolder holder = new ViewHolder();

            holder.productName = v.findViewById(R.id.medicine_name);
            final TextView tabs_txt = v.findViewById(R.id.txt_tabs);
            final ImageButton plusbtn = v.findViewById(R.id.imgbtn_plus);
            final ImageButton minusbtn = v.findViewById(R.id.imgbtn_minus);
            RelativeLayout deleteBtn = v.findViewById(R.id.deletelayout);

            ImageButton addtocart = v.findViewById(R.id.addtocart);
            addtocart.setVisibility(View.GONE);
            // Medicine color view
            final ImageView medColor = v.findViewById(R.id.medicine_color);
            final RobotoTextView med_price = v.findViewById(R.id.medicine_price);
            final RobotoTextView med_priceToShow = v.findViewById(R.id.medicine_priceToShow);
            LinearLayout man_layout = v.findViewById(R.id.manufacturer_layout);
            final RobotoTextView unitPrice = v.findViewById(R.id.medicine_unit_price);
            RobotoTextView manufacturername = v.findViewById(R.id.txt_medicinecompany);
            // Blank covers null, empty and whitespace-only names; in those cases the whole
            // manufacturer layout is hidden.
            if (!StringUtils.isBlank(medicineentity.ManufacturerName)) {

                man_layout.setVisibility(View.VISIBLE);
                manufacturername.setText(medicineentity.ManufacturerName);
            } else {

                man_layout.setVisibility(View.GONE);
            }

            TextView medicineUUID = v.findViewById(R.id.medicine_UUID);

            TextView deleteButtonView = v.findViewById(R.id.deleteButton);

            final ImageView product_image = v.findViewById(R.id.product_image);

            TextView medicine_ActivityType = v.findViewById(R.id.medicine_ActivityType);
            medicine_ActivityType.setText(medicineentity.ParentCategory);

            // This view keeps the raw per-unit price string; the plus and minus handlers read it
            // back to recompute the total.
            unitPrice.setText(medicineentity.PriceValue);

            /* Set Product Name With replace all */

            if (medicineentity.Name != null) {
                // The replacement is stored in the entry, so the cleaned name persists in the
                // list.
                medicineentity.Name = medicineentity.Name.replaceAll("%20", " ");
            }

            holder.productName.setText(medicineentity.Name);

            // Both delete views remove the entry at the position captured when this row was bound,
            // then refresh the list.
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    remove(position);
                    DataAdapter.this.notifyDataSetChanged();

                }
            });

            deleteButtonView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    remove(position);
                    DataAdapter.this.notifyDataSetChanged();
                }
            });

            // Stays 0 when Quantity is null; in that case Quantity is defaulted to "1" and the
            // price branch below shows the unit price unmultiplied.
            int tabscount = 0;
            // Reading product count from the cart entry
            if (medicineentity.Quantity != null) {
                tabs_txt.setText(medicineentity.Quantity);
                tabscount = mainActivity.getIntValue(medicineentity.Quantity);

            } else {
                medicineentity.Quantity = "1";
                tabs_txt.setText("1");
            }

            // With a positive count the total is unit price times count: a unit price of 12.5 and
            // quantity 3 give 37.5, shown as "37.5". Otherwise the raw PriceValue is shown.
            // med_priceToShow gets the getCurrency rendering of the same value.
            if (medicineentity.PriceValue != null) {
                if (tabscount > 0) {
                    double pricepp = mainActivity.getActualPrice(con, medicineentity.PriceValue);
                    double totalPrice = (pricepp * tabscount);

                    String finalrate = twoDForm.format(totalPrice);
                    med_price.setText(con.getResources().getString(R.string.currency) + finalrate);

                    String currencyValue = mainActivity.getCurrency(finalrate);
                    med_priceToShow.setText(con.getResources().getString(R.string.currency) + currencyValue);

                } else {
                    med_price.setText(con.getResources().getString(R.string.currency) + medicineentity.PriceValue);
                    String currencyValue = mainActivity.getCurrency(medicineentity.PriceValue);
                    med_priceToShow.setText(con.getResources().getString(R.string.currency) + currencyValue);
                }

            }

            final TextView dosageview = v.findViewById(R.id.dosage1);

            medicineUUID.setText(medicineentity.Id);

            // Only the first image is loaded, cropped by CircleTransformGlide and cached on disk;
            // the pill drawable is used on load error or when there are no images.
            if (medicineentity.Images != null && medicineentity.Images.size() > 0) {
                Glide.with(con).load(medicineentity.Images.get(0).src).error(R.drawable.ic_pills_new).transform(new CircleTransformGlide(con)).diskCacheStrategy(DiskCacheStrategy.ALL).into(product_image);

            } else {
                Glide.with(con).load(R.drawable.ic_pills_new).into(product_image);
            }

            // Parses the row's own quantity text. A non-numeric value throws, is caught by the
            // outer try, and leaves the row unchanged.
            plusbtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        String tabsText = tabs_txt.getText().toString();
                        long totalTabCount = mainActivity.getLongValue(tabsText);
                        // At 999 or more only a toast is shown, so increments stop at 999.
                        if (totalTabCount >= 999) {
                            Toast.makeText(con, (con.getResources().getString(R.string.maxStripsCount)), Toast.LENGTH_SHORT).show();
                        } else {
                            final int quantity = Integer.parseInt(tabsText);
                            // For example 2 becomes 3, and the total becomes the unit price times
                            // 3.
                            int newQuantity = quantity + 1;

                            tabs_txt.setText(String.valueOf(newQuantity));
                            String medStripPrice = unitPrice.getText().toString();
                            double pricepp = mainActivity.getActualPrice(con, medStripPrice);
                            double totalPrice = (pricepp * newQuantity);

                            try {

                                String finalrate = twoDForm.format(totalPrice);


                                med_price.setText(con.getResources().getString(R.string.currency) + finalrate);
                                String currencyValue = mainActivity.getCurrency(finalrate);
                                med_priceToShow.setText(con.getResources().getString(R.string.currency) + currencyValue);
                                // Written back by position so the list entry, not only the row
                                // text, carries the new quantity before CartDetails recounts.
                                productList.get(position).Quantity = String.valueOf(quantity + 1);

                                ((CartDetails) con).updateTotalCount();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Above 1 decrements and reprices like the plus button; exactly 1 asks whether to
            // remove the entry instead of going to 0.
            minusbtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    try {
                        int quantity = Integer.parseInt(tabs_txt.getText().toString());
                        if (quantity > 1) {
                            quantity -= 1;
                            tabs_txt.setText(String.valueOf(quantity));

                            tabs_txt.setText(String.valueOf(quantity));
                            String medStripPrice = unitPrice.getText().toString();
                            double pricepp = mainActivity.getActualPrice(con, medStripPrice);
                            double totalPrice = (pricepp * quantity);

                            try {

                                // Like the plus button, this total is passed through
                                // twoDForm.
                                String finalrate = twoDForm.format(totalPrice);
                                med_price.setText(con.getResources().getString(R.string.currency) + finalrate);
                                String currencyValue = mainActivity.getCurrency(finalrate);
                                med_priceToShow.setText(con.getResources().getString(R.string.currency) + currencyValue);
                                // Mirrors the plus handler: the list entry is updated before
                                // updateTotalCount reads it.
                                productList.get(position).Quantity = String.valueOf(quantity);

                                ((CartDetails) con).updateTotalCount();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        } else if (quantity != 1) {
                        } else {
                            // Reached only when the quantity is exactly 1; values below 1 fall
                            // into the empty branch above and change nothing.
                            showCartDeletePopUp(con, position);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Set the image View based on the product medColor
            if (!StringUtils.isBlank(medicineentity.ColorCode)) {
                // Blank codes and "0" both give a white tint. Other codes go to Color.parseColor,
                // which throws on text it cannot parse; the outer catch then leaves the tint as it
                // was.
                if (!medicineentity.ColorCode.equalsIgnoreCase("0")) {
                    int color = Color.parseColor(medicineentity.ColorCode);
                    // SRC_ATOP tints the background drawable's opaque pixels with the color.
                    medColor.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    medColor.getBackground().setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }

            } else {
                medColor.getBackground().setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            // getView fills this holder but does not read the tag back.
            v.setTag(holder);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }


    /**
     * Remove deletes the entry at position and refreshes the list; Cancel only closes the dialog.
     */
    private void showCartDeletePopUp(final Context con, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage(con.getResources().getString(R.string.removefromCart));
        builder.setPositiveButton(con.getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                remove(position);
                DataAdapter.this.notifyDataSetChanged();
                alert11.dismiss();
            }
        });
        builder.setNegativeButton(con.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                alert11.dismiss();
            }
        });

        alert11 = builder.create();
        alert11.show();
        // Button colors are set after show() because AlertDialog.getButton returns null until the
        // dialog has been created.
        alert11.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(con.getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(con.getResources().getColor(R.color.AppThemeColor));

    }

    /**
     * Positions arrive in descending order, so removing each one does not shift the ones still
     * pending: for [5, 2], removing 5 leaves index 2 intact.
     */
    public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            remove(position);
        }

    }

    /**
     * Reuses or inflates the undo row; its delete view removes the entry immediately, without
     * refreshing the list.
     */
    public View getUndoView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(con).inflate(R.layout.list_item_undo, parent, false);
        }
        final TextView deleteBtn = view.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                remove(position);

            }

        });
        return view;
    }

    /**
     * Returns the view the swipe-undo library treats as the undo control.
     */
    public View getUndoClickView(View view) {

        return view.findViewById(R.id.undo);

    }

    /**
     * Reorders only the backing list; Collections.swap throws IndexOutOfBoundsException for
     * positions outside it.
     */
    public void swapItems(int positionOne, int positionTwo) {
        Collections.swap(productList, positionOne, positionTwo);
    }

    /**
     * deleteItem runs while the entry is still in the list, and the local removal follows. If
     * anything throws, including a bad position or a failed cast, the steps after it are skipped
     * and the exception is printed. Callers that need a redraw call notifyDataSetChanged
     * themselves.
     */
    public void remove(int position) {
        try {
            ((CartDetails) con).deleteItem(productList.get(position).Id);
            productList.remove(position);
            Toast.makeText(con, (con.getResources().getString(R.string.productRemoved)), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only productName is assigned by getView.
     */
    private static class ViewHolder {
        public RobotoTextView productName;
        public TextView orderStatus;
        public TextView unReadMessage;
        public RobotoTextView ordernotext;
        public RobotoTextView description;
        public RobotoTextView productId;
        public RobotoTextView ordertime;
        public RelativeLayout relative_delivered;
        public RobotoTextView address1;
        public TextView custName;
        public TextView orderTime;
        public ImageButton plusbutton;
    }
}
