/*
 * Backs a contact list view in which each row shows a contact's name and number, a hidden
 * checkbox, and a tap action that opens CreateOne2OneChallenge. The rows read from mainDataList.
 * The checkbox listener adds or removes the row's number in checkedNumbers and mirrors that in the
 * contact's selected flag, refusing a tick once the cap is reached. filter empties mainDataList
 * and refills it from the snapshot taken in the constructor, then asks the list to redraw. getView
 * greys out and disables rows for numbers listed in SelectedContacts when Screen and the edit mode
 * call for it, and always for the user's own number.
 */
package com.RalriMex.pedeometer;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriMex.R;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.pedeometer.groups.ContactObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter over a contact list that can be filtered by name or number. Checked numbers go into
 * checkedNumbers, capped at six, and tapping a row opens CreateOne2OneChallenge for that contact.
 */
public class ContactsAdapterSearch extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    /**
     * Copy of the contacts as given to the constructor and the only source filter rebuilds from;
     * nothing else in this class changes it.
     */
    private ArrayList<ContactObject> arraylist;
    /**
     * The list on screen, and the same list object the caller passed in, so filter's clear and add
     * change the caller's list too.
     */
    private List<ContactObject> mainDataList = null;
    /**
     * Public, so other code may set it. When true and Screen is non-null, the cap counts
     * SelectedContacts as well, and rows already in it are disabled.
     */
    public boolean isEdit;
    /**
     * Numbers ticked in this adapter, kept free of duplicates by the contains checks in the
     * listener.
     */
    ArrayList<String> checkedNumbers;

    /**
     * Picks the cap rule in the checkbox listener; when null, only checkedNumbers counts toward
     * the cap.
     */
    String Screen;
    /**
     * Holds a row's child views in the row's tag, so a reused row skips the findViewById calls.
     */
    static class ViewHolder {
        protected TextView name;
        protected TextView number;
        protected CheckBox check;
        protected ImageView image;
        RelativeLayout main_rel_row;
    }
    /**
     * Filled in getView from the SelectedContacts entries; Numbers decides which rows are greyed
     * out and locked.
     */
    private ArrayList<String> Names, Numbers;
    /**
     * Entries are "name:number" strings; in edit mode their count is added to
     * checkedNumbers.size() for the cap.
     */
    private ArrayList<String> SelectedContacts;

    /**
     * phone_number is compared, ignoring case, with each row's number; a match is shown as "You"
     * and locked, so it must not be null.
     */
    public ContactsAdapterSearch(Context context, List<ContactObject> dataList, String phone_number) {
        mContext = context;
        this.mainDataList = dataList;
        this.SelectedContacts = new ArrayList<>();
        this.isEdit = isEdit;
        this.Screen = Screen;
        inflater = LayoutInflater.from(mContext);
        arraylist = new ArrayList<>();
        checkedNumbers = new ArrayList<>();
        Names = new ArrayList<>();
        Numbers = new ArrayList<>();
        this.phone_number = phone_number;
        this.arraylist.addAll(dataList);
    }
    String phone_number;

    @Override
    public int getCount() {
        return mainDataList.size();
    }

    @Override
    public ContactObject getItem(int position) {
        return mainDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so ListView only hands getView a reused row that was
     * built for the same position. Each type stays below getViewTypeCount, because position is
     * less than getCount.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {

        // ListView needs this to be at least 1 when the adapter is set, also for an empty list.
        return Math.max(1, getCount());
    }
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (view == null) {

            holder = new ViewHolder();
            // With a null parent, the layout params on the row's root are not applied.
            view = inflater.inflate(R.layout.create_group_row_layout, null);

            holder.name = view.findViewById(R.id.contactname);
            holder.number = view.findViewById(R.id.contactno);
            holder.check = view.findViewById(R.id.contactcheck);
            holder.image = view.findViewById(R.id.contactimage);
            holder.main_rel_row = view.findViewById(R.id.listRow_layout);
            holder.check.setVisibility(View.INVISIBLE);
            view.setTag(holder);
            view.setTag(R.id.contactname, holder.name);
            view.setTag(R.id.contactno, holder.number);
            view.setTag(R.id.contactcheck, holder.check);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        // The position tags let both listeners find their row when they fire later, not only while
        // this bind is running.
        holder.check.setTag(position);
        holder.main_rel_row.setTag(position);

        // Each bind sets a new listener, which replaces the one from the previous bind of this
        // view.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int taggedPosition = (Integer) buttonView.getTag();

                // Three cap rules: for NoEditGroup, or for another non-null Screen with isEdit,
                // SelectedContacts plus checkedNumbers must stay under six; otherwise only
                // checkedNumbers is counted.
                if (Screen != null) {
                    if (Screen.equalsIgnoreCase("NoEditGroup")) {
                        if (!buttonView.isChecked()) {
                            if (checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                                checkedNumbers.remove(mainDataList.get(position).getNumber());
                                mainDataList.get(taggedPosition).setSelected(false);
                            }
                        } else {
                            if ((SelectedContacts.size() + checkedNumbers.size()) < 6) {
                                if (!checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                                    checkedNumbers.add(mainDataList.get(position).getNumber());
                                    mainDataList.get(taggedPosition).setSelected(true);
                                }
                            } else {
                                mainDataList.get(taggedPosition).setSelected(false);
                                // Unchecking here calls this listener again with the box
                                // unchecked; the number was never added, so that call removes
                                // nothing.
                                buttonView.setChecked(false);
                                Toast.makeText(mContext, "You can select maximum 6 contacts", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {


                        if (isEdit) {
                            if (!buttonView.isChecked()) {
                                if (checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                                    checkedNumbers.remove(mainDataList.get(position).getNumber());
                                    mainDataList.get(taggedPosition).setSelected(false);
                                }
                            } else {
                                // The existing members and the new picks together stay at most
                                // six. With 4 existing and 2 new, a third new one is refused.
                                if ((SelectedContacts.size() + checkedNumbers.size()) < 6) {
                                    if (!checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                                        checkedNumbers.add(mainDataList.get(position).getNumber());
                                        mainDataList.get(taggedPosition).setSelected(true);
                                    }
                                } else {
                                    mainDataList.get(taggedPosition).setSelected(false);
                                    buttonView.setChecked(false);
                                    Toast.makeText(mContext, "You can select maximum 6 contacts", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (!buttonView.isChecked()) {
                                if (checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                                    checkedNumbers.remove(mainDataList.get(position).getNumber());
                                    mainDataList.get(taggedPosition).setSelected(false);
                                }
                            } else {
                                // Example: with six numbers already ticked, a seventh tick is
                                // undone, its selected flag is cleared and a toast is shown.
                                if (checkedNumbers.size() < 6) {
                                    if (!checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                                        checkedNumbers.add(mainDataList.get(position).getNumber());
                                        mainDataList.get(taggedPosition).setSelected(true);
                                    }
                                } else {
                                    buttonView.setChecked(false);
                                    mainDataList.get(taggedPosition).setSelected(false);
                                    Toast.makeText(mContext, "You can select maximum 6 contacts", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    if (!buttonView.isChecked()) {
                        if (checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                            checkedNumbers.remove(mainDataList.get(position).getNumber());
                            mainDataList.get(taggedPosition).setSelected(false);
                        }
                    } else {
                        if (checkedNumbers.size() < 6) {
                            if (!checkedNumbers.contains(mainDataList.get(position).getNumber())) {
                                checkedNumbers.add(mainDataList.get(position).getNumber());
                                mainDataList.get(taggedPosition).setSelected(true);
                            }
                        } else {
                            buttonView.setChecked(false);
                            mainDataList.get(taggedPosition).setSelected(false);
                            Toast.makeText(mContext, "You can select maximum 6 contacts", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        holder.name.setText(mainDataList.get(position).getName());
        holder.number.setText(mainDataList.get(position).getNumber());


        if (Screen != null && (isEdit == true || Screen.equalsIgnoreCase("NoEditGroup"))) {
            // Entries are stored as "name:number"
            for (int k = 0; k < SelectedContacts.size(); k++) {
                // Each entry needs a colon; without one, entryParts has length 1 and entryParts[1]
                // throws ArrayIndexOutOfBoundsException.
                String[] entryParts = SelectedContacts.get(k).split(":");
                Numbers.add(entryParts[1]);
                Names.add(entryParts[0]);
            }
            // getItemId returns the position itself, so posn equals position.
            int posn = (int) getItemId(position);
            if (Numbers.contains(mainDataList.get(posn).getNumber())) {
                holder.main_rel_row.setClickable(false);
                holder.main_rel_row.setEnabled(false);
                holder.check.setClickable(false);
                holder.check.setEnabled(false);
                holder.main_rel_row.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_grey_300));
            } else {
                holder.main_rel_row.setClickable(true);
                holder.main_rel_row.setEnabled(true);
                holder.check.setClickable(true);
                holder.check.setEnabled(true);
                holder.main_rel_row.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }
        // The user's own row is locked regardless of the earlier branch, because this check runs
        // after it and overrides its enabled state.
        if (phone_number.equalsIgnoreCase(mainDataList.get(position).getNumber())) {
            holder.name.setText("You");
            holder.main_rel_row.setClickable(false);
            holder.main_rel_row.setEnabled(false);
            holder.check.setClickable(false);
            holder.check.setEnabled(false);
            holder.main_rel_row.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_grey_300));
        }

        holder.main_rel_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the row's tag, so it matches the position of the most
                // recent bind.
                int posn = (Integer) v.getTag();

                Intent challengeIntent = new Intent(mContext, CreateOne2OneChallenge.class);
                challengeIntent.putExtra("Username", mainDataList.get(posn).getName());
                challengeIntent.putExtra("PhoneNumber", mainDataList.get(posn).getNumber());
                // The title and goal are read from static fields of ContactSearchActivity when the
                // row is tapped, not copied when the adapter is built.
                challengeIntent.putExtra("ChallengeTitle", ContactSearchActivity.ChallengeName);
                challengeIntent.putExtra("ChallengeGoal", ContactSearchActivity.ChallengeGoal);

                mContext.startActivity(challengeIntent);
            }
        });

        // This runs after the new listener is attached, so any change of state it makes reaches
        // the listener with this row's position and updates checkedNumbers.
        holder.check.setChecked(mainDataList.get(position).isSelected());
        return view;
    }

    /**
     * Returns the national part of the parsed number, or 0 when parsing fails for any reason. The
     * region passed is the country's upper-case ISO code, or empty when no country
     * is known. With an empty region, only numbers with a leading '+' parse.
     */
    private long getActualPhoneNumber(String phone) {
        long number = 0;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String isocode = FirebaseVerifyNumber.getUserCountry(mContext);
            String regionCode = "";
            if (!StringUtils.isBlank(isocode)) {
                // Locale is used here only to normalise the code: a country of "gb" is reported as
                // "GB" by getCountry.
                regionCode = new Locale("", isocode)
                        .getCountry();
            }

            PhoneNumber pNumber = phoneUtil.parse(phone, regionCode);
            // The national number leaves out the country code, so "+1 650 253 0000" gives
            // 6502530000.
            number = pNumber.getNationalNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }
    public void filter(String charText) {
        // Lower-casing both sides with the default locale makes the match ignore case; digits and
        // symbols in numbers pass through unchanged.
        charText = charText.toLowerCase(Locale.getDefault());
        mainDataList.clear();
        // An empty query restores every contact from the snapshot.
        if (charText.length() == 0) {
            mainDataList.addAll(arraylist);
        } else {
            for (ContactObject contact : arraylist) {
                // The name is checked first, and the else-if stops a contact that matches on both
                // name and number from being added twice. Example: "an" keeps "Dana" and any
                // number that contains "an".
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mainDataList.add(contact);
                } else if (contact.getNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mainDataList.add(contact);
                }
            }
        }
        // The list is redrawn even when the filtered result has not changed.
        notifyDataSetChanged();
    }

    public Bitmap getByteContactPhoto(String contactId) {
        Bitmap bmpPhoto = null;
        // The contactId must be a decimal row id; any other text makes parseLong throw
        // NumberFormatException before the query runs.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        String[] projection = new String[]{ContactsContract.Contacts.Photo.PHOTO};
        Cursor cursor =
                mContext.getContentResolver().query(photoUri,
                        projection,
                        null,
                        null,
                        null);
        if (cursor == null) {
            return null;
        }
        try {
            // With no photo row, a null blob, or data that BitmapFactory cannot decode, the method
            // returns null.
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    bmpPhoto = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            // The finally block closes the cursor on every path after the null check, including
            // when decoding throws.
            cursor.close();
        }
        return bmpPhoto;
    }
}
