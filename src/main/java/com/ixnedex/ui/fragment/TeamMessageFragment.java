/*
 * Shows a team's chat from a Firebase Realtime Database node keyed by the team's object ID, and
 * sends new messages into it. initUI shows a progress dialog and attaches two listeners. A child
 * listener inflates one sender or receiver row per message, and a value listener dismisses the
 * dialog when the room is empty. initUI also clears the team from the stored list of rooms with
 * new messages. Sending pushes an FBMessageItem under a new key; on success the fragment calls the
 * SendPush cloud function for each other team member and marks chat history for refresh.
 * isShowingProgressDialog ensures the dialog is dismissed only once, by whichever listener fires
 * first.
 */
package com.ixnedex.ui.fragment;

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
import com.ixnedex.model.PFTeam;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimerTask;

public class TeamMessageFragment extends BaseFragment {

  PFTeam team;
  @BindView(R.id.edit_message)
  EditText edtMsg;
  @BindView(R.id.chatLst)
  LinearLayout chatLst;
  @BindView(R.id.chatScroll)
  ScrollView chatScroll;
  @BindView(R.id.layer_sendComment)
  LinearLayout commentLayer;
  private ToolBarActivity mActivity;

  private DatabaseReference mDBReference;
  private ValueEventListener mValueEventListener;
  private String mRoomID = null;

  private boolean isShowingProgressDialog = false;

  /**
   * team and mActivity must be set here, because initUI, the row builders and sendFBMessage all
   * use them.
   */
  public static TeamMessageFragment newInstance(ToolBarActivity activity, PFTeam team){
    TeamMessageFragment fragment = new TeamMessageFragment();
    fragment.team = team;
    fragment.mActivity = activity;
    return fragment;
  }

  @Override
  protected int getViewId() {
    return R.layout.fragment_message;
  }

