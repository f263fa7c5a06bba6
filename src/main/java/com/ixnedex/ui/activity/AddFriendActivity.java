/*
 * Builds a list of the device's phone contacts, matches their normalized numbers against backend
 * user and pending-user records, and lets the current user add matches as friends or invite the
 * rest by SMS. initUI registers for bus events and wires the search box. Once contacts access is
 * available it runs loadContacts and then loadFriends, whose two asynchronous lookups meet in
 * showFriends; that method edits the shared contacts list and creates the adapter. Search, the add
 * action and bus events all read or rewrite that same list. addFriends sorts checked contacts into
 * friends, existing pending users and new pending users, saves the new ones, then saves the
 * current user and hands the invitees to inviteToPendingFriends.
 */
package com.ixnedex.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.adapter.ContactAdapter;
import com.ixnedex.eventbus.AddUserEvent;
import com.ixnedex.eventbus.InviteEvent;
import com.ixnedex.model.Contact;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.CommonUtil;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class AddFriendActivity extends ToolBarActivity{
    @BindView(R.id.lst_friends)
    ListView lstFriend;
    @BindView(R.id.contactSearch)
    EditText contactSearch;

    /**
     * Every normalized number from every contact, in read order, with duplicates kept. Both
     * lookups in loadFriends are built from it, so it must be filled before that call.
     */
    List<String> totalContactsNumbers = new ArrayList<>();
    /**
     * Replaced by the username lookup's result; it stays empty when no numbers were found, because
     * that lookup is then skipped.
     */
    List<PFUser> currentFriends = new ArrayList<>();
    List<PFPendingUser> currentPendingFriends = new ArrayList<>();
    /**
     * The full list the adapter shows: contacts with at least one phone row, edited in place by
     * showFriends and by AddUserEvent.
     */
    List<Contact> contacts = new ArrayList<>();
    /**
     * Scratch list reused by each non-empty search; it is cleared first, so only the latest
     * filter's matches remain.
     */
    List<Contact> searchResults = new ArrayList<Contact>();

    /**
     * Null until showFriends or an AddUserEvent creates it; searchContact and addFriends return
     * early while it is null.
     */
    ContactAdapter adapter;
    /**
     * Counts successful lookup callbacks. showFriends runs when it reaches 2 and resets it to 0,
     * so a later loadFriends starts again from zero.
     */
    int loadingCount = 0;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initUI() {
        // Registration comes before any lookup so events arriving during loading reach the
        // subscribers; onDestroy pairs it with unregister.
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Add friend");

        contactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on every edit, so clearing the box restores the full list.
                searchContact(editable.toString());
            }
        });
        contactSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; for any other action false lets
                // default handling run.
                if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                    searchContact(textView.getText().toString());
                    CommonUtil.hideKeyboard(AddFriendActivity.this);
                    handled = true;
                }
                return handled;
            }
        });
        // Runtime permission checks exist from API 23 on; below that, loading starts at once. When
        // a request is needed, loading waits for onRequestPermissionsResult with request code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!canAccessContacts()){
                requestPermissions(REQUIRED_CONTACTS, 101);
            }
            else{
                loadContacts();
                loadFriends();
            }
        } else {
            loadContacts();
            loadFriends();
        }
    }

    /**
     * Filtering is a case-insensitive substring match on the display name. Contacts already marked
     * attemptToAdd stay in the full list but are left out of filtered results.
     */
    private void searchContact(String key) {
        // Nothing is listed yet while the lookups run or without contacts access.
        if (adapter == null)
            return;
        if (key.isEmpty()){
            adapter.setAdapterData(contacts);
        } else {
            searchResults.clear();
            for (int i = 0; i <contacts.size(); i++){
                // Example: key "an" matches "Dana" and "ANNE" but not "Bob".
                if (!contacts.get(i).attemptToAdd && contacts.get(i).userName.toLowerCase().contains(key.toLowerCase()))
                    searchResults.add(contacts.get(i));
            }
            adapter.setAdapterData(searchResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 101) {
            // An empty grantResults means the request was cancelled; a denial leaves the same
            // outcome: nothing loads and the list stays empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                loadContacts();
                loadFriends();
            }
        }
    }
    /**
     * Runs synchronously, walking every contact row: it reads the photo once, then all phone rows
     * from the Phone table. Only contacts with at least one phone row become a Contact. Results
     * are appended to contacts and totalContactsNumbers, so a second call duplicates entries.
     */
    private void loadContacts() {
        Cursor cursorOne = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursorOne != null && cursorOne.moveToFirst()) {
            do {
                String id = cursorOne.getString(cursorOne.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursorOne.getString(cursorOne.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Bitmap avatarBit = null;
                try {
                    // A contact without a photo gives a null stream and leaves avatar null;
                    // addFriends then sets no avatar.
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));
                    if (inputStream != null) {
                        avatarBit = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // HAS_PHONE_NUMBER is read as a string and parsed; a value of 0 skips the phone
                // query entirely.
                if (Integer.parseInt(cursorOne.getString(cursorOne.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCursor = getContentResolver().query(Phone.CONTENT_URI, null,
                            Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if (pCursor != null && pCursor.moveToFirst()) {
                        Contact contact = new Contact();
                        contact.userName = name;
                        contact.avatar = avatarBit;
                        do {
                            // Strip formatting so numbers can be matched against usernames
                            String phoneNo = pCursor.getString(pCursor.getColumnIndex(Phone.NUMBER)).replace("-", "")
                                    .replace("+", "").replace("(", "").replace(")", "").replace(" ", "");
                            // Example: "+1 (555) 123-4567" becomes "15551234567". The same string
                            // goes to both this contact and the global number list.
                            contact.telephones.add(phoneNo);
                            totalContactsNumbers.add(phoneNo);
                        } while (pCursor.moveToNext());
                        contacts.add(contact);
                    }
                    if (pCursor != null)
                        pCursor.close();
                }
            } while (cursorOne.moveToNext());
            cursorOne.close();
        }
    }

    /**
     * Runs two lookups: users whose username equals one of the numbers, and pending users whose
     * phones contain one. The progress dialog shown here is dismissed in showFriends, or when a
     * lookup fails.
     */
    private void loadFriends(){
        progressDilog.show();
        // With no numbers the OR user query is not built at all; the pending lookup still runs,
        // and its callback then shows the list alone.
        if(totalContactsNumbers.size() > 0) {
            List<ParseQuery<PFUser>> queries = new ArrayList<ParseQuery<PFUser>>();
            for (int i = 0; i < totalContactsNumbers.size(); i++) {
                ParseQuery<PFUser> itemQuery = PFUser.getUserQuery();
                itemQuery.whereEqualTo("username", totalContactsNumbers.get(i));
                queries.add(itemQuery);
            }
            // One equality sub-query per number, combined with OR, with the current user excluded.
            // For numbers [a, b] this finds users named a or b, other than oneself.
            ParseQuery<PFUser> query = ParseQuery.or(queries);
            query.whereNotEqualTo("objectId", PFUser.getCurrentUser().getObjectId());

            query.findInBackground(new FindCallback<PFUser>() {
                @Override
                public void done(List<PFUser> parseObjects, ParseException e) {
                    if (e == null){
                        currentFriends = parseObjects;
                        loadingCount++;
                        if (loadingCount >= 2)
                            showFriends();
                    } else{
                        progressDilog.dismiss();
                        PrettyToast.showError(AddFriendActivity.this, e.getLocalizedMessage());
                    }
                }
            });
        }

        ParseQuery<PFPendingUser> pendingQuery = PFPendingUser.getUserQuery();
        // Matches any pending user whose phones array shares at least one element with the contact
        // numbers.
        pendingQuery.whereContainedIn("phones", totalContactsNumbers);
        pendingQuery.findInBackground(new FindCallback<PFPendingUser>() {
            @Override
            public void done(List<PFPendingUser> parseObjects, ParseException e) {
                if (e == null) {
                    currentPendingFriends = parseObjects;
                    loadingCount ++;
                    // The user lookup runs only when there are numbers; then both must answer.
                    if (loadingCount >= 2 || totalContactsNumbers.isEmpty())
                        showFriends();
                } else {
                    progressDilog.dismiss();
                    PrettyToast.showError(AddFriendActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Merges both lookups into contacts. A registered user relabels its matching contact with its
     * full name and code, or drops that contact if already a friend. A pending user relabels its
     * contact; one already in the user's pending list who now matches a registered user is queued
     * for promotion. Finally it saves the promotions, resets loadingCount, dismisses the dialog
     * and rebuilds the adapter.
     */
    private void showFriends(){
        List<String> alreadyAddedCurrentFriends = ((PFUser)PFUser.getCurrentUser()).getFriends();
        List<String> alreadyAddedPendingFriends = ((PFUser)PFUser.getCurrentUser()).getPendingFriends();
        for(int i = 0; i <  currentFriends.size(); i++) {
            for (int j = 0; j < contacts.size(); j++) {
                PFUser item = currentFriends.get(i);
                Contact contact = contacts.get(j);
                // A user matches a contact when its username equals one of the contact's
                // normalized numbers.
                if (contact.telephones.contains(item.getUsername())) {
                    if (alreadyAddedCurrentFriends.contains(item.getObjectId())) {
                        contacts.remove(j);
                    } else {
                        contact.userName = item.getFullName();
                        contact.userCode = item.getUserCode();
                        contact.isRegistered = true;
                        contact.isRegisteredAsPending = false;
                        contact.user = item;
                    }
                }
            }
        }
        List<String> needToDeletePendingFriends = new ArrayList<>();
        List<String> needToAddFriends = new ArrayList<>();

        for(int i = 0; i <  currentPendingFriends.size(); i++) {
            for (int j = 0; j < contacts.size(); j++) {
                PFPendingUser item = currentPendingFriends.get(i);
                Contact contact = contacts.get(j);
                // A pending user's contact is found by its first stored number only, and the inner
                // loop stops at the first contact that matches.
                if (contact.telephones.contains(item.getPendingFriendPhoneNumbers().get(0))){
                    if (alreadyAddedPendingFriends.contains(item.getObjectId())) {
                        contact.userName = item.getName();
                        contact.isRegistered = false;
                        contact.isRegisteredAsPending = true;
                        contact.alreadyAdded = true;
                        contact.pendingUser = item;
                        // A pending friend who has since registered becomes a real friend
                        for(int jj = 0; jj < currentFriends.size(); jj++) {
                            // Example: pending user with phones [X] and a registered user named X.
                            // The registered id is queued to add, the pending id is queued to
                            // delete, and the contact leaves the list.
                            if(item.getPendingFriendPhoneNumbers().contains(currentFriends.get(jj).getUsername())){
                                needToAddFriends.add(currentFriends.get(jj).getObjectId());
                                needToDeletePendingFriends.add(item.getObjectId());
                                contacts.remove(contact);
                                break;
                            }
                        }
                        break;
                    } else {
                        contact.userName = item.getName();
                        contact.isRegistered = false;
                        contact.isRegisteredAsPending = true;
                        contact.pendingUser = item;
                        break;
                    }
                }
            }
        }
        // Both lists may be empty; the save runs in the background and its result is not awaited.
        PFUser curUser = (PFUser)PFUser.getCurrentUser();
        curUser.addFriends(needToAddFriends);
        curUser.deletePendingFriends(needToDeletePendingFriends);
        curUser.saveInBackground();
        loadingCount = 0;
        progressDilog.dismiss();
        adapter = new ContactAdapter(AddFriendActivity.this, contacts);
        lstFriend.setAdapter(adapter);
    }
    /**
     * Opens a chooser to share a fixed invitation text that includes the current user's full name.
     */
    @OnClick(R.id.share) protected void shareClicked() {
        PFUser user = (PFUser) PFUser.getCurrentUser();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String message = "Add me on Fajr WakeUp! \n" + user.getFullName() + "\nhttps://play.google.com/store/apps/details?id=com.ixnedex&hl=en";

        intent.putExtra(Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(intent, "Share with"));
    }

    @OnClick(R.id.friends) protected void friendClicked() {
        startActivity(new Intent(AddFriendActivity.this, SearchUserActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddFriendsListEvent(AddUserEvent event) {
        if(event.pfUserList != null) {
            for(int i = 0; i < event.pfUserList.size(); i ++) {
                Contact contact = new Contact();
                PFUser user = event.pfUserList.get(i);
                contact.user = user;
                contact.userCode = user.getUserCode();
                contact.userName = user.getFullName();
                contact.attemptToAdd = true;
                contact.isRegistered = true;
                contacts.remove(contact);
                contacts.add(0, contact);
            }
            adapter = new ContactAdapter(AddFriendActivity.this, contacts);
            lstFriend.setAdapter(adapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getInviteEvent(InviteEvent event) {
        Contact contact = event.contact;
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        inviteToPendingFriends(contacts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. addFriend flags the main fragment for refresh before saving.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                AddFriendActivity.this.onBackPressed();
                break;
            case R.id.addFriend:
                AppGlobal.MainFragmentNeedRefresh = true;
                addFriends();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Pairs with the register call in initUI so no bus events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only contacts with attemptToAdd set are used. Registered ones add their user id, existing
     * pending ones add their pending id, and the rest become new pending users that must be saved
     * first. Every pending invitee, new or existing, goes into pendingFriends for one SMS.
     */
    private void addFriends() {
        List<String> friends = new ArrayList<>();
        ArrayList<Contact> pendingFriends = new ArrayList<>();
        ArrayList<Contact>  needPendingFriends = new ArrayList<>();
        List<String> alreadyPendedMembers = new ArrayList<>();

        // Nothing is listed yet while the lookups run or without contacts access.
        if (adapter == null)
            return;
        // Reads whatever list the adapter currently holds.
        List<Contact> contacts =  adapter.getAdapterData();
        for(int i = 0; i < contacts.size(); i++) {
            if(contacts.get(i).attemptToAdd) {
                if(contacts.get(i).isRegistered) {
                    friends.add(contacts.get(i).user.getObjectId());
                } else if (!contacts.get(i).isRegisteredAsPending) {
                    needPendingFriends.add(contacts.get(i));
                    pendingFriends.add(contacts.get(i));
                } else if (contacts.get(i).isRegisteredAsPending){
                    alreadyPendedMembers.add(contacts.get(i).pendingUser.getObjectId());
                    pendingFriends.add(contacts.get(i));
                }
            }
        }
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        curUser.addFriends(friends);
        curUser.addPendingFriends(alreadyPendedMembers);
        // A new pending user has no object id until its save succeeds, so the current user is
        // saved only after every one of these saves has answered.
        if(needPendingFriends.size() > 0) {
            progressDilog.show();
            // The user is saved once every pending user's save has answered, whichever is last.
            final int[] saved = {0};
            for (int i = 0; i < needPendingFriends.size(); i++) {
                Contact contact = needPendingFriends.get(i);

                final PFPendingUser pendingUser = new PFPendingUser();
                if(contact.avatar != null)
                    pendingUser.setAvatar(conversionBitmapParseFile(contact.avatar));
                pendingUser.setName(contact.userName);
                pendingUser.addPendingFriendPhoneNums(contact.telephones);

                pendingUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        PFUser curUser = (PFUser) PFUser.getCurrentUser();
                        if (e == null)
                            curUser.addPendingFriends(new ArrayList<>(Arrays.asList(pendingUser.getObjectId())));
                        else
                            PrettyToast.showError(AddFriendActivity.this, e.getLocalizedMessage());
                        // Failures also count toward the total, so a failed save does not stall
                        // the flow. With three new contacts, the third callback to arrive,
                        // whichever it is, saves the user, sends the invites and closes the
                        // screen.
                        if(++saved[0] == needPendingFriends.size()) {
                            progressDilog.dismiss();
                            curUser.saveInBackground();
                            inviteToPendingFriends(pendingFriends);
                            onBackPressed();
                        }
                    }
                });
            }
        } else {
            // No new records to create, so it saves, invites and leaves at once.
            progressDilog.dismiss();
            curUser.saveInBackground();
            inviteToPendingFriends(pendingFriends);
            onBackPressed();
        }
    }

    /**
     * Builds one smsto address from the first number of each contact that has one, and opens the
     * SMS app with an invitation naming the current user. An empty list does nothing.
     */
    public void inviteToPendingFriends(ArrayList<Contact> pendingFriends) {
        if(pendingFriends.size() == 0)
            return;

        ArrayList<String> selectNums = new ArrayList<>();
        for(int i = 0; i < pendingFriends.size(); i ++) {
            if(pendingFriends.get(i).telephones != null && pendingFriends.get(i).telephones.size() > 0) {
                selectNums.add(pendingFriends.get(i).telephones.get(0));
            }
        }

        // List.toString gives "[111, 222]". Stripping brackets and spaces yields "111,222", which
        // the next check turns into "111;222" unless commas are kept.
        String phoneNums = selectNums.toString().replace("]","").replace("[", "").replace(" ", "");
        // Recipients are comma-separated on Samsung devices, semicolon-separated elsewhere
        if(!Build.MANUFACTURER.equalsIgnoreCase("samsung"))
            phoneNums = phoneNums.replace(",", ";");
        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNums));

        PFUser user = (PFUser) PFUser.getCurrentUser();
        smsIntent.putExtra("sms_body", "Add me on Fajr WakeUp! " + "\nUsername:" + user.getFullName() + "\nhttps://play.google.com/store/apps/details?id=com.ixnedex&hl=en");
        startActivity(smsIntent);
    }
}
