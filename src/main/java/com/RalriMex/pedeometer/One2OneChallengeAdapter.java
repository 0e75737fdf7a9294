/*
 * RecyclerView adapter for one-to-one step challenges. The constructor loads the user's key
 * details once, and onBindViewHolder uses the user id to split each challenge's Participants into
 * this user and the opponent, then chooses the status text and shows the Accept/Reject block when
 * needed. The buttons go through acceptOrDecline, which checks connectivity and starts
 * ChallengeAcceptDeclineAsync. That task builds its JSON in onPreExecute, posts it in the
 * background, and on success writes to or deletes from the local challenge rows and reloads
 * One2OneChallenge through its static instance. The progress dialog is kept in an adapter field
 * that the task's onPreExecute and onPostExecute share.
 */
package com.RalriMex.pedeometer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.One2OneChallenge;
import com.RalriMex.R;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Rows of One2OneChallenge. Each challenge has two Participants, this user and the friend. A row
 * shows both step counts against the target and the state of the challenge; a friend's challenge
 * the user has not answered yet shows Accept and Reject instead, which post UserChallengeAccept.
 */
public class One2OneChallengeAdapter extends RecyclerView.Adapter<One2OneChallengeAdapter.MyViewHolder> {
    /**
     * Created in each task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog pdialogue;
    UserKeyDetails userKeyDetails;
    Activity activity;
    MedicineMainActivity mainActivity;
    List<ChallengeEntity> ChallengeList;

    public One2OneChallengeAdapter(Activity activity, List<ChallengeEntity> Challenge_list, RecyclerView recyclerView) {
        try {
            this.activity = activity;
            this.ChallengeList = Challenge_list;
            mainActivity = new MedicineMainActivity();
            // If the token lookup throws, the exception is printed and userKeyDetails stays null;
            // the try/catch in onBindViewHolder then stops the binding of each row.
            userKeyDetails = mainActivity.getTokenFromDb(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.one2one_challenge_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        return (ChallengeList != null ? ChallengeList.size() : 0);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            final ChallengeEntity challenge = ChallengeList.get(position);
            holder.challengeName.setText(challenge.ChallengeName);
            holder.targetstep.setText(activity.getResources().getString(R.string.target) + ": "
                    + challenge.TargetSteps + " " + activity.getResources().getString(R.string.steps));
            // Holders are recycled, so the status text and pending block are reset before each
            // bind; otherwise a previous row's state could show.
            holder.status.setText("");
            holder.pending_layout.setVisibility(View.GONE);

            // The participant with this user's id is "self", the other one the friend.
            ChallengeEntity self = null;
            ChallengeEntity opponent = null;
            if (challenge.Participants != null) {
                for (int i = 0; i < challenge.Participants.size(); i++) {
                    ChallengeEntity participant = challenge.Participants.get(i);
                    // Only the first participant with a matching id (ignoring case) becomes self;
                    // every other participant overwrites opponent, so with more than two the last
                    // non-self one is used.
                    if (self == null && userKeyDetails.getUserid().equalsIgnoreCase(participant.CustomerId)) {
                        self = participant;
                    } else {
                        opponent = participant;
                    }
                }
            }
            holder.name_self.setText(activity.getResources().getString(R.string.you_label));
            // When no participant matches the user, their steps show as "0".
            holder.steps_self.setText((self != null ? stepsOf(self) : "0") + " " + activity.getResources().getString(R.string.steps));
            if (opponent != null) {
                holder.name_Opponent.setText(opponent.Name);
                holder.steps_Opponent.setText(stepsOf(opponent) + " " + activity.getResources().getString(R.string.steps));

                // The checks run in order and the first match wins. If both sides reached the
                // target, the text is "you won". The opponent leaving or not yet joining is
                // considered only when neither side has reached the target.
                if (self != null && self.IsChallengeReached) {
                    holder.status.setText(activity.getResources().getString(R.string.you_won_challenge));
                } else if (opponent.IsChallengeReached) {
                    holder.status.setText(activity.getResources().getString(R.string.you_loose_challenge));
                } else if (opponent.IsUserLeft) {
                    holder.status.setText(opponent.Name + " " + activity.getResources().getString(R.string.hasDeclined_challenge));
                } else if (!opponent.IsParticipant) {
                    holder.status.setText(activity.getResources().getString(R.string.waiting) + " " + opponent.Name + " "
                            + activity.getResources().getString(R.string.toParticipatechallenge));
                }
                // A challenge the friend created and this user has not answered yet.
                if (self != null && !self.IsParticipant && !self.IsUserLeft) {
                    // Set after the chain above, so the accept question replaces any status chosen
                    // there.
                    holder.pending_layout.setVisibility(View.VISIBLE);
                    holder.status.setText(activity.getResources().getString(R.string.accept) + " "
                            + opponent.Name + "'s " + activity.getResources().getString(R.string.challenge) + "?");
                }
            }

            // Listeners are set again on every bind, replacing those of the recycled holder's
            // previous challenge.
            holder.tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptOrDecline(challenge, true);
                }
            });
            holder.tv_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptOrDecline(challenge, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String stepsOf(ChallengeEntity participant) {
        // Both null and blank counts display as "0".
        return StringUtils.isBlank(participant.ReachedStepsCount) ? "0" : participant.ReachedStepsCount;
    }

    private void acceptOrDecline(ChallengeEntity challenge, boolean isParticipant) {
        // When offline, only a toast is shown and no request is started.
        if (MedicineMainActivity.isInternetConnected(activity)) {
            new ChallengeAcceptDeclineAsync(challenge, isParticipant).execute();
        } else {
            mainActivity.showToast(activity, activity.getResources().getString(R.string.checkInternetCon));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView challengeName, targetstep, name_self, steps_self, name_Opponent, steps_Opponent, status;
        LinearLayout pending_layout;
        Button tv_accept, tv_reject;

        public MyViewHolder(View view) {
            super(view);
            challengeName = view.findViewById(R.id.o2o_challenge_name);
            targetstep = view.findViewById(R.id.o2o_target);
            name_self = view.findViewById(R.id.o2o_self_name);
            steps_self = view.findViewById(R.id.o2o_self_steps);
            name_Opponent = view.findViewById(R.id.o2o_opponent_name);
            steps_Opponent = view.findViewById(R.id.o2o_opponent_steps);
            status = view.findViewById(R.id.o2o_status);
            pending_layout = view.findViewById(R.id.o2o_pending_layout);
            tv_accept = view.findViewById(R.id.o2o_accept);
            tv_reject = view.findViewById(R.id.o2o_reject);
        }
    }

    /**
     * Posts accept (true) or decline (false) of a one-to-one challenge to UserChallengeAccept. On
     * "Success" an accepted challenge is stored as joined and a declined one removed locally, and
     * the challenge screen is reloaded.
     */
    public class ChallengeAcceptDeclineAsync extends AsyncTask<String, String, String> {
        String json;
        ChallengeEntity challenge;
        boolean isParticipant;

