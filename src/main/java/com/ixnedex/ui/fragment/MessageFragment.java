/*
 * Shows a one-to-one chat with another user, kept in a Firebase Realtime Database room and tracked
 * in the current Parse user's chat history. The factory methods set the partner's id, name,
 * optional room id and chat type. initUI finds or builds the room id, records it in the user's
 * history and attaches two Firebase listeners to the room node. Each child added under that node
 * becomes a sender or receiver bubble in chatLst, and sending pushes a new child to the same node
 * before calling the SendPush cloud function. The listeners are removed in onDestroyView.
 */
package com.ixnedex.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.Fajr;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.model.FBMessageItem;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.ToolBarActivity;
import com.ixnedex.util.CommonUtil;
import com.ixnedex.util.KeyboardUtils;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.ParseCloud;
import com.parse.ParseFile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimerTask;

public class MessageFragment extends BaseFragment {
    @BindView(R.id.edit_message)
    EditText edtMsg;
    @BindView(R.id.chatLst)
    LinearLayout chatLst;
    @BindView(R.id.chatScroll)
    ScrollView chatScroll;
    @BindView(R.id.layer_sendComment)
    LinearLayout commentLayer;

    /**
     * userId is the partner's Parse object id: it is matched against history entries and sent as
     * the push recipient. userName labels every incoming bubble.
     */
    private String userName, userId, userAvatar;
    private ToolBarActivity mActivity;
    /**
     * Child key under SINGLE_MESSAGE_DB. Null or empty means initUI must look it up or build it.
     */
    private String mRoomID = null;
    /**
     * Set to CHAT_FROM_WAKEUP or CHAT_FROM_HISTORY by the factory used, and only forwarded as the
     * push TYPE.
     */
    private int chatType;
    /**
     * True while the dialog opened in initUI is showing. Whichever listener fires first clears it,
     * so dismiss runs once.
     */
    private boolean isShowingProgressDialog = false;


    /**
     * Both listeners are registered on this node in initDB and removed from it in onDestroyView.
     */
    private DatabaseReference mDBReference;
    private ValueEventListener mValueEventListener;

    /**
     * Wake entry point: no room id or avatar is set, so initUI looks the room up in history or
     * builds one.
     */
    public static MessageFragment newInstance(ToolBarActivity parent, String userID, String userName) {
        MessageFragment fragment = new MessageFragment();
        fragment.userId = userID;
        fragment.userName = userName;
        fragment.chatType = AppConstant.CHAT_FROM_WAKEUP     ;
        fragment.mActivity = parent;
        return fragment;
    }

    /**
     * Used from a wake-up chat notification: the wake flow on the room id the push carries (null
     * or empty looks one up as above).
     */
    public static MessageFragment newInstance(ToolBarActivity parent, String userID, String userName, String fbRoomId) {
        MessageFragment fragment = newInstance(parent, userID, userName);
        fragment.mRoomID = fbRoomId;
        return fragment;
    }

    /**
     * History entry point: the room id is known in advance. initUI adds it to the history only if
     * no entry there contains userId.
     */
    public static MessageFragment newInstance(ToolBarActivity parent, String userID, String userName, String avatar, String fbRoomId) {
        MessageFragment fragment = new MessageFragment();
        fragment.userId = userID;
        fragment.userName = userName;
        fragment.userAvatar = avatar;
        fragment.chatType = AppConstant.CHAT_FROM_HISTORY;
        fragment.mRoomID = fbRoomId;
        fragment.mActivity = parent;
        return fragment;
    }

