/*
 * Shows two-group step challenges in a RecyclerView, one row per ChallengeEntity, and sends the
 * user's accept or decline of a challenge to the server. onBindViewHolder first blanks every view
 * in the row. It then uses the IsAdmin flags to decide which of the challenge's two groups is
 * "self" and which is the opponent. From that it shows either the participant layout (names, step
 * counts, icons, status text) or a pending layout that asks the user to accept. Tapping accept or
 * reject reads the challenge and group ids back out of text views in the row and starts
 * ChallengeAcceptDeclineAsync. That task builds the JSON body on the UI thread, POSTs it on a
 * background thread, and on a matching Status updates the tapped ChallengeEntity, saves or deletes
 * a local record, and calls refreshPage. A ProgressDialog field is shown before the request, and
 * each branch of onPostExecute dismisses it.
 */
package com.RalriMex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.GetGroupsEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.ChallengeEntity;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.Group2GroupChallenge;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Group2GroupChallengeAdapter extends RecyclerView.Adapter<Group2GroupChallengeAdapter.MyViewHolder> {
    RecyclerView recyclerView;
    /**
     * Shared by all ChallengeAcceptDeclineAsync tasks: each onPreExecute replaces it with a new
     * dialog, and onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pdialogue;
    /**
     * Supplies CustomerId and PasswordSalt to the request body; it stays null if the constructor's
     * lookup throws, because that exception is caught there.
     */
    UserKeyDetails userKeyDetails;
    ChallengeEntity challenge;
    Activity activity;
    /**
     * A MedicineMainActivity created with new, not the running activity; this adapter uses it only
     * to call its methods and to read Success.
     */
    MedicineMainActivity mainActivity;
    /**
     * Held by reference, not copied. getItemCount treats null as an empty list, and the async
     * task's constructor searches it by ChallengeId.
     */
    List<ChallengeEntity> ChallengeList;

    /**
     * Any exception here is printed and swallowed, so every field assigned after the failing step
     * keeps null; activity and the list are assigned first.
     */
    public Group2GroupChallengeAdapter(Activity activity, List<ChallengeEntity> Challenge_list,RecyclerView recyclerView) {
        try {
            this.activity = activity;
            this.ChallengeList = Challenge_list;
            mainActivity = new MedicineMainActivity();
            this.recyclerView=recyclerView;
            userKeyDetails = mainActivity.getTokenFromDb(activity);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=null;
        try {
            // attachToRoot is false because RecyclerView attaches the row itself; if inflation
            // throws, itemView stays null and is still passed to MyViewHolder.
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_group_2_group_row, parent, false);
          }catch (Exception e){e.printStackTrace();}
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return (ChallengeList!=null?ChallengeList.size():0);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position becomes its own view type, so RecyclerView reuses a holder only for the
        // same position; for example, a holder made for row 3 is never bound to row 4.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The row views are blanked first because a holder can be bound again after the data
        // changes; without this, a row could keep the text or images of its earlier item.
        try {
            holder.challengeName.setText("");
            holder.targetstep.setText("");

            holder.name_self.setText("");
            holder.steps_self.setText("");

            holder.name_Opponent.setText("");
            holder.steps_Opponent.setText("");

            holder.pendingName_opponent.setText("");
            holder.pending_txt_join.setText("");

            holder.challengeId.setText("");
            holder.image_self.setImageBitmap(null);
            holder.image_opponent.setImageBitmap(null);
            holder.image_opponent_pending.setImageBitmap(null);

            // challenge is an adapter field, so it always holds the most recently bound item.
            // ChallengeAcceptDeclineAsync keeps its own tappedChallenge, the tapped challenge.
            challenge = ChallengeList.get(position);
            // Both layouts start hidden and are shown again only when ChallengeGroups is non-null,
            // so a challenge without groups shows just its name, target and id.
            holder.participant_layout.setVisibility(View.GONE);
            holder.pendingChallengeLayout.setVisibility(View.GONE);
            // The id is written into a row view so that the click listeners can read it back from
            // the row rather than from the position.
            holder.challengeId.setText(""+challenge.ChallengeId);
            holder.challengeName.setText(challenge.ChallengeName);
            // With TargetSteps 5000 this reads: the target string, ": 5000 ", then the steps
            // string.
            holder.targetstep.setText(activity.getResources().getString(R.string.target)+": "+
                    challenge.TargetSteps+" "+activity.getResources().getString(R.string.steps));
          // Indices 0 and 1 are both read below, so ChallengeGroups needs at least two entries.
          if(challenge.ChallengeGroups!=null){
              // When the challenge's IsAdmin is true, the group flagged IsAdmin is this user's own
              // group and the other group is the opponent.
              if(challenge.IsAdmin){
                  holder.participant_layout.setVisibility(View.VISIBLE);
                  holder.pendingChallengeLayout.setVisibility(View.GONE);
                  GetGroupsEntity getGroupsEntitySelf = null;
                  GetGroupsEntity getGroupsEntityOpponent = null;
                  // Example: groups [A with IsAdmin true, B] give self A and opponent B; [A with
                  // IsAdmin false, B] give self B and opponent A.
                  if(challenge.ChallengeGroups.get(0).IsAdmin){
                      getGroupsEntitySelf =  challenge.ChallengeGroups.get(0);
                      getGroupsEntityOpponent = challenge.ChallengeGroups.get(1);
                  }else{
                      getGroupsEntitySelf =  challenge.ChallengeGroups.get(1);
                      getGroupsEntityOpponent = challenge.ChallengeGroups.get(0);
                  }
                  // In this admin branch the opponent's GroupId goes into groupId, and the accept
                  // and reject listeners send it as GroupId; the non-admin branch stores the
                  // user's own GroupId instead.
                  holder.groupId.setText(""+getGroupsEntityOpponent.GroupId);
                  holder.name_self.setText(getGroupsEntitySelf.GroupName);
                  holder.steps_self.setText(getGroupsEntitySelf.ReachedStepsCount+" "+activity.getResources().getString(R.string.steps));
                  // If both groups have IsChallengeReached, the opponent's check runs later and
                  // its text overwrites this one.
                  if(getGroupsEntitySelf.IsChallengeReached){
                      holder.tv_challengeStarts_now.setText(activity.getResources().getString(R.string.you_won_challenge));
                  }
                  // Icons load only for a non-blank URL; otherwise the image stays cleared.
                  // default_image is shown if loading fails, and DiskCacheStrategy.ALL caches both
                  // the original and the transformed image.
                  if(!StringUtils.isBlank(getGroupsEntitySelf.GroupIconUrl)){
                      Glide.with(activity).load(getGroupsEntitySelf.GroupIconUrl)
                              .error(R.drawable.default_image)
                              .transform(new CircleTransformGlide(activity))
                              .diskCacheStrategy(DiskCacheStrategy.ALL)
                              .into(holder.image_self);
                  }

                  holder.name_Opponent.setText(getGroupsEntityOpponent.GroupName);
                  holder.steps_Opponent.setText(getGroupsEntityOpponent.ReachedStepsCount+" "+activity.getResources().getString(R.string.steps));
                  if(getGroupsEntityOpponent.IsChallengeReached) {
                      holder.tv_challengeStarts_now.setText(activity.getResources().getString(R.string.you_loose_challenge));
                  }

                  if(!StringUtils.isBlank(getGroupsEntityOpponent.GroupIconUrl)){
                      Glide.with(activity).load(getGroupsEntityOpponent.GroupIconUrl)
                              .error(R.drawable.default_image)
                              .transform(new CircleTransformGlide(activity))
                              .diskCacheStrategy(DiskCacheStrategy.ALL)
                              .into(holder.image_opponent);
                  }

                  // IsUserLeft is checked before IsParticipant, so a group that left gets the
                  // declined text even when its IsParticipant is true.
                  if(getGroupsEntityOpponent.IsUserLeft) {
                      holder.waiting_to_Accept.setText(getGroupsEntityOpponent.GroupName+" "+ activity.getResources().getString(R.string.hasDeclined_challenge));
                      holder.waiting_to_Accept.setVisibility(View.VISIBLE);
                  }else {
                      if(!getGroupsEntityOpponent.IsParticipant){
                          holder.waiting_to_Accept.setText(activity.getResources().getString(R.string.waiting)+ " "+getGroupsEntityOpponent.GroupName+" "+ activity.getResources().getString(R.string.toParticipatechallenge));
                          holder.waiting_to_Accept.setVisibility(View.VISIBLE);
                      }else {
                          holder.waiting_to_Accept.setVisibility(View.GONE);
                      }
                  }
              } else {
                  // When the user is not the admin, the roles flip: the group flagged IsAdmin is
                  // the opponent.
                  GetGroupsEntity getGroupsEntitySelf = null;
                  GetGroupsEntity getGroupsEntityOpponent = null;
                  // Example: groups [A with IsAdmin true, B] give self B and opponent A.
                  if(challenge.ChallengeGroups.get(0).IsAdmin){
                      getGroupsEntitySelf =  challenge.ChallengeGroups.get(1);
                      getGroupsEntityOpponent = challenge.ChallengeGroups.get(0);
                  }else{
                      getGroupsEntitySelf =  challenge.ChallengeGroups.get(0);
                      getGroupsEntityOpponent = challenge.ChallengeGroups.get(1);
                  }
                  holder.groupId.setText(""+getGroupsEntitySelf.GroupId);
                  // The user's own group's IsParticipant chooses the layout: participant rows show
                  // scores, and the others show the pending accept prompt.
                  if(getGroupsEntitySelf.IsParticipant) {
                      holder.participant_layout.setVisibility(View.VISIBLE);
                      holder.pendingChallengeLayout.setVisibility(View.GONE);
                      // In this branch the opponent's name, steps and icon fill the self views,
                      // and the user's own group fills the Opponent views.
                      holder.name_self.setText(getGroupsEntityOpponent.GroupName);
                      holder.steps_self.setText(getGroupsEntityOpponent.ReachedStepsCount+" "+activity.getResources().getString(R.string.steps));
                      if(getGroupsEntityOpponent.IsChallengeReached) {
                          holder.tv_challengeStarts_now.setText(activity.getResources().getString(R.string.you_loose_challenge));
                      }
                      holder.waiting_to_Accept.setVisibility(View.GONE);
                      if(!StringUtils.isBlank(getGroupsEntityOpponent.GroupIconUrl)){
                          Glide.with(activity).load(getGroupsEntityOpponent.GroupIconUrl)
                                  .error(R.drawable.default_image)
                                  .transform(new CircleTransformGlide(activity))
                                  .diskCacheStrategy(DiskCacheStrategy.ALL)
                                  .into(holder.image_self);
                      }

                      holder.name_Opponent.setText(getGroupsEntitySelf.GroupName);
                      holder.steps_Opponent.setText(getGroupsEntitySelf.ReachedStepsCount+" "+activity.getResources().getString(R.string.steps));
                      if(getGroupsEntitySelf.IsChallengeReached){
                          holder.tv_challengeStarts_now.setText(activity.getResources().getString(R.string.you_won_challenge));
                      }
                      if(!StringUtils.isBlank(getGroupsEntitySelf.GroupIconUrl)){
                          Glide.with(activity).load(getGroupsEntitySelf.GroupIconUrl)
                                  .error(R.drawable.default_image)
                                  .transform(new CircleTransformGlide(activity))
                                  .diskCacheStrategy(DiskCacheStrategy.ALL)
                                  .into(holder.image_opponent);
                      }

                  }else {
                      // Only the pending layout is visible here, so the accept and reject buttons
                      // are what the user acts on.
                      holder.participant_layout.setVisibility(View.GONE);
                      holder.pendingChallengeLayout.setVisibility(View.VISIBLE);
                      holder.pendingName_opponent.setText(getGroupsEntityOpponent.GroupName);
                      // With an opponent GroupName of Blue this reads: the accept string, " Blue's
                      // ", the challenge string, then "?".
                      holder.pending_txt_join.setText(activity.getResources().getString(R.string.accept)+" "
                                  +getGroupsEntityOpponent.GroupName+"'s "+activity.getResources().getString(R.string.challenge)+"?");
                      if(!StringUtils.isBlank(getGroupsEntityOpponent.GroupIconUrl)){
                          Glide.with(activity).load(getGroupsEntityOpponent.GroupIconUrl)
                                  .error(R.drawable.default_image)
                                  .transform(new CircleTransformGlide(activity))
                                  .diskCacheStrategy(DiskCacheStrategy.ALL)
                                  .into(holder.image_opponent_pending);
                      }
                  }
              }
          }

            // Listeners are set again on every bind, which replaces the earlier listener, so each
            // holder has one listener per button.
            holder.tv_accept.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  try {
                      // Climbs four parents from the tapped view to the row layout and reads the
                      // ids from its text views; the cast needs that fourth ancestor to be a
                      // RelativeLayout, and a failure is caught below.
                      RelativeLayout layout= (RelativeLayout) v.getParent().getParent().getParent().getParent();
                      RobotoTextView cHallengeId= layout.findViewById(R.id.challengeId);
                      RobotoTextView groupId= layout.findViewById(R.id.groupId);


                      // The task starts only when isInternetConnected returns true; otherwise the
                      // checkInternetCon message is shown.
                      if (mainActivity.isInternetConnected(activity)) {
                          new ChallengeAcceptDeclineAsync(cHallengeId.getText().toString(),groupId.getText().toString(),true).execute();
                      }else {
                          mainActivity.showToast(activity,activity.getResources().getString(
                                  R.string.checkInternetCon));
                      }

                  }catch (Exception e){e.printStackTrace();}
              }
          });
            holder.tv_reject.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The same row lookup as the accept listener, but the task gets false for
                  // isParticipate.
                  RelativeLayout layout= (RelativeLayout) v.getParent().getParent().getParent().getParent();
                  RobotoTextView cHallengeId= layout.findViewById(R.id.challengeId);
                  RobotoTextView groupId= layout.findViewById(R.id.groupId);
                  if (mainActivity.isInternetConnected(activity)) {
                      new ChallengeAcceptDeclineAsync(cHallengeId.getText().toString(),groupId.getText().toString(),false).execute();
                  }else {
                      mainActivity.showToast(activity,activity.getResources().getString(
                              R.string.checkInternetCon));
                  }

              }
          });

        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Looks each row view up once per holder, so onBindViewHolder only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView  tv_challengeStarts_now,tv_reject,tv_accept,pendingName_opponent,pending_txt_join,targetstep,challengeName,challengeId,groupId;
        RobotoTextView steps_self,name_self,name_Opponent,steps_Opponent,waiting_to_Accept;
        ImageView image_self,image_opponent,image_opponent_pending;
        RelativeLayout pendingChallengeLayout,participant_layout;
        public MyViewHolder(View view) {
            super(view);
            try{

                challengeName = view.findViewById(R.id.challengeName);
                challengeId = view.findViewById(R.id.challengeId);
                groupId = view.findViewById(R.id.groupId);
                targetstep = view.findViewById(R.id.targetstep);

                image_self = view.findViewById(R.id.imageSelf);
                image_opponent = view.findViewById(R.id.imageOpponent);
                image_opponent_pending = view.findViewById(R.id.pendingImageOpponent);


                name_self = view.findViewById(R.id.name_self);
                steps_self = view.findViewById(R.id.steps_self);
                name_Opponent = view.findViewById(R.id.name_Opponent);
                steps_Opponent = view.findViewById(R.id.steps_Opponent);


                tv_challengeStarts_now = view.findViewById(R.id.tv_challengeStarts_now);
                tv_reject = view.findViewById(R.id.tv_reject);
                tv_accept = view.findViewById(R.id.tv_accept);

                pendingName_opponent = view.findViewById(R.id.pendingName_opponent);
                pending_txt_join = view.findViewById(R.id.pending_txt_join);

                participant_layout = view.findViewById(R.id.participant_layout);
                pendingChallengeLayout = view.findViewById(R.id.pendingChallengeLayout);
                waiting_to_Accept = view.findViewById(R.id.waiting_to_Accept);

            }catch (Exception e){e.printStackTrace();}
        }
    }
    public ChallengeEntity getDashboardModel(int pos) {
         // Uses List.get, so a pos outside 0 to size minus 1 throws IndexOutOfBoundsException.
         return ChallengeList.get(pos);
    }

    /**
     * pos 0 shows group 1, and any other pos shows group 0. The data comes from the challenge field, so
     * the last bound item is used.
     */
    private  void setPendingLayout(int pos,RobotoTextView tv_name,ImageView imageView,RobotoTextView tv_pendingTxt){
        if(pos==0){
            tv_name.setText(challenge.ChallengeGroups.get(1).GroupName);
            tv_pendingTxt.setText(activity.getResources().getString(R.string.accept)+
                    " "+challenge.ChallengeGroups.get(1).GroupName+"'s "+
                    activity.getResources().getString(R.string.challenge)+"?");
            if(!StringUtils.isBlank(challenge.ChallengeGroups.get(1).GroupIconUrl)){
                Glide.with(activity).load(challenge.ChallengeGroups.get(1).GroupIconUrl)
                        .error(R.drawable.default_image)
                        .transform(new CircleTransformGlide(activity))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        }else {
            tv_name.setText(challenge.ChallengeGroups.get(0).GroupName);
            tv_pendingTxt.setText(activity.getResources().getString(R.string.accept)+
                    " "+challenge.ChallengeGroups.get(0).GroupName+"'s "+
                    activity.getResources().getString(R.string.challenge)+"?");
            if(!StringUtils.isBlank(challenge.ChallengeGroups.get(0).GroupIconUrl)){
                Glide.with(activity).load(challenge.ChallengeGroups.get(0).GroupIconUrl)
                        .error(R.drawable.default_image)
                        .transform(new CircleTransformGlide(activity))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        }
    }

    //<!----------------ACCEPT_OR_DECLINE_SCHOOLBATTLE------------->

    public class ChallengeAcceptDeclineAsync extends AsyncTask<String, String, String> {
        /**
         * Posts accept (isParticipate true) or decline (false) for one SCHOOLBATTLE challenge. If
         * the server does not answer with a Status equal to Success, the user is shown a message.
         */
        String json;
        /**
         * Sent as ChallengeId, and also stored as ActivityGuid in the local record.
         */
        String ChallengeId;
        String GroupId;
        boolean isParticipant;
        // The tapped challenge, found by its id; the completion handler edits this one.
        ChallengeEntity tappedChallenge;
        /**
         * A linear scan of ChallengeList: if ids repeat, the last match wins; if none matches,
         * tappedChallenge stays null.
         */
        public ChallengeAcceptDeclineAsync(String challengeId,String groupId,boolean isParticipate) {
            this.ChallengeId=challengeId;
            this.GroupId=groupId;
            this.isParticipant=isParticipate;
            for (ChallengeEntity challenge : ChallengeList) {
                if (challengeId.equals(challenge.ChallengeId)) {
                    tappedChallenge = challenge;
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is made on each run, on the UI thread, before the body is built.
            pdialogue = new ProgressDialog(activity);
            pdialogue.setMessage(activity.getResources().getString(R.string.loading));
            pdialogue.show();

            // This Hashtable exists only inside onPreExecute. The JSON
            // body is built on the UI thread before the network call starts.
            Hashtable<String, Object> map = new Hashtable<>();
            map.put("CustomerId", userKeyDetails.getUserid());
            map.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            map.put("LoginType", Group2GroupChallenge.loginType);
            map.put("ChallengeType", "SCHOOLBATTLE");
            // Gson writes this boolean as JSON true or false.
            map.put("IsParticipant",isParticipant);
            map.put("ChallengeId", ChallengeId);
            map.put("GroupId", GroupId);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
             json = gson.toJson(map);

        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            HttpURLConnection conn = null;
            try {
                // The endpoint name is appended directly to Group2GroupChallenge.Steplink.
                URL url = new URL(Group2GroupChallenge.Steplink + "UserChallengeAccept");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                // The body is written as UTF-8, then the writer and stream are closed before the
                // response is read.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                // Only a 200 response has its body read; any other code returns "", which
                // onPostExecute treats as a failure.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    result = sb.toString();
                }
            } catch (Exception e) {
                // A null exception message leads to the blank-result branch in onPostExecute,
                // while text leads to its catch.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (conn != null) {
                    // Runs on every path, including after an exception.
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Non-blank text that is not JSON, such as an exception message from doInBackground,
            // throws here. The catch then dismisses the dialog and shows a message; it does not retry.
            try {
                // Used only to serialize the tapped challenge's ChallengeGroups into Option4Name.
                Gson gson = new Gson();
                if (!StringUtils.isBlank(result)) {
                    JSONObject jObj = new JSONObject(result);
                    // A JSON reply without a Status key takes the failure branch.
                    if (jObj.has("Status")) {
                        // The Status is compared with mainActivity.Success ignoring case. Any
                        // other value dismisses the dialog and shows a message.
                        if (jObj.getString("Status").equalsIgnoreCase(mainActivity.Success)) {
                            // The dialog is dismissed before the local updates, so the catch below
                            // would dismiss it a second time if those updates throw.
                            pdialogue.dismiss();
                            if(isParticipant){
                                UserActivityEntity userActivityEntity=new UserActivityEntity();
                                userActivityEntity.ActivityGuid=ChallengeId;
                                userActivityEntity.ActivityType="ChallengeActivity";
                                userActivityEntity.Option2Value=1;
                                userActivityEntity.Option4Value=1;
                                userActivityEntity.Option3Name="SCHOOLBATTLE";
                                // This user's group in the tapped challenge is marked, and its list
                                // is saved as JSON.
                                tappedChallenge.ChallengeGroups.get(tappedChallenge.ChallengeGroups.get(0).IsAdmin==tappedChallenge.IsAdmin?0:1).IsParticipant=true;
                                // In the line above, the index is 0 when group 0's IsAdmin equals
                                // the challenge's IsAdmin and 1 otherwise; for a non-admin user
                                // whose group 0 has IsAdmin true, true differs from false, so
                                // group 1 is marked. This matches the "self" choice in
                                // onBindViewHolder.
                                userActivityEntity.Option4Name=gson.toJson(tappedChallenge.ChallengeGroups);
                                mainActivity.addUpdateHomeScreenActivityDB(activity,userActivityEntity);
                                // Called through the static
                                // Group2GroupChallenge.group2GroupChallenge reference.
                                Group2GroupChallenge.group2GroupChallenge.refreshPage();
                            }else {
                                UserActivityEntity userActivityEntity=new UserActivityEntity();
                                userActivityEntity.ActivityGuid=ChallengeId;
                                userActivityEntity.ActivityType="ChallengeActivity";
                                userActivityEntity.Option3Name="SCHOOLBATTLE";
                                tappedChallenge.ChallengeGroups.get(0).IsLeft=true;
                                userActivityEntity.Option4Name=gson.toJson(tappedChallenge.ChallengeGroups);
                                userActivityEntity.Option2Value=1;
                                userActivityEntity.Option4Value=1;
                                userActivityEntity.Option5Value=1;
                                // On decline the local record is removed by activity type,
                                // ChallengeId and "SCHOOLBATTLE"; then the page is refreshed.
                                mainActivity.deleteSchoolBattlefromDb(activity,"ChallengeActivity",ChallengeId,"SCHOOLBATTLE");
                                Group2GroupChallenge.group2GroupChallenge.refreshPage();
                            }
                        } else{
                            // A Status that does not match gets the same checkInternetCon message
                            // as a connection failure.
                            pdialogue.dismiss();
                            mainActivity.showToast(activity,activity.getResources().getString(R.string.checkInternetCon));
                        }
                    }else {
                        pdialogue.dismiss();
                        mainActivity.showToast(activity,activity.getResources().getString(R.string.checkInternetCon));
                    }
                }else {
                    pdialogue.dismiss();
                    mainActivity.showToast(activity,activity.getResources().getString(R.string.checkInternetCon));
                }
            } catch (Exception e) {
                e.printStackTrace();
                pdialogue.dismiss();
                // Also reached when the steps after a Success throw, so the user sees the message
                // even though the server accepted the request.
                mainActivity.showToast(activity,activity.getResources().getString(R.string.checkInternetCon));
            }
        }
    }
}
