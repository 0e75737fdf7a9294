/*
 * Builds every row in code: onCreateViewHolder makes a full-width row holding a bubble, which
 * contains both a text and an image view, plus a time label. onBindViewHolder then picks the side,
 * colour and content for each message and shows either the text or the image. The adapter reads
 * the caller's list directly, so addMessage is the way to grow it and have the new row appear at
 * the end.
 */
package com.RalriMex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.model.ChatEntity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Chat bubbles: the customer's own messages on the right, the pharmacist's on the left. A Text
 * message shows its body, an Image message the picture at its URL, a PDF message a link that
 * opens the document. The time of day from CreatedOnUtc is shown under each bubble.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    private final Context context;
    /**
     * This is the caller's list itself, so changes made to it elsewhere show only after this
     * adapter is notified.
     */
    private final ArrayList<ChatEntity> messages;

    public ChatAdapter(Context context, ArrayList<ChatEntity> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Appends a message to the list this adapter shows (the caller's list) and displays it.
     */
    public void addMessage(ChatEntity chatEntity) {
        messages.add(chatEntity);
        // The notification covers only the appended index: a size of 5 after adding means index 4
        // is bound.
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        // 8 dp in pixels, e.g. 16 px at density 2.0; the row uses half of it top and bottom.
        int pad = (int) (8 * density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(pad, pad, pad, pad);
        row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView body = new TextView(context);
        body.setTextSize(15);
        bubble.addView(body);

        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is fixed at 200 dp square and cropped to fill it, so pictures of any shape
        // take the same space.
        bubble.addView(image, new LinearLayout.LayoutParams((int) (200 * density), (int) (200 * density)));

        TextView time = new TextView(context);
        time.setTextSize(11);
        time.setTextColor(Color.GRAY);
        row.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The holder keeps the inner views so binding needs no lookups; the outer row becomes
        // itemView.
        return new MessageViewHolder(row, bubble, body, image, time);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final ChatEntity message = messages.get(position);
        // A message counts as the customer's own when isFrom is set, or otherwise when UserType is
        // "Customer" in any letter case.
        boolean own = message.isFrom || "Customer".equalsIgnoreCase(message.UserType);
        // Gravity on each child's LinearLayout params pushes the bubble and the time to the END or
        // START side of the full-width row.
        int side = own ? Gravity.END : Gravity.START;
        ((LinearLayout.LayoutParams) holder.bubble.getLayoutParams()).gravity = side;
        ((LinearLayout.LayoutParams) holder.time.getLayoutParams()).gravity = side;

        // Built anew on each bind with 12 dp corners: pale green for own messages and light grey
        // for the other side.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        background.setColor(own ? Color.rgb(220, 248, 198) : Color.rgb(240, 240, 240));
        holder.bubble.setBackground(background);

        // A recycled holder may still carry a PDF row's click listener, so it is cleared before
        // the message type decides whether to set one.
        holder.bubble.setOnClickListener(null);
        // Types match ignoring case; anything other than Image or PDF, null included, falls
        // through to plain text.
        if ("Image".equalsIgnoreCase(message.MessageType)) {
            holder.body.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // For images MessageBody holds the picture's URL, which Glide loads into the reused
            // view.
            Glide.with(context).load(message.MessageBody).into(holder.image);
        } else if ("PDF".equalsIgnoreCase(message.MessageType)) {
            holder.image.setVisibility(View.GONE);
            holder.body.setVisibility(View.VISIBLE);
            holder.body.setText("PDF document");
            holder.body.setTextColor(Color.rgb(33, 150, 243));
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.MessageBody));
                    // NEW_TASK lets startActivity work even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.image.setVisibility(View.GONE);
            holder.body.setVisibility(View.VISIBLE);
            holder.body.setText(message.MessageBody);
            // The colour is set back to black because a recycled view may last have shown a blue
            // PDF link.
            holder.body.setTextColor(Color.BLACK);
        }

        String created = message.CreatedOnUtc;
        // When CreatedOnUtc is shaped like yyyy-MM-ddTHH:mm:ss, indices 11 to 15 are HH:mm; a null
        // or shorter value shows nothing.
        holder.time.setText(created != null && created.length() >= 16 ? created.substring(11, 16) : "");
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout bubble;
        final TextView body;
        final ImageView image;
        final TextView time;

        MessageViewHolder(View row, LinearLayout bubble, TextView body, ImageView image, TextView time) {
            super(row);
            this.bubble = bubble;
            this.body = body;
            this.image = image;
            this.time = time;
        }
    }
}
