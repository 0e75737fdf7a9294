/*
 * Shows group members, each held as a "name:number" string, in a RecyclerView with a delete
 * control per row that is hidden in edit mode. StoreContacts is the full list.
 * StoreContactsFiltered is what the rows show; it starts as the same list object, and a non-empty
 * filter replaces it with a new list. A delete removes the entry from the filtered list when one
 * exists, then asks the hosting activity to remove it by its index in the full list.
 */
package com.RalriMex.pedeometer.groups;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class CreateGroupAdapter extends RecyclerView.Adapter<CreateGroupAdapter.MyViewHolder> implements CompoundButton.OnCheckedChangeListener, Filterable {
    Activity activity;
    /**
     * Selected contacts as "name:number" keys with no duplicates; getSelectedContacts hands out
     * this same list.
     */
    public ArrayList<String> selectedPhoneNumbers = new ArrayList<>();
    int count = 0;
    /**
     * StoreContactsFiltered is the very same object as StoreContacts until a non-empty filter
     * swaps in a new list; the delete handler relies on that identity.
     */
    ArrayList<String> StoreContacts, StoreContactsFiltered;
    boolean isEdit;

    public interface ContactsAdapterListener {
        void onContactSelected(String phoneNumber);
    }

    public CreateGroupAdapter(Activity activities, ArrayList<String> StoreContacts, boolean isEdit
    ) {
        try {
            this.StoreContacts = StoreContacts;
            // The rows shown: every contact until a filter narrows them.
            this.StoreContactsFiltered = StoreContacts;
            this.isEdit = isEdit;
            this.activity = activities;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.create_g_adapter, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            // Each entry must contain ':'; without one, array[1] throws and the catch leaves the
            // row partly bound.
            String array[] = StoreContactsFiltered.get(position).split(":");
            holder.name.setText(array[0]);
            holder.phonenumber.setText(array[1]);
            // The position is captured at bind time and taken back to the contact's place in the
            // whole list. The cast runs on tap, outside the try, so the host must be a
            // CreateGroupActivity.
            holder.delete_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String contact = StoreContactsFiltered.get(position);
                    // An identity test: while unfiltered, both fields point at one list, and
                    // removing here would take the entry out of StoreContacts before indexOf runs,
                    // giving -1. When filtered, the entry leaves only the shown copy, and the
                    // activity handles the full list.
                    if (StoreContactsFiltered != StoreContacts)
                        StoreContactsFiltered.remove(contact);
                    ((CreateGroupActivity) activity).removeContact(StoreContacts.indexOf(contact));
                }
            });
            // Edit mode hides the delete control; a view set to GONE takes no taps, so the
            // attached listener never runs.
            if (isEdit) {
                holder.delete_layout.setVisibility(View.GONE);
            } else {
                holder.delete_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (StoreContactsFiltered != null ? StoreContactsFiltered.size() : 0);

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    // An empty query points back at the full list itself, not a copy, which
                    // restores the identity the delete handler checks.
                    StoreContactsFiltered = StoreContacts;
                } else {
                    ArrayList<String> filteredList = new ArrayList<String>();
                    // The whole "name:number" string is searched, so a query can match the name,
                    // the number or text across the ':'.
                    for (String row : StoreContacts) {

                            // Both the row and the query are lowercased, so the match ignores
                            // case.
                            if (row.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }

                    // A new list is built each time, so filtering never changes StoreContacts.
                    StoreContactsFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = StoreContactsFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread; it sets the shown list again from the
                // result and then redraws every row.
                StoreContactsFiltered = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the row views, looked up once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowLayout, main_rel_row, delete_layout;
        ImageView pimg;
        TextView phonenumber;
        RobotoTextView name;

        public MyViewHolder(final View view) {
            super(view);
            rowLayout = view.findViewById(R.id.listRow_layout);
            delete_layout = view.findViewById(R.id.delete_layout);
            main_rel_row = view.findViewById(R.id.main_rel_row);
            name = view.findViewById(R.id.contactname);
            phonenumber = view.findViewById(R.id.contactno);
            pimg = view.findViewById(R.id.contactimage);

        }
    }

    /**
     * Indexes the full list, not the filtered one, and returns the text after the first ':'; an
     * entry without ':' throws.
     */
    public String getPhoneNumberAt(int position) {
        String array[] = StoreContacts.get(position).split(":");
        return array[1];

    }

    /**
     * Returns the text before the first ':', or the whole entry when it has none.
     */
    public String getNameAt(int position) {
        String array[] = StoreContacts.get(position).split(":");
        return array[0];

    }


    // Keeps the selected contacts as "name:number" entries
    private void createListForSelectedUsers(int position, boolean newVal, boolean isCheckedChanged) {
        try {
            String phoneNumber = getPhoneNumberAt(position);
            String Name = getNameAt(position);

            if (newVal) {
                if (phoneNumber != "") {
                    if (!selectedPhoneNumbers.contains(Name + ":" + phoneNumber))
                        selectedPhoneNumbers.add(Name + ":" + phoneNumber);
                }
            } else if (isCheckedChanged) {
                if (phoneNumber != "") {
                    if (selectedPhoneNumbers.contains(Name + ":" + phoneNumber))
                        selectedPhoneNumbers.remove(Name + ":" + phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees later changes and its
     * edits reach the adapter.
     */
    public ArrayList<String> getSelectedContacts() {
        return selectedPhoneNumbers;
    }


    public Bitmap getByteContactPhoto(String contactId) {
        // Same lookup as in ContactsAdapter: the id must parse as a long, and null comes back when
        // there is no cursor, row or blob.
        Uri phoneUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = activity.getContentResolver().query(phoneUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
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
            cursor.close();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }
}
