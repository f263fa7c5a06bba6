/*
 * Opens a one-to-one chat in a MessageFragment for either a user chosen from the chat log or the
 * sender of a push. Registering on EventBus in initUI delivers any stored ChatLogUserSelectEvent
 * at once, setting user and loading that chat. A push in the "message" extra then replaces the
 * fragment and title and is reposted as a sticky ReceivePushEvent. The activity unregisters in
 * onStop.
 */
package com.ixnedex.ui.activity;

import android.view.MenuItem;

import com.ixnedex.R;
import com.ixnedex.eventbus.ChatLogUserSelectEvent;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.ui.fragment.MessageFragment;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends ToolBarActivity {

    private MessageFragment messageFragment;
    private PFUser user;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initUI() {

        // With a sticky MAIN subscriber registered on the main thread, a stored
        // ChatLogUserSelectEvent is handled inside this call, before the title check below reads
        // user.
        EventBus.getDefault().register(this);

        //Toolbar
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);

        if (user != null) {
            title.setText("Chat with " + user.getFullName());
        } else {
            title.setText("Chat History");
        }

        PushInfo infoExtra = (PushInfo) getIntent().getSerializableExtra("message");
        // When both sources are present, the push is loaded second, so its sender's chat and title
        // are what remain.
        if (infoExtra != null){
            EventBus.getDefault().postSticky(new ReceivePushEvent(infoExtra));
            title.setText("Chat with " + infoExtra.senderName);
            messageFragment = MessageFragment.newInstance(this, infoExtra.sender, infoExtra.senderName, infoExtra.senderAvatar, infoExtra.teamID);

            switchContent(messageFragment, null, R.id.content);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this point, events posted while the activity is stopped are not received.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getChatLogUserSelectEvent(ChatLogUserSelectEvent event){
        event.user.getObjectId();
        user = event.user;
        String avatarUrl = event.user.getAvatar() == null ? "http://" :event.user.getAvatar().getUrl();
        // A null teamID is passed, so this opens a direct chat with the selected user.
        messageFragment = MessageFragment.newInstance(this, user.getObjectId(), user.getFullName(), avatarUrl, null);

        switchContent(messageFragment, null, R.id.content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // Home closes the screen with finish(), without the extra steps an onBackPressed
                // override might take.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
