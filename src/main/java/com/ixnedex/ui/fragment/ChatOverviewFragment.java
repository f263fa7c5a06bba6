/*
 * Lists the current user's one-to-one and team chats, newest message first, and lets the user
 * open, mute, block or delete them. Loading runs as a chain: initUI shows a progress dialog and
 * calls requestTeams. Its Parse callback adds one conversation per team and then initDB attaches
 * Firebase listeners. Each single-chat room whose key contains the current user's id is then
 * resolved to a user by requestUser. The users, teams and conversations lists are handed to the
 * adapter, and every change to them is followed by notifyDataSetChanged. While the fragment is
 * resumed, a timer re-reads each room's last message date every few seconds and re-sorts the list,
 * and onPause stops it.
 */
package com.ixnedex.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;

import com.ixnedex.AppGlobal;
import com.ixnedex.Fajr;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.adapter.ChatOverviewListAdapter;
import com.ixnedex.eventbus.ChatLogUserSelectEvent;
import com.ixnedex.eventbus.TeamChatSelectEvent;
import com.ixnedex.model.FBConversation;
import com.ixnedex.model.MuteModel;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.dialog.FWWarningDilog;
import com.ixnedex.util.GsonUtils;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class ChatOverviewFragment extends BaseFragment {

    /**
     * Built once in initUI over the three lists below; after each change to those lists the code
     * calls notifyDataSetChanged on it.
     */
    private ChatOverviewListAdapter adapter;

    /**
     * Parse users on the other side of each single chat: appended by requestUser and pruned by
     * removeUser.
     */
    private List<PFUser> users = new ArrayList<PFUser>();
    private List<PFTeam> teams = new ArrayList<PFTeam>();

    /**
     * Backs the rows: both click handlers read conversations.get(position), so any reordering,
     * such as the one in sortConversations, must be followed by notifyDataSetChanged to keep rows
     * and positions in step.
     */
    private List<FBConversation> conversations = new ArrayList<FBConversation>();

    private PFUser curUser;
    /**
     * Counts completed loads. loadFinish runs when it reaches 2 and resets it to 0, so with
     * requestUser it fires on every second user loaded.
     */
    private int loadCount = 0;
    /**
     * Set in initUI when the progress dialog is shown. The Firebase listeners check it so that
     * they dismiss the dialog only once.
     */
    private boolean isShowingProgressDialog = false;

    @BindView(R.id.chatLst)
    ListView listView;

    private DatabaseReference mSinggleMessageDBReference;
    private DatabaseReference mTeamMessageDBReference;
    /**
     * Handle returned by addValueEventListener, kept so onDestroyView can detach the count
     * listener.
     */
    private ValueEventListener mSingleCountListener;

    /**
     * Shared by every long press on a single chat. Items 1 and 2 are rewritten before each dialog
     * to read Mute/UnMute and Block/Unblock. The dialog's which index follows this order: 0
     * delete, 1 mute, 2 block.
     */
    private CharSequence[] SingleOptionItems = {"Delete", "Mute Chat", "Block"};
    private CharSequence[] teamOptionItems = {"Delete", "Mute Chat"};

    /**
     * Task for the current resume. It is replaced in onResume and cancelled in onPause.
     */
    private Operation refreshonBackground = null;

    @Override
    protected int getViewId() {
        return R.layout.fragment_chat_overview;
    }

    @Override
    protected void initUI(View view) {
        // Read once here. Its chat history and blocking list are read and saved by most of the
        // methods below.
        curUser = (PFUser)(PFUser.getCurrentUser());

        adapter = new ChatOverviewListAdapter(getContext(), users, teams, conversations);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes conversations directly.
                FBConversation conversation = conversations.get(position);

                // The room is removed from the saved new-message rooms as well as clearing the
                // flag. getConversationLastDate sets the flag to true again for any room still
                // saved, so clearing only the in-memory flag would be undone on the next timer
                // tick.
                deleteRoomOnNewMessagesArray(conversation.roomId);

                conversation.isNewMessage = false;

                // One-to-one chat: it opens only if the other user's id is not in the current
                // user's blocking list; otherwise a toast is shown.
                if(conversation.isTeam == false){
                    boolean isBlockUser = false;

                    for(int j=0; j<curUser.getBlockingUsers().size(); j++){
                        String blockUserId = curUser.getBlockingUsers().get(j);
                        if(blockUserId.equals(conversation.otherUser.getObjectId())){
                            isBlockUser = true;
                            break;
                        }
                    }


                    if(isBlockUser == false){
                        // Posted as sticky so the activity started next can still receive the
                        // selected user after it registers with EventBus.
                        EventBus.getDefault().postSticky(new ChatLogUserSelectEvent(conversation.otherUser));
                        startActivity(new Intent(getActivity(), ChatActivity.class));
                    }else {
                        Toast.makeText(getActivity(), conversation.otherUser.getFullName() + " is blocked. Unblock to continue the conversation.", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // Team chats skip the block check; the team goes to TeamChatActivity through a
                    // sticky event in the same way.
                    EventBus.getDefault().postSticky(new TeamChatSelectEvent(conversation.team));
                    startActivity(new Intent(getActivity(), TeamChatActivity.class));
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A long press shows an options dialog. Single chats offer delete, mute and block;
                // team chats offer delete and mute.
                final FBConversation conversation = conversations.get(position);

                if(conversation.isTeam == false) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Chat Option");
                    MuteModel muteInfo = null;
                    // The mute log is a JSON list stored under singleMuteLog and parsed into
                    // MuteModel entries. A null parse result becomes an empty list so the toggle
                    // below can append to it.
                    List<MuteModel> logs = GsonUtils.getMuteLog(store.readJsnFromDisk("singleMuteLog"));
                    if (logs == null) logs = new ArrayList<>();

                    final PFUser user = conversation.otherUser;
                    user.getObjectId();
                    // Linear search on userID; the first entry matching the other user's id is
                    // used.
                    for(int j=0; j<logs.size(); j++) {
                        MuteModel item = logs.get(j);
                        if(item.userID.equals(user.getObjectId())) {
                            muteInfo = item;
                            break;
                        }
                    }

                    // No entry, or an entry with isMute false, both show Mute Chat.
                    if(muteInfo != null && muteInfo.isMute) {
                        SingleOptionItems[1] = "UnMute Chat";
                    } else{
                        SingleOptionItems[1] = "Mute Chat";
                    }

                    boolean isBlockUser = false;

                    for(int j=0; j<curUser.getBlockingUsers().size(); j++){
                        String blockUserId = curUser.getBlockingUsers().get(j);
                        if(blockUserId.equals(user.getObjectId())){
                            isBlockUser = true;
                            break;
                        }
                    }

                    if(isBlockUser == false){
                        SingleOptionItems[2] = "Block";
                    }else {
                        SingleOptionItems[2] = "Unblock";
                    }


                    // Copied into finals because the anonymous listener can only capture
                    // effectively final locals.
                    final boolean blocking = isBlockUser;

                    final MuteModel finalMuteInfo = muteInfo;
                    final List<MuteModel> finalLogs = logs;
                    builder.setItems(SingleOptionItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Mute toggles the found entry, or appends a new muted entry, and then
                            // rewrites the whole list. For example, a user with no entry gets (id,
                            // true), and a second press flips that entry to false rather than
                            // adding another one.
                            if(which == 1) {
                                if(finalMuteInfo != null){
                                    finalMuteInfo.isMute = !finalMuteInfo.isMute;
                                } else {
                                    finalLogs.add(new MuteModel(user.getObjectId(), true));
                                }
                                store.writeJsonToDisk("singleMuteLog", GsonUtils.getMuteLogStr(finalLogs));

                            } else if(which == 0) {
                                // Deletion needs confirmation: only the dialog's btn_rigth button
                                // goes on to delete.
                                final FWWarningDilog warningDlg = new FWWarningDilog(getActivity());
                                warningDlg.setContent("Delete chat history", "Are you sure?", "No", "Yes");
                                warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
                                    @Override
                                    public void onButtonClick(FWWarningDilog dlg, int id) {
                                        if(id == R.id.btn_rigth) {
                                            deleteSingleChatHistory(user.getObjectId());
                                        }
                                    }
                                });
                                warningDlg.show();
                            } else if(which == 2) {
                                // blocking was fixed when the menu opened, so the confirmation
                                // matches the label the user tapped.
                                if(blocking == false){
                                    final FWWarningDilog warningDlg = new FWWarningDilog(getActivity());
                                    warningDlg.setContent("Block User", "Are you sure you want to block this user?", "No", "Yes");
                                    warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
                                        @Override
                                        public void onButtonClick(FWWarningDilog dlg, int id) {
                                            if (id == R.id.btn_rigth) {
                                                BlockingUser(user);
                                            }
                                        }
                                    });
                                    warningDlg.show();
                                }else {
                                    final FWWarningDilog warningDlg = new FWWarningDilog(getActivity());
                                    warningDlg.setContent("Unblock User", "Are you sure you want to unblock this user?", "No", "Yes");
                                    warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
                                        @Override
                                        public void onButtonClick(FWWarningDilog dlg, int id) {
                                            if (id == R.id.btn_rigth) {
                                                UnblockingUser(user);
                                            }
                                        }
                                    });
                                    warningDlg.show();
                                }

                            }

                            // Redraws the list after any option, so a changed mute state shows at
                            // once.
                            adapter.notifyDataSetChanged();
                        }
                    });
                    builder.show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Chat Option");

                    MuteModel muteInfo = null;
                    // Team mutes use a separate log under teamMuteLog, storing the team's object
                    // id in the userID field.
                    List<MuteModel> logs = GsonUtils.getMuteLog(store.readJsnFromDisk("teamMuteLog"));
                    if (logs == null) logs = new ArrayList<>();

                    final PFTeam team = conversation.team;
                    team.getObjectId();
                    for(int j=0; j<logs.size(); j++) {
                        MuteModel item = logs.get(j);
                        if(item.userID.equals(team.getObjectId())) {
                            muteInfo = item;
                            break;
                        }
                    }

                    if(muteInfo != null && muteInfo.isMute) {
                        teamOptionItems[1] = "UnMute Chat";
                    } else{
                        teamOptionItems[1] = "Mute Chat";
                    }

                    final MuteModel finalMuteInfo = muteInfo;
                    final List<MuteModel> finalLogs = logs;
                    builder.setItems(teamOptionItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 1) {
                                // Same toggle as for single chats: flip an existing entry or
                                // append a muted one, then rewrite the team log.
                                if(finalMuteInfo != null) finalMuteInfo.isMute = finalMuteInfo.isMute ? false : true;
                                else finalLogs.add(new MuteModel(team.getObjectId(), true));
                                store.writeJsonToDisk("teamMuteLog", GsonUtils.getMuteLogStr(finalLogs));

                            } else if(which == 0) {
                                final FWWarningDilog warningDlg = new FWWarningDilog(getActivity());
                                warningDlg.setContent("Delete chat history", "Are you sure?", "No", "Yes");
                                warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
                                    @Override
                                    public void onButtonClick(FWWarningDilog dlg, int id) {
                                        if(id == R.id.btn_rigth) {
                                            deleteTeamChatHistory(team.getObjectId());
                                        }
                                    }
                                });
                                warningDlg.show();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    builder.show();
                }



                // Returning true consumes the long press, so the item click handler does not also
                // open the chat.
                return true;
            }
        });

        // The dialog is closed by whichever happens first: the first single-chat child from
        // Firebase, an empty single-chat node, or loadFinish.
        isShowingProgressDialog = true;
        progressDilog.show();

        //init data here
        users.clear();
        conversations.clear();

        // Starts the load chain. The Firebase listeners are attached only after the team query
        // answers, on success or failure.
        requestTeams();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task is needed on every resume, because an AsyncTask can be executed only once.
        // onPause cancels the current one.
        refreshonBackground = new Operation();
        // doInBackground does not read the string argument.
        refreshonBackground.execute("");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the task alone would not stop the refresh, because doInBackground returns
        // right after scheduling, so the timer is cancelled as well. refreshTimer stays null until
        // the task's background step has run.
        refreshonBackground.cancel(true);
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initDB sets both references together, so a non-null single reference means all three
        // listeners were added.
        if (mSinggleMessageDBReference != null) {
            mSinggleMessageDBReference.removeEventListener(mChildForSingleEventListener);
            mSinggleMessageDBReference.removeEventListener(mSingleCountListener);
            mTeamMessageDBReference.removeEventListener(mChildForTeamEventListener);
        }
    }

    private void requestUsersAndTeamsDataFromParse() {
        //users
        List<ParseQuery<PFUser>> queries = new ArrayList<ParseQuery<PFUser>>();
        List<String> chatHistory = curUser.getChatHistory();
        for (int i = 0; i < chatHistory.size(); i++) {
            ParseQuery<PFUser> itemQuery = PFUser.getUserQuery();
            String fbRoomID = chatHistory.get(i);
            String otherUserID = fbRoomID.replace(curUser.getObjectId(),"").replace("-","");
            itemQuery.whereEqualTo("objectId", otherUserID);
            queries.add(itemQuery);
        }

        if(queries.size() != 0) {
            ParseQuery<PFUser> query = ParseQuery.or(queries);
            query.findInBackground(new FindCallback<PFUser>() {
                public void done(List<PFUser> objects, ParseException e) {
                    if (e == null) {
                        users.clear();
                        users.addAll(objects);


                        loadCount++;
                        if(loadCount == 2) {
                            loadFinish();
                        }

                    } else {
                        PrettyToast.showError(getActivity(), e.getLocalizedMessage());
                    }
                }
            });


            ParseQuery<PFTeam> queryTeam = PFTeam.getQuery();
            queryTeam.whereContainedIn("members", Arrays.asList(curUser.getObjectId()));
            queryTeam.findInBackground(new FindCallback<PFTeam>() {
                public void done(List<PFTeam> objects, ParseException e) {
                    if (e == null) {
                        teams.clear();
                        teams.addAll(objects);


                        loadCount++;
                        if(loadCount == 2) {
                            loadFinish();
                        }

                    } else {
                        PrettyToast.showError(getActivity(), e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    private void requestTeams() {

        // Finds the teams whose members hold the current user's id.
        ParseQuery<PFTeam> queryTeam = PFTeam.getQuery();
        queryTeam.whereContainedIn("members", Arrays.asList(curUser.getObjectId()));
        queryTeam.findInBackground(new FindCallback<PFTeam>() {
            public void done(List<PFTeam> objects, ParseException e) {
                if (e == null) {
                    teams.clear();
                    teams.addAll(objects);

                    // Team conversations go in first, each starting a last-date lookup. Single
                    // chats are appended later, as Firebase reports rooms.
                    addTeamToConversations(conversations, teams);

                    adapter.notifyDataSetChanged();

                    initDB();

                } else {
                    PrettyToast.showError(getActivity(), e.getLocalizedMessage());
                    // Single chats still load, and their listeners close the progress dialog.
                    initDB();
                }
            }
        });
    }

    /**
     * Resolves one single-chat room to its other user and appends a conversation for that room.
     */
    private void requestUser(String otherUserId, final String roomId) {

        List<ParseQuery<PFUser>> queries = new ArrayList<ParseQuery<PFUser>>();
        ParseQuery<PFUser> itemQuery = PFUser.getUserQuery();
        itemQuery.whereEqualTo("objectId", otherUserId);
        queries.add(itemQuery);

        ParseQuery<PFUser> query = ParseQuery.or(queries);
        query.getFirstInBackground(new GetCallback<PFUser>() {
            public void done(PFUser object, ParseException e) {
                if (e == null) {
                    users.add(object);

                    FBConversation conversation = new FBConversation();
                    conversation.isTeam = false;
                    conversation.roomId = roomId;
                    conversation.otherUser = object;
                    conversation.isNewMessage = false;

                    conversations.add(conversation);

                    // The room is added to the user's chat history, and saved, only when missing.
                    // A room reported again on a later attach is therefore not stored twice.
                    boolean isExistRoom = false;
                    for(int i=0; i<curUser.getChatHistory().size(); i++) {
                        if(curUser.getChatHistory().get(i).equals(roomId)){
                            isExistRoom = true;
                            break;
                        }
                    }

                    if(isExistRoom == false){
                        curUser.addChatHistory(Arrays.asList(roomId));
                        curUser.saveInBackground();
                    }


                    // Counts this user toward loadFinish; see loadCount.
                    loadCount++;
                    if(loadCount == 2) {
                        loadFinish();
                    }

                    // Re-reads the last date of every conversation, not just the new one. The sort
                    // runs once all of those callbacks have answered.
                    getConversationLastDate (conversations);
                    adapter.notifyDataSetChanged();

                } else {
                    PrettyToast.showError(getActivity(), e.getLocalizedMessage());
                }
            }
        });
    }

    private void addTeam(String teamId) {

        ParseQuery<PFTeam> queryTeam = PFTeam.getQuery();
        queryTeam.whereEqualTo("objectId", teamId);
        queryTeam.getFirstInBackground(new GetCallback<PFTeam>() {
            public void done(PFTeam objects, ParseException e) {
                if (e == null) {
                    teams.clear();
                    teams.add(objects);

                    adapter.notifyDataSetChanged();

                } else {
                    PrettyToast.showError(getActivity(), e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Drops a deleted room: every chat-history entry whose text contains the other user's id, plus
     * the matching users and conversation rows. The user is then saved.
     */
    private void removeUser(String otherUserId, final String roomId) {
        List<String> chatHistory = curUser.getChatHistory();
        for (int i = 0; i < chatHistory.size(); i++) {
            if (chatHistory.get(i).contains(otherUserId)) {
                String room = chatHistory.get(i);
                curUser.deleteChatHistory(Arrays.asList(room));
            }
        }

        for(int i=0; i<users.size(); i++) {
            if(users.get(i).getObjectId().equals(otherUserId)){
                users.remove(i);
            }
        }

        for(int i=0; i<conversations.size(); i++) {
            // team conversations have no other user
            if(!conversations.get(i).isTeam && conversations.get(i).otherUser.getObjectId().equals(otherUserId)){
                conversations.remove(i);
            }
        }
        curUser.saveInBackground();
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the progress dialog and resets loadCount to 0 so the counter can reach 2 again.
     */
    private void loadFinish() {
        isShowingProgressDialog = false;
        progressDilog.dismiss();
        loadCount = 0;
        adapter.notifyDataSetChanged();
    }

    // fire base callback
    private void initDB() {
        // All single-chat rooms share one Firebase node. The child listener gets one onChildAdded
        // for each existing room and then for each new one.
        mSinggleMessageDBReference = FirebaseDatabase.getInstance().getReference().child(AppGlobal.SINGLE_MESSAGE_DB);
        mSinggleMessageDBReference.addChildEventListener(mChildForSingleEventListener);

        // A node with no children produces no onChildAdded, so this value listener closes the
        // progress dialog when there are no single chats at all. It stays attached and runs again
        // on each change to the node.
        mSingleCountListener = mSinggleMessageDBReference.addValueEventListener(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long count = dataSnapshot.getChildrenCount();
                if(count == 0) {
                    if(isShowingProgressDialog) {
                        isShowingProgressDialog = false;
                        progressDilog.dismiss();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The team listener's callbacks are empty; team rows come only from requestTeams.
        mTeamMessageDBReference = FirebaseDatabase.getInstance().getReference().child(AppGlobal.TEAM_MESSAGE_DB);
        mTeamMessageDBReference.addChildEventListener(mChildForTeamEventListener);
    }

    //single conversation db callback
    ChildEventListener mChildForSingleEventListener = new ChildEventListener() {


        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            // The first room reported, whether or not it involves the current user, closes the
            // progress dialog.
            if(isShowingProgressDialog) {
                isShowingProgressDialog = false;
                progressDilog.dismiss();
            }

            // Room keys contain both user ids. Removing the current user's id and then every
            // hyphen leaves the other id: for current user abc, the key abc-xyz gives -xyz and
            // then xyz.
            String key = dataSnapshot.getKey();
            // Rooms whose key lacks the current user's id belong to other people and are ignored.
            if(key.contains(curUser.getObjectId())) {
                String ohterUserId = key.replace(curUser.getObjectId(), "").replace("-","");
                requestUser(ohterUserId, key);
            }

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

            // Mirrors onChildAdded: a room deleted in Firebase, including by
            // deleteSingleChatHistory, is taken out of the list through removeUser.
            String key = dataSnapshot.getKey();
            if(key.contains(curUser.getObjectId())) {
                String ohterUserId = key.replace(curUser.getObjectId(), "").replace("-","");
                removeUser(ohterUserId, key);
            }

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    //team conversation db callback
    ChildEventListener mChildForTeamEventListener = new ChildEventListener() {


        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };



    /**
     * Removes from Firebase, and from the chat history, every history room whose text contains the
     * other user's id. The Firebase removal reaches onChildRemoved, which updates the list.
     */
    private void deleteSingleChatHistory(String otherUserId) {
        List<String> chatHistory = curUser.getChatHistory();
        for (int i = 0; i < chatHistory.size(); i++) {
            if (chatHistory.get(i).contains(otherUserId)) {
                String roomId = chatHistory.get(i);
                mSinggleMessageDBReference.child(roomId).removeValue();
                curUser.deleteChatHistory(Arrays.asList(roomId));
            }
        }

        curUser.saveInBackground();
    }

    /**
     * Adds the id to the current user's blocking list and saves. The click and long-press handlers
     * read that list, so the label and the open check change from the next tap.
     */
    private void BlockingUser(PFUser user) {
        curUser.addBlockingUsers(Arrays.asList(user.getObjectId()));
        curUser.saveInBackground();
    }

    private void UnblockingUser(PFUser user) {
        curUser.deleteBlockingUsers(Arrays.asList(user.getObjectId()));
        curUser.saveInBackground();
    }

    /**
     * Removes the team's message node and any chat-history entry equal to the team id, then saves
     * the user.
     */
    private void deleteTeamChatHistory(String teamId) {
        mTeamMessageDBReference.child(teamId).removeValue();

        List<String> chatHistory = curUser.getChatHistory();
        for (int i = 0; i < chatHistory.size(); i++) {
            if (chatHistory.get(i).equals(teamId)) {
                curUser.deleteChatHistory(Arrays.asList(teamId));
            }
        }

        curUser.saveInBackground();

    }

    /**
     * Wraps each team as a conversation whose room id is the team's object id. That id is also the
     * key looked up under the team message node.
     */
    private void addTeamToConversations(List<FBConversation> conversationArray, List<PFTeam> teamArray)
    {
        for(int i=0; i<teamArray.size(); i++) {
            FBConversation conversation = new FBConversation();
            conversation.isTeam = true;
            conversation.roomId = teamArray.get(i).getObjectId();
            conversation.team = teamArray.get(i);
            conversation.isNewMessage = false;

            conversationArray.add(conversation);
        }

        getConversationLastDate(conversationArray);
    }

    /**
     * Looks up the last message date of each conversation and sorts the list once every lookup has
     * answered. The new-message flag is also refreshed here.
     */
    private void getConversationLastDate (List<FBConversation> conversationArrayList) {

        // A one-element array lets the anonymous callbacks increment a shared counter, since
        // captured locals must be effectively final. It is created fresh on each call, so each
        // timer tick counts only its own answers.
        final int[] count = {0};
        for(int i=0; i<conversationArrayList.size(); i++){
            final FBConversation conversation = conversationArrayList.get(i);
            if(conversation.isTeam == true) {
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(AppGlobal.TEAM_MESSAGE_DB)
                        .child(conversation.roomId);

                // orderByKey with limitToLast(1) returns only the child with the greatest key,
                // taken as the latest message. Its date child becomes lastDate as a string.
                Query lastQuery = databaseReference.orderByKey().limitToLast(1);
                lastQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            conversation.lastDate = child.child("date").getValue().toString();
                        }

                        // A room with no messages leaves lastDate null, so a fixed fallback string
                        // is stored to give Long.parseLong in sortConversations digits to parse. A
                        // date read earlier is kept, since only null is replaced.
                        if(conversation.lastDate == null){
                            conversation.lastDate = "1374135901000";
                        }

                        count[0]++;

                        // The size is read when each callback runs. With 3 conversations, the sort
                        // starts on the third answer.
                        if(count[0] >= conversationArrayList.size()) {
                            sortConversations(conversationArrayList);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } else {
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                        .child(AppGlobal.SINGLE_MESSAGE_DB);
                // Single chats use the same last-child lookup under the single-message node, keyed
                // by the room id built from both user ids.
                Query lastQuery = databaseReference.child(conversation.roomId).orderByKey().limitToLast(1);
                lastQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            conversation.lastDate = child.child("date").getValue().toString();
                        }

                        if(conversation.lastDate == null){
                            conversation.lastDate = "1374135901000";
                        }

                        count[0]++;

                        if(count[0] >= conversationArrayList.size()) {
                            sortConversations(conversationArrayList);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            // Set from the saved new-message rooms synchronously, before any date arrives. This
            // only ever turns the flag on; the click handler is what clears it.
            if(isExistOnNewMessagesArray(conversation.roomId) == true) {
                conversation.isNewMessage = true;
            }

        }

    }

    /**
     * Sorts newest first, in place. For each slot i, every later conversation with a greater date
     * swaps into slot i, and conversation1 tracks the new occupant so later comparisons use it.
     * Dates are compared in whole seconds, so 1500 and 1999 both become 1 and keep their order.
     */
    private void sortConversations(List<FBConversation> conversationArrayList){
        for(int i=0; i<conversationArrayList.size(); i++){
            FBConversation conversation1 = conversationArrayList.get(i);
            for(int j=i+1; j<conversationArrayList.size(); j++) {
                FBConversation conversation2 = conversationArrayList.get(j);

                long date1 = Long.parseLong(conversation1.lastDate);
                long date2 = Long.parseLong(conversation2.lastDate);

                if(date1/1000 < date2/1000){
                    // The remove and add pairs swap the two elements. After slot i gets
                    // conversation2, slot j still holds conversation2, and it is replaced by
                    // conversation1, so the size never changes.
                    conversationArrayList.remove(i);
                    conversationArrayList.add(i, conversation2);
                    conversationArrayList.remove(j);
                    conversationArrayList.add(j, conversation1);

                    conversation1 = conversation2;
                }
            }
        }

        adapter.notifyDataSetChanged();

    }

    private void setNewMessage(List<FBConversation> conversationList, String roomID, boolean value) {

        for(int i=0; i<conversationList.size(); i++) {
            FBConversation conversation = conversationList.get(i);
            if(conversation.roomId.equals(roomID)){
                conversation.isNewMessage = value;
            }
        }
    }

    /**
     * Linear search of the room ids saved through PreferenceConnector. A room counts as having new
     * messages while its id is in that list.
     */
    private boolean isExistOnNewMessagesArray(String roomId) {
        ArrayList<String> newMessagesRoomArray = PreferenceConnector.getNewMessageRoomsArray(Fajr.getContext());

        for(int i=0; i<newMessagesRoomArray.size(); i++){
            if(newMessagesRoomArray.get(i).equals(roomId))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the matching room ids and writes the list back, so later isExistOnNewMessagesArray
     * checks no longer find the room.
     */
    private void deleteRoomOnNewMessagesArray(String roomId) {
        ArrayList<String> newMessagesRoomArray = PreferenceConnector.getNewMessageRoomsArray(Fajr.getContext());

        for(int i=0; i<newMessagesRoomArray.size(); i++){
            if(newMessagesRoomArray.get(i).equals(roomId))
            {
                newMessagesRoomArray.remove(i);
            }
        }

        PreferenceConnector.saveNewMessageRooms(Fajr.getContext(), newMessagesRoomArray);
    }

    /**
     * Timer from the latest Operation run. It is written on the task's background thread and read
     * by onPause to stop the refresh.
     */
    private Timer refreshTimer = null;

    /**
     * AsyncTask whose only work is starting the refresh timer; its other callbacks are empty.
     */
    public class Operation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            Timer timer = new Timer();
            refreshTimer = timer;
            // The last dates are refreshed first after 500 ms and then every 3000 ms.
            // doInBackground returns straight away, so the timer runs on its own thread rather
            // than in the task; each tick hands the work to the main thread, which owns the list.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick re-runs the date lookup for every conversation, re-sorting
                            // once all have answered and refreshing the new-message flags.
                            getConversationLastDate (conversations);
                        }
                    });


                }
            }, 500, 3000);


            return null;


        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


}
