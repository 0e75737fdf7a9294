/*
 * Shows HomeScreen's side menu entries as rows, each with an arrow icon that appears only on the
 * entry whose ischecked flag is set. A tap on a row goes through the holder's click listener to
 * setSeleted. setSeleted moves the flag to the tapped entry and redraws the list. It then tells
 * the HomeScreen activity which screen to show and closes the menu. After any tap, exactly one
 * entry is flagged.
 */
package com.RalriMex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.HomeScreen;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;

import java.util.List;

public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.MyViewHolder>
{
    /**
     * Must be a HomeScreen, because setSeleted casts it to call displayView and closeMenu.
     */
    Activity activity;
    List<HomeScreen.Menu1> arratlist;
    /**
     * Points to this adapter, so the holder's click path can call notifyDataSetChanged through it.
     */
    LeftMenuAdapter adapter;
    RecyclerView recyclerView;
    public LeftMenuAdapter(Activity activity, List<HomeScreen.Menu1> arratlist, RecyclerView recyclerView)
    {
        this.activity=activity;
        this.arratlist=arratlist;
        adapter=this;
        this.recyclerView=recyclerView;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView=null;
        try {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_list_row, parent, false);
            return new MyViewHolder(itemView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        HomeScreen.Menu1 item=arratlist.get(position);
        String homeScreenName =item.name;
        holder.tv_menuItem.setText(homeScreenName);
        // The flag only controls the arrow; both branches set the same white text colour.
        if(item.ischecked)
        {
            holder.tv_menuItem.setTextColor(activity.getResources().getColor(R.color.white));
            holder.nextIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tv_menuItem.setTextColor(activity.getResources().getColor(R.color.white));
            holder.nextIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        return arratlist.size();
    }
    /**
     * Clears every entry's flag, then sets the flag on the tapped entry and redraws all rows so
     * only its arrow shows. The order matters: setting before clearing would leave the tapped
     * entry unflagged.
     */
    private void setSeleted(int position)
    {
        for (int i=0;i<arratlist.size();i++)
        {
            if(arratlist.get(i).ischecked)
            {
                arratlist.get(i).ischecked=false;
            }
        }
        arratlist.get(position).ischecked=true;
        adapter.notifyDataSetChanged();
        ((HomeScreen)activity).displayView(position+1);
        ((HomeScreen)activity).closeMenu();




    }
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        RobotoTextView tv_menuItem;
        ImageView nextIcon;
        CheckBox cb;
        public MyViewHolder(final View itemView)
        {
            super(itemView);
            tv_menuItem=itemView.findViewById(R.id.tv_menuItem);
            nextIcon=itemView.findViewById(R.id.image);
            cb=itemView.findViewById(R.id.cb);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the holder's current adapter position, so the click maps to the entry
                    // bound to this row now, not when the listener was made.
                    setSeleted(getAdapterPosition());
                }
            });
        }
    }
}
