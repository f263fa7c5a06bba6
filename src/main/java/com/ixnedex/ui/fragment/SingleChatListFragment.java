/*
 * Lists the current user's one-to-one chat partners and teams, and lets the user open a chat or
 * toggle a per-user mute flag. initUI turns each chat-history room ID into a query for the other
 * user and ORs those queries together. In parallel it fetches the teams that contain the current
 * user. Both callbacks refill the shared lists and increment loadCount, and whichever answers
 * second refreshes the list. A long press reads the mute log stored on disk under "singleMuteLog",
 * flips or adds the entry for that user, and writes the log back.
 */
package com.ixnedex.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.ixnedex.R;
import com.ixnedex.adapter.ChatLogAdapter;
import com.ixnedex.eventbus.ChatLogUserSelectEvent;
import com.ixnedex.model.MuteModel;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.util.GsonUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class SingleChatListFragment extends BaseFragment {

  ChatLogAdapter adapter;
  @BindView(R.id.chatLst)
  ListView listView;
  List<PFUser> users = new ArrayList<>();
  List<PFTeam> teams = new ArrayList<>();
  /**
   * Counts finished loads. It reaches 2 once both the user query and the team query have answered,
   * and loadFinish resets it.
   */
  int loadCount = 0;
  /**
   * A shared one-element array whose label is rewritten before each options dialog is built.
   */
  private CharSequence[] optionItems = {"Mute Chat"};

  @Override protected int getViewId() {
    return R.layout.fragment_single_chat;
  }

  @Override protected void initUI(View view) {
    // users and teams are passed here and later refilled in place with clear and addAll rather
    // than reassigned, so these references stay current.
    adapter = new ChatLogAdapter(getContext(), users, teams);
    listView.setAdapter(adapter);
    List<ParseQuery<PFUser>> queries = new ArrayList<>();
    PFUser curUser = (PFUser) PFUser.getCurrentUser();
    List<String> chatHistory = curUser.getChatHistory();
    for(int i=0; i<chatHistory.size(); i++){
      ParseQuery<PFUser> itemQuery = PFUser.getUserQuery();
      String fbRoomID = chatHistory.get(i);
      // room IDs join both user IDs with '-', so stripping our own leaves the other user's
      String otherUserID = fbRoomID.replace(curUser.getObjectId(), "").replace("-", "");
      // Example: with room "A1-B2" and own ID "A1", the first replace leaves "-B2" and the second
      // leaves "B2".
      itemQuery.whereEqualTo("objectId", otherUserID);
      queries.add(itemQuery);
    }
    // With an empty chat history no query runs, the progress dialog never shows, teams are not
    // loaded and no click listeners are attached.
    if(queries.size() != 0) {
      progressDilog.show();
      ParseQuery<PFUser> query =
          ParseQuery.or(queries);
      // users and teams load in parallel; the list refreshes once both have arrived
      query.findInBackground(new FindCallback<PFUser>() {
        @Override public void done(List<PFUser> objects, ParseException e) {
          if (e == null) {
            users.clear();
            users.addAll(objects);
          } else {
            PrettyToast.showError(getActivity(), e.getLocalizedMessage());
          }
          // A failed load counts too, so the dialog closes once both have answered.
          loadCount++;
          if (loadCount == 2) {
            loadFinish();
          }
        }
      });


      ParseQuery<PFTeam> queryTeam = PFTeam.getQuery();
      PFUser cur = (PFUser) PFUser.getCurrentUser();
      // Matches teams whose members array contains the current user's object ID.
      queryTeam.whereContainedIn("members", Arrays.asList(cur.getObjectId()));
      queryTeam.findInBackground(new FindCallback<PFTeam>() {
        @Override public void done(List<PFTeam> objects, ParseException e) {
          if (e == null) {
            teams.clear();
            teams.addAll(objects);
          } else {
            PrettyToast.showError(getActivity(), e.getLocalizedMessage());
          }
          // A failed load counts too, so the dialog closes once both have answered.
          loadCount++;
          if (loadCount == 2) {
            loadFinish();
          }
        }
      });

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // The user is posted as a sticky event before ChatActivity starts, so the event is kept
          // and can still be read after the activity is up.
          EventBus.getDefault().postSticky(new ChatLogUserSelectEvent(users.get(i)));
          startActivity(new Intent(getActivity(), ChatActivity.class));
        }
      });

      listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setTitle("Chat Option");

          MuteModel muteInfo = null;
          // The mute log is read fresh from disk on each long press; a null result becomes an
          // empty list so that a first mute can be appended.
          List<MuteModel> logs = GsonUtils.getMuteLog(store.readJsnFromDisk("singleMuteLog"));
          if (logs == null){
            logs = new ArrayList<MuteModel>();;
          }
          PFUser user = users.get(i);
          user.getObjectId();
          for(int j = 0; j< logs.size(); j++){
            MuteModel item = logs.get(j);
            // Linear search by object ID; the first matching entry wins.
            if(item.userID.equals(user.getObjectId())){
              muteInfo = item;
              break;
            }
          }
          // The label reads "UnMute Chat" only when an entry exists and is muted; otherwise it
          // reads "Mute Chat".
          if(muteInfo != null && muteInfo.isMute){
            optionItems[0] = "UnMute Chat";
          }
          else{
            optionItems[0] = "Mute Chat";
          }
          // Effectively final copies so the dialog's click listener can use them.
          MuteModel finalMuteInfo = muteInfo;
          List<MuteModel> finalLogs = logs;
          builder.setItems(optionItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              // Choosing the option toggles an existing entry; a user with no entry gets a new one
              // that is already muted.
              if (finalMuteInfo != null){
                finalMuteInfo.isMute = ! finalMuteInfo.isMute;
              }
              else{
                finalLogs.add(new MuteModel(users.get(i).getObjectId(), true));
              }
              // The whole log is written back before the list redraws with the new mute state.
              store.writeJsonToDisk("singleMuteLog", GsonUtils.getMuteLogStr(finalLogs));
              adapter.notifyDataSetChanged();
            }
          });
          builder.show();
          return true;
        }
      });

    }
  }

  /**
   * Runs only after both loads answered. Resetting the counter lets a later load count from zero
   * again.
   */
  private void loadFinish() {
    progressDilog.dismiss();
    loadCount = 0;
    adapter.notifyDataSetChanged();
  }
}
