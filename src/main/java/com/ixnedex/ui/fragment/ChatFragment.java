/*
 * Hosts the chat screen. When the view is created it puts a fresh ChatOverviewFragment into the
 * content container, and each refresh repeats that replacement. The single and group tabs only
 * switch which icon looks selected.
 */
package com.ixnedex.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.R;

public class ChatFragment extends ToolBarFragment {

    @BindView(R.id.groupChatIcon)
    ImageView groupChatIcon;
    @BindView(R.id.sigleChatIcon)
    ImageView singleChatIcon;

    private ChatOverviewFragment ChatListFragment;

    @Override
    protected int getViewId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initUI(View view) {
        ChatListFragment = new ChatOverviewFragment();
        switchContent(ChatListFragment, null, R.id.content);
    }

    protected void refreshUI() {
        super.refreshUI();
        // initUI ignores its argument, so null is passed. Each refresh builds a new overview
        // fragment that replaces the old one.
        initUI(null);
    }

    @OnClick(R.id.singleChat)
    protected void singleChatClicked() {
        singleChatIcon.setSelected(true);
        groupChatIcon.setSelected(false);
    }

    @OnClick(R.id.groupChat)
    protected void groupChatClicked() {
        singleChatIcon.setSelected(false);
        groupChatIcon.setSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