        public ChallengeAcceptDeclineAsync(ChallengeEntity challenge, boolean isParticipant) {
            this.challenge = challenge;
            this.isParticipant = isParticipant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = new ProgressDialog(activity);
            pdialogue.setMessage(activity.getResources().getString(R.string.loading));
            pdialogue.show();

            // Hashtable rejects null values with a NullPointerException, so a null user id, salt,
            // login type or ChallengeId makes onPreExecute throw before any request is made.
            Hashtable<String, Object> map = new Hashtable<>();
            map.put("CustomerId", userKeyDetails.getUserid());
            map.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            map.put("LoginType", One2OneChallenge.loginType);
            map.put("ChallengeType", "ONETOONECHALLENGE");
            // Sent as a JSON boolean: true to accept, false to decline.
            map.put("IsParticipant", isParticipant);
            map.put("ChallengeId", challenge.ChallengeId);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(map);
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // A blocking POST, so it runs here off the main thread.
                return MedicineMainActivity.sendJson(One2OneChallenge.Steplink + "UserChallengeAccept", "POST", json, 0, 0);
            } catch (Exception e) {
                Log.d("One2OneChallenge", "Error: " + e.getMessage());
            }
            // An exception gives an empty string, which onPostExecute treats as a failure and
            // answers with the retry toast.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the result is examined, so the dialog closes on success, failure
            // and parse errors alike.
            pdialogue.dismiss();
            try {
                // Status is compared with MedicineMainActivity.Success ignoring case. A reply that
                // is not JSON throws a JSONException, which the catch below turns into the same
                // retry toast.
                if (!StringUtils.isBlank(result) && new JSONObject(result).optString("Status").equalsIgnoreCase(MedicineMainActivity.Success)) {
                    if (isParticipant) {
                        UserActivityEntity userActivityEntity = new UserActivityEntity();
                        userActivityEntity.ActivityGuid = challenge.ChallengeId;
                        userActivityEntity.ActivityType = "ChallengeActivity";
                        userActivityEntity.ActivityName = challenge.ChallengeName;
                        userActivityEntity.Option1Name = challenge.TargetSteps;
                        userActivityEntity.Option3Name = "ONETOONECHALLENGE";
                        // Marks this user's participant entry as joined before the list is
                        // serialized into Option4Name, so the stored challenge already shows the
                        // user as taking part.
                        for (int i = 0; i < challenge.Participants.size(); i++) {
                            if (userKeyDetails.getUserid().equalsIgnoreCase(challenge.Participants.get(i).CustomerId)) {
                                challenge.Participants.get(i).IsParticipant = true;
                            }
                        }
                        userActivityEntity.Option4Name = new Gson().toJson(challenge.Participants);
                        userActivityEntity.OwnerName = challenge.CreatedBy;
                        userActivityEntity.StartDate = challenge.StartDate;
                        userActivityEntity.EndDate = challenge.EndDate;
                        userActivityEntity.Option2Value = 1;
                        userActivityEntity.Option4Value = 1;
                        mainActivity.addUpdateHomeScreenActivityDB(activity, userActivityEntity);
                    } else {
                        // On decline the local ChallengeActivity row keyed by ChallengeId is
                        // deleted.
                        mainActivity.deleteGroupFromDB(activity, "ChallengeActivity", challenge.ChallengeId);
                    }
                    // Reloads through One2OneChallenge's static instance rather than through this
                    // adapter, so the whole page is rebuilt from storage.
                    One2OneChallenge.one2OneChallenge.refreshPage();
                } else {
                    mainActivity.showToast(activity, activity.getResources().getString(R.string.please_try_again));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mainActivity.showToast(activity, activity.getResources().getString(R.string.please_try_again));
            }
        }
    }
}