    /**
     * A fragment the system recreates (rotation, process restore) comes back through the default
     * constructor, so what newInstance set is read back from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null userId marks an instance built by the default constructor. These keys must match
        // the ones written in onSaveInstanceState.
        if (savedInstanceState != null && userId == null) {
            userId = savedInstanceState.getString("userId");
            userName = savedInstanceState.getString("userName");
            userAvatar = savedInstanceState.getString("userAvatar");
            mRoomID = savedInstanceState.getString("roomId");
            chatType = savedInstanceState.getInt("chatType");
        }
        // mActivity is not saved, so after recreation it falls back to the host activity.
        if (mActivity == null)
            mActivity = (ToolBarActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("userName", userName);
        outState.putString("userAvatar", userAvatar);
        outState.putString("roomId", mRoomID);
        outState.putInt("chatType", chatType);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initUI(View fragmentView) {
        final PFUser currentUser = (PFUser) PFUser.getCurrentUser();
        // When the keyboard opens, the scroll is posted so it runs after pending layout and the
        // newest message stays visible. TimerTask is used here only as a Runnable.
        KeyboardUtils.addKeyboardToggleListener(mActivity, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    chatScroll.post(new TimerTask() {
                        @Override
                        public void run() {
                            chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                }
            }
        });
        if (mRoomID != null && !mRoomID.isEmpty()) { //all history page
            // This only tests for presence: the given mRoomID is kept even when a different entry
            // for userId exists.
            String roomId = getRoomIDonFirebase(userId);
            if (roomId == null) { //If this case is first, add firebase-id to history array.
                currentUser.addChatHistory(Arrays.asList(mRoomID));
                currentUser.saveInBackground();
            }
        } else { //As wake-page
            // Wake path: reuse the first history entry containing userId. Otherwise build the two
            // ids in sorted order, so both sides get one room: "abc" and "xyz" give "abc-xyz" on
            // either phone. It is recorded.
            mRoomID = getRoomIDonFirebase(userId);
            if (mRoomID == null || mRoomID.isEmpty()) {
                String myId = currentUser.getObjectId();
                mRoomID = myId.compareTo(userId) < 0 ? myId + "-" + userId : userId + "-" + myId;
                currentUser.addChatHistory(Arrays.asList(mRoomID));
                currentUser.saveInBackground();
            }
        }

        // Set before initDB so that the first listener callback sees it and dismisses the dialog.
        isShowingProgressDialog = true;
        progressDilog.show();
        initDB(mRoomID);
        // The room is now open, so it is dropped from the locally stored list of rooms with new
        // messages.
        deleteRoomOnNewMessagesArray(mRoomID);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDBReference.removeEventListener(mChildEventListener);
        mDBReference.removeEventListener(mValueEventListener);
    }

    @OnClick(R.id.send_message)
    protected void sendMessage() {
        // An empty box sends nothing. Whitespace-only text is still sent.
        if (!edtMsg.getText().toString().isEmpty()) {
            String chat = edtMsg.getText().toString();
            sendFBMessage("text", chat);
        }
    }

    /**
     * Inflates a cell_sender bubble, fills in the text, time and name, appends it to chatLst and
     * scrolls to the bottom after layout. The avatar loads only for a non-empty URL, through the
     * application context. From API 17, where isDestroyed exists, the load is skipped once the
     * activity is destroyed.
     */
    private void addSenderMessageToScreen(final String mess, String name, String time, String avatarStr) {
        final View sender = mActivity.getLayoutInflater().inflate(R.layout.cell_sender, null);
        final TextView message = ButterKnife.findById(sender, R.id.messageContent);
        final TextView msgTime = ButterKnife.findById(sender, R.id.msg_time);
        final TextView senderName = ButterKnife.findById(sender, R.id.senderName);
        final CircleImageView avatar = ButterKnife.findById(sender, R.id.profileImageView);
        msgTime.setText(time);
        message.setText(mess);
        senderName.setText(name);
        if ((avatarStr != null) && !(avatarStr.isEmpty())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!mActivity.isDestroyed()) {
                    Glide.with(mActivity.getApplicationContext()).load(avatarStr).into(avatar);
                }
            } else {
                Glide.with(mActivity.getApplicationContext()).load(avatarStr).into(avatar);
            }

        }
        chatLst.addView(sender);
        chatScroll.post(new TimerTask() {
            @Override
            public void run() {
                chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Same steps as the sender bubble, but with the cell_receiver layout.
     */
    private void addReceiveMessageToScreen(final String mess, String sender, String mesgTime, String avatarStr) {
        final View receiver = mActivity.getLayoutInflater().inflate(R.layout.cell_receiver, null);
        final TextView message = ButterKnife.findById(receiver, R.id.messageContent);
        final TextView msgTime = ButterKnife.findById(receiver, R.id.msg_time);
        final TextView senderName = ButterKnife.findById(receiver, R.id.senderName);
        final CircleImageView avatar = ButterKnife.findById(receiver, R.id.profileImageView);
        msgTime.setText(mesgTime);
        message.setText(mess);
        senderName.setText(sender);
        if ((avatarStr != null) && !(avatarStr.isEmpty())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!mActivity.isDestroyed()) {
                    Glide.with(mActivity.getApplicationContext()).load(avatarStr).into(avatar);
                }
            } else {
                Glide.with(mActivity.getApplicationContext()).load(avatarStr).into(avatar);
            }
        }
        chatLst.addView(receiver);
        chatScroll.post(new TimerTask() {
            @Override
            public void run() {
                chatScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * return Room ID in Firebase Server, that matches with second person's Parse-Object-Id. Firebase-ID is created as  firstPersonParseID-SecondPersonObjectID
     */
    private String getRoomIDonFirebase(String userId) {
        String strVal = null;
        PFUser currentUser = (PFUser) PFUser.getCurrentUser();
        // Linear scan in history order with a substring match. For example, history ["a-b", "c-d"]
        // and userId "d" give "c-d". An empty history or no match gives null.
        for (int i = 0; i < currentUser.getChatHistory().size(); i++) {
            strVal = currentUser.getChatHistory().get(i);
            if (strVal.contains(userId)) {
                return strVal;
            }
        }
        return null;
    }
    //DB manager

    /**
     * Firebase Read
     */
    private void initDB(String roomID) {
        // Stored again so that later writes and push parameters use this same room.
        mRoomID = roomID;
        mDBReference = FirebaseDatabase.getInstance().getReference().child(AppGlobal.SINGLE_MESSAGE_DB).child(mRoomID);
        // The child listener delivers each stored message once and then each new one, so the list
        // builds in order.
        mDBReference.addChildEventListener(mChildEventListener);

        // This listener only handles the empty room. With no children no child event fires, so
        // without it the dialog would stay up.
        mValueEventListener = mDBReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() == 0) {
                    if (isShowingProgressDialog) {
                        isShowingProgressDialog = false;
                        progressDilog.dismiss();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Firebase Write
     */
    private void sendFBMessage(String type, Object... params) {
        // params by type: text → [text]; picture → [url]; video → [thumbnail, video, Integer
        // duration]; audio → [audio, Integer duration]. Any other type leaves text unset.
        final PFUser curUser = (PFUser) PFUser.getCurrentUser();
        final FBMessageItem item = new FBMessageItem();
        item.type = type;
        Date now = new Date();
        // Epoch milliseconds as a string. onChildAdded parses it back with Long.parseLong.
        item.date = String.valueOf(now.getTime());
        item.senderUserId = curUser.getObjectId();
        item.name = curUser.getFullName();
        ParseFile iAvatar = curUser.getAvatar();
        if (iAvatar != null) {
            item.avatarUrl = curUser.getAvatar().getUrl();
        } else {
            item.avatarUrl = "";
        }
        if (type.equals("text")) {
            item.text = (String) params[0];
        } else if (type.equals("picture")) {
            item.text = "Sent a image.";
            item.picture = (String) params[0];
        } else if (type.equals("video")) {
            item.text = "Sent a video.";
            item.thumbnail = (String) params[0];
            item.video = (String) params[1];
            item.duration = (Integer) params[2];
        } else if (type.equals("audio")) {
            item.text = "Sent a audio.";
            item.audio = (String) params[0];
            item.duration = (Integer) params[1];
        }

        // The box text is captured before it is cleared, and this captured text is what the push
        // carries, whatever the type.
        final String message = edtMsg.getText().toString();
        edtMsg.setText("");
        // push() creates a new unique child key on the client. The key is also stored inside the
        // item.
        DatabaseReference messageRef = mDBReference.push();
        item.key = messageRef.getKey();
        // The child listener draws the new message. This callback only sends the push on success
        // or shows an error toast on failure.
        messageRef.setValue(item, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    HashMap params = new HashMap();
                    params.put(AppConstant.SENDER_ID, curUser.getObjectId());
                    params.put(AppConstant.SENDER_NAME, curUser.getFullName());
                    params.put(AppConstant.SENDER_AVATAR, curUser.getAvatar() == null ? "http://" : curUser.getAvatar().getUrl());
                    params.put(AppConstant.USERID, userId);
                    params.put(AppConstant.MESSAGE, message);
                    params.put(AppConstant.TYPE, chatType);
                    params.put(AppConstant.TEAM_ID, mRoomID);
                    ParseCloud.callFunctionInBackground("SendPush", params);
                    AppGlobal.ChatHistoryNeedRefresh = true;
                } else {
                    Toast.makeText(mActivity, "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Built as a field initializer so the same instance is registered in initDB and removed in
     * onDestroyView.
     */
    ChildEventListener mChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            if (isShowingProgressDialog) {
                isShowingProgressDialog = false;
                progressDilog.dismiss();
            }
            FBMessageItem newMessage = dataSnapshot.getValue(FBMessageItem.class);
            PFUser curUser = (PFUser) PFUser.getCurrentUser();
            // Formatted as hour:minute:second with AM/PM, then day/month/two-digit year.
            long unixTime = Long.parseLong(newMessage.date);
            String msgTime = CommonUtil.getDateStr(new Date(unixTime), "h:mm:ss a dd/MM/yy");
            String avatar = newMessage.avatarUrl;
            // The sender bubble uses the current user's full name and the receiver bubble uses the
            // partner name given to the fragment, not the name stored in the message.
            if (newMessage.senderUserId.equals(curUser.getObjectId())) { //sender
                addSenderMessageToScreen(newMessage.text, curUser.getFullName(), msgTime, avatar);
            } else {
                addReceiveMessageToScreen(newMessage.text, userName, msgTime, avatar);
            }
        }

        // Edits, removals and moves leave the displayed bubbles unchanged.
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * check when new messages(firebase)-room array in Preference this User-ID(room-id). and delete this ID
     */
    private void deleteRoomOnNewMessagesArray(String id) {
        // Reads the stored list, drops entries equal to id and writes the list back.
        ArrayList<String> newMessagesArray = PreferenceConnector.getNewMessageRoomsArray(Fajr.getContext());
        for (int i = 0; i < newMessagesArray.size(); i++) {
            if (newMessagesArray.get(i).equals(id)) newMessagesArray.remove(i);
        }
        PreferenceConnector.saveNewMessageRooms(Fajr.getContext(), newMessagesArray);
    }
}