  @Override
  protected void initUI(View view) {
    // Set before the listeners attach so that the first callback to arrive can dismiss the dialog
    // shown below.
    isShowingProgressDialog = true;
    KeyboardUtils.addKeyboardToggleListener(mActivity, new KeyboardUtils.SoftKeyboardToggleListener() {
      @Override public void onToggleSoftKeyboard(boolean isVisible) {
        if (isVisible) {
          // TimerTask serves only as a Runnable here; posting runs the scroll after the work
          // already queued on the view.
          chatScroll.post(new TimerTask() {
            @Override public void run() {
              chatScroll.fullScroll(View.FOCUS_DOWN);
            }
          });
        }
      }
    });

    progressDilog.show();
    // The team's object ID doubles as the room ID.
    initDB(team.getObjectId());
    // Opening the room removes it from the stored list of rooms with unread messages.
    deleteRoomOnNewMessagesArray(team.getObjectId());
  }


  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // mDBReference is set in initDB, which initUI calls, so both listeners exist by the time the
    // view is destroyed.
    mDBReference.removeEventListener(mChildEventListener);
    mDBReference.removeEventListener(mValueEventListener);
  }

  @OnClick(R.id.send_message)
  protected void sendMessage() {
    // Empty input sends nothing; text made only of spaces is still sent, since nothing trims it.
    if(!edtMsg.getText().toString().isEmpty()) {
      String chat = edtMsg.getText().toString();

      sendFBMessage("text", chat);
    }
  }

  /**
   * Each message gets its own inflated row appended to chatLst, and the scroll view then jumps to
   * the bottom after the add.
   */
  private void addReceiveMessageToScreen(String mess, String sender, String mesgTime, String avatarStr) {
    View receiver = mActivity.getLayoutInflater().inflate(R.layout.cell_receiver, null);
    TextView message = ButterKnife.findById(receiver, R.id.messageContent);
    TextView msgTime = ButterKnife.findById(receiver, R.id.msg_time);
    TextView senderName = ButterKnife.findById(receiver, R.id.senderName);
    CircleImageView avatar = ButterKnife.findById(receiver, R.id.profileImageView);

    msgTime.setText(mesgTime);
    message.setText(mess);
    senderName.setText(sender);
    Glide.with(mActivity.getApplicationContext()).load(avatarStr).into(avatar);
    chatLst.addView(receiver);
    chatScroll.post(new TimerTask() {
      @Override public void run() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
      }
    });
  }

  /**
   * Same steps as addReceiveMessageToScreen but with the cell_sender layout, used for the current
   * user's own messages.
   */
  private void addSenderMessageToScreen(String mess, String name, String time, String avatarStr) {
    View sender = mActivity.getLayoutInflater().inflate(R.layout.cell_sender, null);
    TextView message = ButterKnife.findById(sender, R.id.messageContent);
    TextView msgTime = ButterKnife.findById(sender, R.id.msg_time);
    TextView senderName = ButterKnife.findById(sender, R.id.senderName);
    CircleImageView avatar = ButterKnife.findById(sender, R.id.profileImageView);

    msgTime.setText(time);
    message.setText(mess);
    senderName.setText(name);
    Glide.with(mActivity.getApplicationContext()).load(avatarStr).into(avatar);
    chatLst.addView(sender);
    chatScroll.post(new TimerTask() {
      @Override public void run() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
      }
    });
  }

  private void initDB(String roomID) {
    mRoomID = roomID;

    mDBReference =
        FirebaseDatabase.getInstance().getReference().child(AppGlobal.TEAM_MESSAGE_DB).child(mRoomID);
    // Firebase calls onChildAdded once for each existing child and then for each new one, so this
    // single listener both loads the history and shows live messages.
    mDBReference.addChildEventListener(mChildEventListener);
    // an empty room never fires onChildAdded, so dismiss the progress dialog here
    mValueEventListener = mDBReference.addValueEventListener(new ValueEventListener() {
      @Override public void onDataChange(DataSnapshot dataSnapshot) {
        // When the room has children, onChildAdded dismisses the dialog instead, so this branch
        // only acts on a zero count while the dialog is still showing.
        if (dataSnapshot.getChildrenCount() == 0 && isShowingProgressDialog) {
          isShowingProgressDialog = false;
          progressDilog.dismiss();
        }
      }

      @Override public void onCancelled(DatabaseError databaseError) {

      }
    });
  }


  ChildEventListener mChildEventListener = new ChildEventListener() {
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
      if (isShowingProgressDialog) {
        isShowingProgressDialog = false;
        progressDilog.dismiss();
      }
      FBMessageItem newMessage = dataSnapshot.getValue(FBMessageItem.class);
      PFUser curUser = (PFUser) PFUser.getCurrentUser();

      // date holds epoch milliseconds as a string, as written by sendFBMessage; "1000", for
      // example, becomes new Date(1000).
      long time = Long.parseLong(newMessage.date);
      String msgTime = CommonUtil.getDateStr(new Date(time), "h:mm:ss a dd/MM/yy") ;
      String avatar = newMessage.avatarUrl;

      // Messages whose senderUserId matches the current user go on the sender side under the
      // current user's name; all others use the name stored in the message.
      if(newMessage.senderUserId.equals(curUser.getObjectId())){
        addSenderMessageToScreen(newMessage.text, curUser.getFullName(), msgTime, avatar);
      }
      else {
        addReceiveMessageToScreen(newMessage.text, newMessage.name, msgTime, avatar);
      }
    }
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
   * params is read by position for each type: text takes the message; picture takes its URL; video
   * takes thumbnail, video and an Integer duration; audio takes the audio and an Integer duration.
   * Too few entries throw ArrayIndexOutOfBoundsException, and wrong types throw
   * ClassCastException.
   */
  private void sendFBMessage(String type, Object ... params) {
    PFUser curUser = (PFUser)PFUser.getCurrentUser();
    FBMessageItem item = new FBMessageItem();
    item.type = type;
    Date now = new Date();
    // The send time is stored as epoch milliseconds in a string, which onChildAdded parses back.
    item.date = String.valueOf(now.getTime());
    item.senderUserId = curUser.getObjectId();
    item.name = curUser.getFullName();
    item.avatarUrl = curUser.getAvatar()==null?"http://" : curUser.getAvatar().getUrl();
    if(type.equals("text")){
      item.text = (String)params[0];
    }
    else if (type.equals("picture")){
      item.text = "Sent a image.";
      item.picture = (String)params[0];
    }
    else if (type.equals("video")){
      item.text = "Sent a video.";
      item.thumbnail = (String)params[0];
      item.video = (String)params[1];
      item.duration = (Integer)params[2];
    }
    else if (type.equals("audio")){
      item.text = "Sent a audio.";
      item.audio = (String)params[0];
      item.duration = (Integer)params[1];
    }
    // push creates a child with a new unique key, which is stored in the item before the item is
    // written.
    DatabaseReference messageRef = mDBReference.push();
    // Read before the box is cleared so that the notifications below still carry the text.
    final String message = edtMsg.getText().toString();
    edtMsg .setText("");

    item.key = messageRef.getKey();
    messageRef.setValue(item, new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null){
          PFUser curUser = (PFUser)PFUser.getCurrentUser();
          // push a notification to every other team member
          for(int i = 0; i< team.getTeamMembers().size(); i++) {
            if(!curUser.getObjectId().equals(team.getTeamMembers().get(i))){
              HashMap<String, Object> params = new HashMap<String, Object>();

              params.put(AppConstant.SENDER_ID, curUser.getObjectId());
              params.put(AppConstant.SENDER_NAME, curUser.getFullName());
              params.put(AppConstant.SENDER_AVATAR, curUser.getAvatar()==null?"http://" : curUser.getAvatar().getUrl());
              params.put(AppConstant.USERID, team.getTeamMembers().get(i));
              params.put(AppConstant.MESSAGE, message);
              params.put(AppConstant.TEAM_ID, team.getObjectId());
              params.put(AppConstant.TYPE, AppConstant.CHAT_FROM_TEAM);

              // No callback is passed, so the results of these push calls are not observed.
              ParseCloud.callFunctionInBackground("SendPush", params);
            }
          }
          // Set only after a successful write, so a failed send leaves the flag unchanged.
          AppGlobal.ChatHistoryNeedRefresh = true;

        }
        else{
          Toast.makeText(mActivity, "Error", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Removes every copy of roomId and saves the list back even when nothing matched.
   */
  private void deleteRoomOnNewMessagesArray(String roomId) {
    ArrayList<String> newMessagesRoomArray = PreferenceConnector.getNewMessageRoomsArray(Fajr.getContext());
    for (int i=0; i<newMessagesRoomArray.size(); i++) {
      if (newMessagesRoomArray.get(i).equals(roomId)) {
        newMessagesRoomArray.remove(i);
        // Stepping i back keeps the element that shifted into slot i from being skipped; for
        // example, [a, r, r, b] with roomId r ends as [a, b].
        i--;
      }
    }
    PreferenceConnector.saveNewMessageRooms(Fajr.getContext(), newMessagesRoomArray);
  }
}
