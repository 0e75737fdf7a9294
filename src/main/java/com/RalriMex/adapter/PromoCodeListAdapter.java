/*
 * Binds a list of coupon entities into list rows, reusing each row's views through a holder kept
 * in the row's tag. For each row, getView sets a kind label and icon from the discount type id,
 * the optional name, a start–end period built by getLocalTime, and the coupon code shown on a
 * button. The boolean passed to the constructor picks the row's action: either an apply button
 * that hands the code to the hosting coupon activity, or a long press that copies the code through
 * copyToClipboard.
 */
package com.RalriMex.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriMex.CouponCodeActivity;
import com.RalriMex.R;
import com.RalriMex.model.CouponCodeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class PromoCodeListAdapter extends BaseAdapter {
    /**
     * Kept as given and read by getCount, getItem and getView, so it must not be null.
     */
    private ArrayList<CouponCodeEntity> codeEntityArrayList;
    private LayoutInflater mInflater;
    Context context;
    /**
     * When true, rows show the apply button and long-press copying is off; when false it is the
     * other way round.
     */
    boolean fromOrderConfirmation;
    public PromoCodeListAdapter(Context context, ArrayList<CouponCodeEntity> couponCodeEntities,boolean fromOrderConfirmation) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.codeEntityArrayList = couponCodeEntities;
        this.context = context;
        this.fromOrderConfirmation =fromOrderConfirmation;
    }

    @Override
    public int getCount() {
        return codeEntityArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return codeEntityArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position, not the coupon, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a newly inflated row looks up its child views; a recycled row gets its holder back
        // from the tag. Every field below is therefore set on both paths, so a row never keeps
        // values from a previous item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.promo_codes_list_adapter, parent, false);
            holder = new ViewHolder();
            holder.promo_code_name = convertView.findViewById(R.id.promo_code_name);
            holder.promo_code_desc = convertView.findViewById(R.id.promo_code_desc);
            holder.promo_period = convertView.findViewById(R.id.promo_period);
            holder.promo_code_date = convertView.findViewById(R.id.promo_code_date);
            holder.promo_code_image = convertView.findViewById(R.id.promo_code_image);
            holder.promo_code_btn = convertView.findViewById(R.id.promo_code_btn);
            holder.apply_code_btn = convertView.findViewById(R.id.apply_code_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final CouponCodeEntity couponCodeEntity = codeEntityArrayList.get(position);

        // Blank covers null, empty and whitespace-only names; in that case the view is hidden
        // rather than left with old text.
        if (!StringUtils.isBlank(couponCodeEntity.Name)) {
            holder.promo_code_desc.setVisibility(View.VISIBLE);
            holder.promo_code_desc.setText(couponCodeEntity.Name);
        } else {
            holder.promo_code_desc.setVisibility(View.GONE);
        }

        // Ids 1, 2, 5 and 6 each map to a fixed label and icon. Any other id clears both, so a
        // recycled row does not keep the last item's icon.
        if (couponCodeEntity.DiscountTypeId == 1) {
            holder.promo_code_name.setText("OrderTotal");
            holder.promo_code_image.setImageResource(R.drawable.ic_order_total);
        } else if (couponCodeEntity.DiscountTypeId == 2) {
            holder.promo_code_name.setText("Product");
            holder.promo_code_image.setImageResource(R.drawable.ic_manufacute_image);
        }else if (couponCodeEntity.DiscountTypeId == 5) {
            holder.promo_code_name.setText("Categories");
            holder.promo_code_image.setImageResource(R.drawable.ic_delivery_image);
        } else if (couponCodeEntity.DiscountTypeId == 6) {
            holder.promo_code_name.setText("Manufacturer");
            holder.promo_code_image.setImageResource(R.drawable.ic_service_charge);
        } else {
            holder.promo_code_name.setText("");
            holder.promo_code_image.setImageDrawable(null);
        }

        holder.promo_period.setText(context.getResources().getString(R.string.promo_period));

        // A failure while formatting is only printed, and the date view keeps whatever state the
        // recycled row had.
        try {
            // Both ends are required, otherwise the range is hidden. The start is formatted
            // without a year and the end with one, giving the pattern "dd MMM - dd MMM yyyy".
            if (!StringUtils.isBlank(couponCodeEntity.EndDateUtc) && !StringUtils.isBlank(couponCodeEntity.StartDateUtc)) {
                String start_date = getLocalTime(couponCodeEntity.StartDateUtc, false);
                String end_date = getLocalTime(couponCodeEntity.EndDateUtc, true);
                holder.promo_code_date.setVisibility(View.VISIBLE);
                holder.promo_code_date.setText(start_date + " - " + end_date);
            } else {
                holder.promo_code_date.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (fromOrderConfirmation){
            holder.apply_code_btn.setVisibility(View.VISIBLE);
        }else {
            holder.apply_code_btn.setVisibility(View.GONE);
        }
        // The code is read from promo_code_btn when the click happens, not from the entity. If the
        // context is not a CouponCodeActivity, the cast throws and the exception is only printed.
        holder.apply_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((CouponCodeActivity)context).ApplyCoupon(holder.promo_code_btn.getText().toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        // The text is cleared as well as hidden, so the apply listener reads an empty string for a
        // coupon without a code.
        if (!StringUtils.isBlank(couponCodeEntity.CouponCode)) {
            holder.promo_code_btn.setVisibility(View.VISIBLE);
            holder.promo_code_btn.setText(couponCodeEntity.CouponCode);
        } else {
            holder.promo_code_btn.setVisibility(View.GONE);
            holder.promo_code_btn.setText("");
        }
        holder.promo_code_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Copying is skipped while the apply button is in use. Returning false leaves
                    // the long click unconsumed.
                    if (!fromOrderConfirmation)
                        copyToClipboard(context, holder.promo_code_btn.getText().toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return false;
            }
        });

        return convertView;
    }
    /**
     * Parses the UTC string with milliseconds first, then without them. If both fail, or the input
     * is null or the text "null", the timestamp stays 0 and the epoch instant is formatted. Output
     * uses the device time zone, so a late-evening UTC time can show as the next day east of UTC.
     * flag_endate adds the year.
     */
    public String getLocalTime(String date, boolean flag_endate) {
        long timestamp = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (date != null && !date.equalsIgnoreCase("null")) {
                timestamp = dateFormat.parse(date).getTime();
            }
        } catch (Exception e) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (date != null && !date.equalsIgnoreCase("null")) {
                    timestamp = dateFormat.parse(date).getTime();
                }
            } catch (Exception ignored) {
            }
        }
        String format = "dd MMM";
        if (flag_endate) {
            format = "dd MMM yyyy";
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().getID()), Locale.getDefault());
        cal.setTimeInMillis(timestamp);
        return DateFormat.format(format, cal).toString();
    }

    public void copyToClipboard(Context context, String text) {
        // Below Honeycomb only the older text clipboard exists; later versions store a plain-text
        // ClipData as the primary clip.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Your OTP", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, text + " is copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    private static class ViewHolder {
        public TextView promo_code_name;
        public TextView promo_code_desc;
        public TextView promo_code_date;
        public TextView promo_period;
        public ImageView promo_code_image;
        Button promo_code_btn;
        Button apply_code_btn;
    }
}
