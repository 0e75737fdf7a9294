/*
 * Lists contacts with a checkbox per row and lets the user pick up to 19 of them. getView binds
 * each row: it attaches a checkbox listener that applies the limit for the current mode, and a row
 * click that flips the contact's flag and then moves the checkbox, which runs that listener in
 * turn. Rows for existing group members and for the user's own number are greyed and disabled.
 * filter narrows the shown list in place from a snapshot taken at construction. The selected flags
 * sit on the shared ContactObject items, so picks survive filtering.
 */
package com.RalriMex.pedeometer.groups;

import android.content.ContentUris;
import android.content.Context;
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

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Backs the contact picker list. A selection is kept in two places: the selected flag on each
 * ContactObject, and a "name:number" key in MainActivity.selectedContactKeys. Both must change together.
 */
public class ContactsAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The list the ListView shows; getCount, getItem and every bind index into it, so positions
     * always refer to the current filtered contents.
     */
    private List<ContactObject> mainDataList = null;
    LayoutInflater inflater;
    /**
     * Shallow copy of the starting contacts; filter always rebuilds from it, so narrowing the list
     * never loses a contact for later queries.
     */
    private ArrayList<ContactObject> arraylist;
    /**
     * Existing members as "name:number" strings; in edit and NoEditGroup modes their numbers
     * disable matching rows, and their count adds to the pick limit.
     */
    private ArrayList<String> SelectedContacts;
    /**
     * When Screen is not NoEditGroup, this chooses between the member-aware limit and the
     * keys-only limit.
     */
    public boolean isEdit;
    /**
     * Mode string; "NoEditGroup" (any case), any other value and null each lead to their own
     * branch in the checkbox listener.
     */
    String Screen;
    private ArrayList<String> Names, Numbers;
    /**
     * The user's own number; rows with the same number, ignoring case, show as "You" and can't be
     * picked. It must be non-null for a bind to finish.
     */
    String phone_number;

    /**
     * Keeps the caller's lists by reference and copies only into arraylist, so the list the caller
     * passed is the one filter clears and refills.
     */
    public ContactsAdapter(Context context,
                           List<ContactObject> mainDataList,
                           ArrayList<String> selectedContacts,
                           boolean isEdit, final String Phone_number, String Screen) {
        mContext = context;
        this.mainDataList = mainDataList;
        this.SelectedContacts = selectedContacts;
        this.isEdit = isEdit;
        this.Screen = Screen;
        inflater = LayoutInflater.from(mContext);
        arraylist = new ArrayList<ContactObject>();
        Names = new ArrayList<String>();
        Numbers = new ArrayList<String>();
        phone_number = Phone_number;
        this.arraylist.addAll(mainDataList);
    }

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        protected TextView name;
        protected TextView number;
        protected ImageView image;
        protected CheckBox check;
        RelativeLayout main_rel_row;
    }

    @Override
    public int getViewTypeCount() {
        // Math.max keeps the count at 1 or more for an empty list; with getItemViewType returning
        // the position, each row has its own view type.
        return Math.max(1, getCount());
    }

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
        // The position doubles as the id; getView relies on this when it turns the id back into an
        // index.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        try {
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.create_group_row_layout, null);
                holder.name = view.findViewById(R.id.contactname);
                holder.number = view.findViewById(R.id.contactno);
                holder.check = view.findViewById(R.id.contactcheck);
                holder.image = view.findViewById(R.id.contactimage);
                holder.main_rel_row = view.findViewById(R.id.listRow_layout);

                view.setTag(holder);
                // These id-keyed tags sit beside the holder tag and don't replace it, so getTag()
                // still returns the holder.
                view.setTag(R.id.contactname, holder.name);
                view.setTag(R.id.contactno, holder.number);
                view.setTag(R.id.contactcheck, holder.check);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // This is refreshed on every bind because a recycled holder still carries the previous
            // row's position. The checkbox listener reads it back as taggedPosition.
            holder.check.setTag(position);
            holder.main_rel_row.setTag(position);
            // A fresh listener is attached on every bind, replacing the one from the row this view
            // last showed, so position and holder always refer to the current row.
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Equals position here, since the tag was set just above. Keys are built from
                    // position and flags are set through taggedPosition, so both address the same
                    // contact.
                    int taggedPosition = (Integer) buttonView.getTag();
                    // A null Screen falls through to the last branch, which counts only the picked
                    // keys against the limit.
                    if (Screen != null) {
                        if (Screen.equalsIgnoreCase("NoEditGroup")) {
                            // Unchecking removes the key and clears the flag only when the key is
                            // stored; otherwise nothing changes.
                            if (buttonView.isChecked() == false) {
                                if (MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                    MainActivity.selectedContactKeys.remove(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                    mainDataList.get(taggedPosition).setSelected(false);
                                }
                            } else {
                                // Existing members count here too: with 5 members and 13 picked
                                // keys, 18 < 19 lets a new pick through; at 14 keys the sum is 19
                                // and the pick is refused. A contact whose key is already stored
                                // always passes, so re-checking never trips the limit.
                                if (SelectedContacts.size() + MainActivity.selectedContactKeys.size() < 19 || MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                    // The contains check stops a second identical key from being
                                    // added.
                                    if (!MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                        MainActivity.selectedContactKeys.add(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                        mainDataList.get(taggedPosition).setSelected(true);
                                    }
                                } else {
                                    mainDataList.get(taggedPosition).setSelected(false);
                                    // A contact whose key is already stored is accepted above,
                                    // so no key is left behind here. The listener does not run
                                    // again for this nested setChecked call.
                                    buttonView.setChecked(false);
                                    Toast.makeText(mContext, "You can select maximum 19 contacts", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // For any other named screen, isEdit decides whether members count
                            // toward the limit.
                            if (isEdit) {
                                if (buttonView.isChecked() == false) {
                                    if (MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                        MainActivity.selectedContactKeys.remove(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                        mainDataList.get(taggedPosition).setSelected(false);
                                    }
                                } else {
                                    // This test uses <= rather than <: with 5 members and 14 keys
                                    // the sum 19 still allows one more pick, and only a sum of 20
                                    // refuses it.
                                    if (SelectedContacts.size() + MainActivity.selectedContactKeys.size() <= 19 || MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                        if (!MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                            MainActivity.selectedContactKeys.add(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                            mainDataList.get(taggedPosition).setSelected(true);
                                        }
                                    } else {
                                        mainDataList.get(taggedPosition).setSelected(false);
                                        buttonView.setChecked(false);
                                        Toast.makeText(mContext, "You can select maximum 19 contacts", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                if (buttonView.isChecked() == false) {
                                    if (MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                        MainActivity.selectedContactKeys.remove(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                        mainDataList.get(taggedPosition).setSelected(false);
                                    }
                                } else {
                                    // Outside edit mode only the picked keys count, so up to 19
                                    // keys can be stored whatever SelectedContacts holds.
                                    if (MainActivity.selectedContactKeys.size() < 19 || MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                        if (!MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                            MainActivity.selectedContactKeys.add(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                            mainDataList.get(taggedPosition).setSelected(true);
                                        }
                                    } else {
                                        buttonView.setChecked(false);
                                        mainDataList.get(taggedPosition).setSelected(false);
                                        Toast.makeText(mContext, "You can select maximum 19 contacts", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } else {
                        if (buttonView.isChecked() == false) {
                            if (MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                MainActivity.selectedContactKeys.remove(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                mainDataList.get(taggedPosition).setSelected(false);
                            }
                        } else {
                            // Same rule as the non-edit branch above: the stored keys alone are
                            // compared with 19.
                            if (MainActivity.selectedContactKeys.size() < 19 || MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                if (!MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                    MainActivity.selectedContactKeys.add(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                                    mainDataList.get(taggedPosition).setSelected(true);
                                }
                            } else {
                                buttonView.setChecked(false);
                                mainDataList.get(taggedPosition).setSelected(false);
                                Toast.makeText(mContext, "You can select maximum 19 contacts", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // Set the results into TextViews
            holder.name.setText(mainDataList.get(position).getName());
            holder.number.setText(mainDataList.get(position).getNumber());
            // Every row is first reset to enabled and white, because a recycled view may still be
            // greyed from a member or "You" row; the checks below grey it again when needed.
            holder.main_rel_row.setClickable(true);
            holder.main_rel_row.setEnabled(true);
            holder.check.setClickable(true);
            holder.check.setEnabled(true);
            holder.main_rel_row.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            // Contacts that are already group members are shown greyed out and can't be picked
            if (Screen != null) {
                if (isEdit || Screen.equalsIgnoreCase("NoEditGroup")) {
                    String selectedEntry;
                    // Each entry must contain ':'; without one, array[1] throws and the catch
                    // below ends the bind. array[0] is the text before the first ':', and array[1]
                    // the text up to the next ':'.
                    for (int k = 0; k < SelectedContacts.size(); k++) {
                        selectedEntry = SelectedContacts.get(k);
                        String[] array = selectedEntry.split(":");
                        String memberNumber = array[1];
                        String contactName = array[0];
                        Numbers.add(memberNumber);
                        Names.add(contactName);
                    }
                    // getItemId returns the position, so k is the position itself.
                    int k = (int) getItemId(position);
                    {
                        // Membership is matched on the number alone, as an exact string compare,
                        // so a contact stored under another name but the same number is still
                        // greyed out.
                        if (Numbers.contains(mainDataList.get(k).getNumber())) {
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
                }


            }
            // Runs after the member test in every mode, including a null Screen, so the user's own
            // row is greyed and labelled "You" even when it is also a member.
            if (phone_number.equalsIgnoreCase(mainDataList.get(position).getNumber())) {
                holder.name.setText("You");
                holder.main_rel_row.setClickable(false);
                holder.main_rel_row.setEnabled(false);
                holder.check.setClickable(false);
                holder.check.setEnabled(false);
                holder.main_rel_row.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_grey_300));

            }
            // The row click flips the contact's flag and then moves the checkbox to match.
            // setChecked fires the checkbox listener, which may refuse the pick at the limit and
            // clear the flag again.
            holder.main_rel_row.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {
                    if (isEdit) {
                        if (mainDataList.get(position).isSelected()) {
                            mainDataList.get(position).setSelected(false);
                            holder.check.setChecked(false);
                            if (MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                MainActivity.selectedContactKeys.remove(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                            }
                        } else {
                            mainDataList.get(position).setSelected(true);
                            holder.check.setChecked(true);
                            // The isSelected recheck matters: if the checkbox listener just
                            // refused the pick and cleared the flag, no key is added. When the
                            // listener accepted, the key is already stored and contains stops a
                            // duplicate.
                            if (mainDataList.get(position).isSelected() && !MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                MainActivity.selectedContactKeys.add(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                            }
                        }
                    } else {
                        if (mainDataList.get(position).isSelected()) {
                            mainDataList.get(position).setSelected(false);
                            holder.check.setChecked(false);
                            if (MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                MainActivity.selectedContactKeys.remove(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                            }
                        } else {
                            mainDataList.get(position).setSelected(true);
                            holder.check.setChecked(true);
                            if (mainDataList.get(position).isSelected() && !MainActivity.selectedContactKeys.contains(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber())) {
                                MainActivity.selectedContactKeys.add(mainDataList.get(position).getName() + ":" + mainDataList.get(position).getNumber());
                            }
                        }
                    }
                }
            });
            // Runs after the new listener is attached. When the recycled checkbox differs from
            // this contact's flag, the listener fires and adds or removes the key to match, and a
            // checked flag past the limit is cleared there.
            holder.check.setChecked(mainDataList.get(position).isSelected());
        } catch (Exception e) {
            // Any failure while binding is printed and the view is returned as far as it got, so
            // the list keeps drawing.
            e.printStackTrace();
        }
        return view;
    }

    // Filters the list by name or number
    public void filter(String charText) {
        // The query and each field are lowercased with the default locale, so the match ignores
        // case.
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first leaves only matches in the shown list; the snapshot in arraylist is not
        // touched.
        mainDataList.clear();
        if (charText.length() == 0) {
            mainDataList.addAll(arraylist);
        } else {
            for (ContactObject contact : arraylist) {
                // The name is tried first and the number second, joined by else-if, so a contact
                // matching both is added once. For example, "an" keeps a contact named "Dana" even
                // when no number contains it.
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mainDataList.add(contact);
                } else if (contact.getNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mainDataList.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    public Bitmap getByteContactPhoto(String contactId) {
        // Builds the contact's photo sub-URI from its id; a non-numeric id makes parseLong throw
        // NumberFormatException before any query runs.
        Uri phoneUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = mContext.getContentResolver().query(phoneUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        // A null cursor, no first row or a null blob each give null, so callers must handle a
        // missing photo.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            // finally closes the cursor on every path, including the return of a decoded bitmap.
            cursor.close();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled view is only handed back for the same
        // position.
        return position;
    }


}
