/*
 * Shows a list of group entities as RecyclerView rows, each with a name, a participant count, an
 * admin badge and a circular icon loaded by Glide. The constructor snapshots the given list into
 * arraylist. filter clears and refills the caller's own groupList from that snapshot, then calls
 * notifyDataSetChanged so the rows are bound again. Tapping a row opens GetGroupDetailsActivity
 * with the group's id, icon URL, name and unread count as extras. Exceptions in construction,
 * binding and filtering are caught and printed rather than thrown.
 */
package com.RalriMex.pedeometer.groups;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MyGroupAdapter  extends RecyclerView.Adapter<MyGroupAdapter.MyViewHolder> implements CompoundButton.OnCheckedChangeListener{
	List<UserActivityEntity> groupList;
	// Unfiltered copy of the groups, used to restore the list when filtering
	private ArrayList<UserActivityEntity> arraylist;
	Activity activity;
	   /**
	    * Request code sent with the READ_CONTACTS request; the activity's permission result
	    * callback receives this same value.
	    */
	   public static final int RequestPermissionCode = 1;

	public  ArrayList<String> selectedPhoneNumbers = new ArrayList<String>();
	int count = 0;
	public MyGroupAdapter(Activity activity, List<UserActivityEntity> groupList) {
		try {
			this.groupList = groupList;
			// The copy is taken only here, so groups the caller adds to groupList later are
			// missing from it, and the next filter call drops them.
			this.arraylist = new ArrayList<>();
			this.activity = activity;
			this.arraylist.addAll(groupList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView pimg, imageView_isAdmin;
		RobotoTextView name;
		TextView phonenumber;
		RobotoTextView admin_text;
		RelativeLayout main_rel_row,rowLayout;

		public MyViewHolder(View view) {
			super(view);
			rowLayout = view.findViewById(R.id.listRow_layout);
			main_rel_row =  view.findViewById(R.id.main_rel_row);
			name = view.findViewById(R.id.name);
			admin_text =  view.findViewById(R.id.admin_text);
			phonenumber = view.findViewById(R.id.phonenumber);
			pimg = view.findViewById(R.id.imageView);
			imageView_isAdmin = view.findViewById(R.id.imageView_isAdmin);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_adapter_layout, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		try {
			final UserActivityEntity userActivityEntity = groupList.get(position);
			holder.name.setText(userActivityEntity.ActivityName);
			// The count and the localized participants string are joined with a space; for
			// example, a count of 5 gives "5 " followed by that string.
			holder.phonenumber.setText(userActivityEntity.ParticipantCount+" "+activity.getResources().getString(R.string.participants));
			  // Both branches set visibility explicitly because a reused holder keeps whatever
			  // state the last bound group left on it.
			  if( userActivityEntity.IsOption5ValueUpdated)
				 {   holder.imageView_isAdmin.setVisibility(View.VISIBLE);
					 holder.admin_text.setVisibility(View.VISIBLE);}
			  else
				 {   holder.imageView_isAdmin.setVisibility(View.GONE);
					 holder.admin_text.setVisibility(View.GONE);}

			// isBlank treats null, empty and whitespace-only URLs alike and sends them to the
			// clearing branch; a URL that fails to load shows default_image.
			if (!StringUtils.isBlank(userActivityEntity.ActivityIcon)) {
				Glide.with(activity)
						.load(userActivityEntity.ActivityIcon)
						.error(R.drawable.default_image)
						.transform(new CircleTransformGlide(activity))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.pimg);
			} else {
				// A recycled row would otherwise keep the previous group's icon.
				Glide.with(activity).clear(holder.pimg);
				holder.pimg.setImageDrawable(null);
			}

			// A new listener is set on each bind, so a click acts on the entity at this position
			// and not on the one a reused row last showed.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GetGroupDetailsActivity.class);
					intent.putExtra("GroupId", userActivityEntity.ActivityGuid);
					intent.putExtra("ImageUrl", userActivityEntity.ActivityIcon);
					intent.putExtra("GroupName", userActivityEntity.ActivityName);
					// The unread message count travels under the "GroupIconId" key, so the
					// receiving activity must read it by that name.
					intent.putExtra("GroupIconId", userActivityEntity.UnReadMessages);
					MyGroupAdapter.this.activity.startActivity(intent);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void EnableRuntimePermission(){
		// The result goes to the activity's onRequestPermissionsResult, not to this adapter.
		ActivityCompat.requestPermissions( activity, new String[]{ Manifest.permission.READ_CONTACTS}, RequestPermissionCode );
	}







	@Override
	public int getItemCount() {
		// A null list gives no rows instead of throwing.
		return groupList != null ? groupList.size() : 0;
	}

	public String getNameAt(int position) {
		return groupList.get(position).ActivityName;
	}

	public ArrayList<String> getSelectedContacts(){
		return  selectedPhoneNumbers;
	}

	public void filter(String charText) {
		try {
			// Lower-casing both the query and each name makes the match case-insensitive, so "run"
			// matches "Morning Run". A null query throws here, before the list is touched.
			charText = charText.toLowerCase(Locale.getDefault());
			groupList.clear();
			if (charText.length() == 0) {
				groupList.addAll(arraylist);
			} else {
				for (UserActivityEntity group : arraylist) {
					if (group.ActivityName.toLowerCase(Locale.getDefault()).contains(charText)) {
						groupList.add(group);
					}
				}
			}
			notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Each position reports its own view type, so a holder is only reused for the row at the
		// same position.
		return position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
}
