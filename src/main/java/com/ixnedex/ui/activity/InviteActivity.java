/*
 * Lays out five invite rows, hides the rows whose intent no installed app can handle, and starts
 * the matching intent when a row is tapped. Each channel's intent is built twice: once in initUI
 * only to test whether it resolves, and again on every tap. Because of that, the invite text
 * carries the user's full name as it stands at that moment. The three share channels differ only
 * in the target package, while SMS and mail use SENDTO with a scheme.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

/**
 * Invites people to the app with the same text the profile share uses, through Facebook,
 * WhatsApp, SMS, Twitter or mail. A row is shown only when some app on the device can take it.
 */
public class InviteActivity extends ToolBarActivity {

    @BindView(R.id.linear_facebook)
    LinearLayout facebookInvite;
    @BindView(R.id.linear_whatsapp)
    LinearLayout whatsappInvite;
    @BindView(R.id.linear_message)
    LinearLayout messageInvite;
    @BindView(R.id.linear_twitter)
    LinearLayout twitterInvite;
    @BindView(R.id.linear_mail)
    LinearLayout mailInvite;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initUI() {
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Invite friends");

        showIfHandled(facebookInvite, shareIntent("com.facebook.katana"));
        showIfHandled(whatsappInvite, shareIntent("com.whatsapp"));
        showIfHandled(messageInvite, smsIntent());
        showIfHandled(twitterInvite, shareIntent("com.twitter.android"));
        showIfHandled(mailInvite, mailIntent());
    }

    private void showIfHandled(View row, Intent intent) {
        // resolveActivity gives null when no activity matches, and GONE also frees the row's space
        // so the remaining rows close up. For example, on a device without WhatsApp the WhatsApp
        // row disappears.
        row.setVisibility(intent.resolveActivity(getPackageManager()) != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The same text as the share in SettingFragment.
     */
    private String inviteText() {
        PFUser user = (PFUser) PFUser.getCurrentUser();
        return "Add me on Fajr WakeUp! \n" + user.getFullName() + "\nhttps://play.google.com/store/apps/details?id=com.ixnedex&hl=en";
    }

    private Intent shareIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Pinning the package limits resolution to that one app. Without it, any text/plain share
        // target would match, and the row would show even when the app is absent.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, inviteText());
        return intent;
    }

    private Intent smsIntent() {
        // An empty smsto: address leaves the recipient for the user to pick in the messaging app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", inviteText());
        return intent;
    }

    private Intent mailIntent() {
        // SENDTO with mailto: matches only apps that handle that scheme, which keeps generic text
        // share targets out of the visibility check.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Fajr WakeUp");
        intent.putExtra(Intent.EXTRA_TEXT, inviteText());
        return intent;
    }

    @OnClick(R.id.facebook_invite)
    void facebook_invite() {
        startActivity(shareIntent("com.facebook.katana"));
    }

    @OnClick(R.id.whatsapp_invite)
    void whatsapp_invite() {
        startActivity(shareIntent("com.whatsapp"));
    }

    @OnClick(R.id.message_invite)
    void message_invite() {
        startActivity(smsIntent());
    }

    @OnClick(R.id.twitter_invite)
    void twitter_invite() {
        startActivity(shareIntent("com.twitter.android"));
    }

    @OnClick(R.id.mail_invite)
    void mail_invite() {
        startActivity(mailIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the back arrow placed by addToolbarWithBackIcon, so it acts like
            // the system back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
