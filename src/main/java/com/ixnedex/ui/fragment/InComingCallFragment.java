/*
 * Shows an incoming call and lets the user accept or decline it. setCallClient must run before the
 * view is created, since initUI reads the caller's id from the call. It then starts a background
 * Parse query for that user. When the query returns, the name and photo are filled in and the user
 * is kept for getSender; on failure an error toast is shown. Accept and decline go straight to the
 * call.
 */
package com.ixnedex.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.sinch.android.rtc.calling.Call;

import de.hdodenhof.circleimageview.CircleImageView;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class InComingCallFragment extends BaseFragment {

    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.img_userPhoto)
    CircleImageView avatar;
    /**
     * Null until the background lookup succeeds, so getSender returns null before then or after a
     * failed lookup.
     */
    PFUser sender;
    private Call callClient;

    @Override
    protected void initUI(View rootView) {
        String senderID = callClient.getRemoteUserId();
        getUserInfo(senderID);
    }

    private void getUserInfo(String userID) {
        ParseQuery<PFUser> parseQuery = PFUser.getUserQuery();
        parseQuery.whereEqualTo(AppConstant.OBJECT_ID, userID);
        // Takes the first matching user. The callback runs after the lookup finishes, so the
        // fragment may be gone by then; it then does nothing.
        parseQuery.getFirstInBackground(new GetCallback<PFUser>() {
            public void done(PFUser object, ParseException e) {
                if (getActivity() == null) return;
                if (e == null) {
                    sender = object;
                    userName.setText(object.getFullName());
                    // Fallback string given to Glide when the caller has no avatar file.
                    String url = "http://";
                    if (object.getAvatar() != null) {
                        url = object.getAvatar().getUrl();
                    }
                    Glide.with(getActivity()).load(url).into(avatar);
                } else {
                    // Shows the Parse error text; sender stays null in this case.
                    PrettyToast.showError(getActivity(), e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_incoming_call;
    }

    @OnClick(R.id.img_decline)
    protected void declineCall() {
        callClient.hangup();
    }

    @OnClick(R.id.img_accept)
    protected void acceptCall() {
        callClient.answer();
    }

    public void setCallClient(Call call) {
        callClient = call;
    }

    public PFUser getSender() {
        return sender;
    }

}
