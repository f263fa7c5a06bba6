/*
 * Lets the user pick people from the phone's contacts and add them to a team. A sticky
 * EditTeamEvent of type ADD supplies the team. Once contacts access is available, loadContacts
 * reads device contacts and their normalized numbers, and loadFriends runs two background queries
 * that mark contacts as registered users or existing pending users. When both queries have
 * answered, showFriends puts the list on screen, and the search box filters it. The add-friend
 * menu item runs addFriends, which saves new pending users and then the team, posts
 * UpdateTeamScreenEvent and opens an SMS invite for contacts not yet on the service.
 */
package com.ixnedex.ui.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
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

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.adapter.ContactAdapter;
import com.ixnedex.eventbus.AddUserEvent;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.eventbus.UpdateTeamScreenEvent;
import com.ixnedex.model.Contact;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFTeam;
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

public class AddTeamMemberActivity extends ToolBarActivity {

    @BindView(R.id.lst_friends)
    ListView lstFriend;
    /**
     * Stays null until showFriends or getAddUserEvent builds it, which is why searchContact checks
     * it first.
     */
    ContactAdapter adapter;
    /**
     * Flat list of every normalized number from every loaded contact, used as the match list for
     * both queries in loadFriends; numbers shared by two contacts appear twice.
     */
    List<String> totalContactsNumbers = new ArrayList<>();
    /**
     * Master list behind the ListView; the query callbacks and getAddUserEvent change, remove and
     * insert entries in place.
     */
    List<Contact> contacts = new ArrayList<>();
    /**
     * Reused buffer for filtered results; searchContact clears it before each non-empty search.
     */
    List<Contact> searchResults = new ArrayList<>();
    @BindView(R.id.contactSearch)
    EditText contactSearch;
    /**
     * Set only by getEditTeamEvent; loadFriends and addFriends dereference it, so they must run
     * after that event has arrived.
     */
    PFTeam team;
    /**
     * Counts successful query callbacks in loadFriends; the second success shows the list, and
     * showFriends resets it to 0. A failed query never increments it, so the list is not shown
     * after an error.
     */
    int loadingCount = 0;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_add_team_member;
    }

    @Override
    protected void initUI() {
        // Registration delivers the sticky EditTeamEvent right away, which starts contact loading;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Add person");
        contactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-filters after every edit, so clearing the box restores the full list.
                searchContact(s.toString());
            }
        });

        contactSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // The search key filters and hides the keyboard and returns true to consume the
                // action; any other action returns false so the default handling still runs.
                if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                    searchContact(v.getText().toString());
                    CommonUtil.hideKeyboard(AddTeamMemberActivity.this);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * An empty key shows the full contacts list. Otherwise it matches userName case-insensitively
     * as a substring and skips contacts already marked attemptToAdd. For example, key "ann"
     * matches "Joanna" and "ANNE" but not "Dan".
     */
    private void searchContact(String key){
        // No list is shown yet when contacts were not allowed or their lookup failed.
        if(adapter == null)
            return;
        if(key.isEmpty()){
            adapter.setAdapterData(contacts);
        }
        else{
            searchResults.clear();
            for (int i = 0; i < contacts.size(); i++) {
                if(!contacts.get(i).attemptToAdd) {
                    if (contacts.get(i).userName.toLowerCase().contains(key.toLowerCase())) {
                        searchResults.add(contacts.get(i));
                    }
                }
            }
            adapter.setAdapterData(searchResults);
        }
    }

    /**
     * Runs synchronously on the calling thread. For each contact with a phone number, a second
     * query reads all of its phone rows into one Contact, along with its photo if it has one.
     * Contacts without a number, or whose phone query returns no rows, are left out.
     */
    private void loadContacts() {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // A null or empty cursor skips the loop entirely.
        if ((cursor != null ? cursor.getCount() : 0) > 0) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // get the user's profile photo
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
                // This returns null when the contact has no photo, which leaves avatarBit null.
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), photoUri);
                Bitmap avatarBit = null;
                try {
                    if (input != null) {
                        avatarBit = BitmapFactory.decodeStream(input);
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // HAS_PHONE_NUMBER comes back as a numeric string, so it is parsed before the
                // comparison.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = contentResolver.
                            query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // A Contact is created only if at least one phone row exists, so each stored
                    // contact has one or more numbers.
                    if (pCur != null && pCur.moveToFirst()) {
                        Contact contact = new Contact();
                        contact.userName = name;
                        contact.avatar = avatarBit;
                        do {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Strips formatting so the same digits match in both queries. For
                            // example, "+1 (555) 123-4567" becomes "15551234567".
                            phoneNo = phoneNo.replace("-", "").replace("+", "").replace("(", "").replace(")", "").replace(" ", "");

                            contact.telephones.add(phoneNo);
                            totalContactsNumbers.add(phoneNo);
                        } while (pCur.moveToNext());
                        contacts.add(contact);
                    }
                    if (pCur != null)
                        pCur.close();
                }
            }
            cursor.close();
        }
    }

    private void loadFriends() {

        // Both queries run at once, and each callback handles only its own half. Whichever
        // callback succeeds second calls showFriends.
        progressDilog.show();
        // Registered users whose username is one of the contacts' numbers (an empty list finds
        // none). The current user is excluded.
        ParseQuery<PFUser> query = PFUser.getUserQuery();
        query.whereContainedIn("username", totalContactsNumbers);
        query.whereNotEqualTo("objectId", PFUser.getCurrentUser().getObjectId());

        query.findInBackground(new FindCallback<PFUser>() {
            @Override
            public void done(List<PFUser> list, ParseException e) {
                if (e == null){
                    // For each returned user, only the first contact holding that username as a
                    // number is updated, because break stops the inner loop.
                    for (int i = 0; i < list.size(); i++){

                        for (int j = 0; j < contacts.size(); j++){

                            PFUser curFiend = list.get(i);
                            Contact curContact = contacts.get(j);
                            if (curContact.telephones.contains(curFiend.getUsername())){
                                // The contact's display name is replaced by the registered user's
                                // full name.
                                curContact.userName = curFiend.getFullName();
                                curContact.userCode = curFiend.getUserCode();
                                curContact.isRegistered = true;
                                curContact.isRegisteredAsPending = false;
                                curContact.user = curFiend;
                                break;
                            }
                        }
                    }
                    loadingCount++;
                    if (loadingCount >= 2)
                        showFriends();
                }
                else{
                    // On failure the spinner is dismissed but loadingCount stays put, so the list
                    // is not built from this load.
                    progressDilog.dismiss();
                    PrettyToast.showError(AddTeamMemberActivity.this, e.getLocalizedMessage());
                }
            }
        });

        ParseQuery<PFPendingUser> pendedQuery = PFPendingUser.getUserQuery();
        // This matches pending users whose phones array contains any of the contacts' numbers.
        pendedQuery.whereContainedIn("phones", totalContactsNumbers);

        // IDs of pending users already on this team, read before the query is sent.
        final List<String> pendingMemberIds = team.getPendingTeamMembers();
        pendedQuery.findInBackground(new FindCallback<PFPendingUser>() {
            @Override
            public void done(List<PFPendingUser> list, ParseException e) {
                if (e == null){
                    for (int i = 0; i < list.size(); i++){

                        for (int j = 0; j < contacts.size(); j++){

                            PFPendingUser curFiend = list.get(i);
                            Contact curContact = contacts.get(j);
                            // Only the pending user's first stored phone number is compared.
                            if (curContact.telephones.contains(curFiend.getPendingFriendPhoneNumbers().get(0))){
                                // A pending user already on the team has its contact removed so it
                                // cannot be added again. The break right after the removal keeps
                                // the loop from reading a shifted index.
                                if (pendingMemberIds.contains(curFiend.getObjectId())){
                                    contacts.remove(j);
                                }
                                else {
                                    // When a contact matches in both queries, whichever callback
                                    // runs later decides its isRegistered and
                                    // isRegisteredAsPending flags.
                                    curContact.userName = curFiend.getName();
                                    curContact.isRegistered = false;
                                    curContact.isRegisteredAsPending = true;
                                    curContact.pendingUser = curFiend;
                                }
                                break;
                            }
                        }
                    }
                    loadingCount++;
                    if (loadingCount >= 2)
                        showFriends();
                }
                else{
                    progressDilog.dismiss();
                    PrettyToast.showError(AddTeamMemberActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    private void showFriends(){
        // Resets the counter so that a later load can count its two answers again.
        loadingCount = 0;
        progressDilog.dismiss();
        adapter = new ContactAdapter(this, contacts);
        lstFriend.setAdapter(adapter);
    }

    /**
     * Sticky, so a team event posted before this activity registered is still delivered. Only ADD
     * events act. On Android M and later without contacts access, it requests REQUIRED_CONTACTS
     * with code 101, and loading resumes in onRequestPermissionsResult.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEditTeamEvent(EditTeamEvent eventData){

        if (eventData.type == AppConstant.ADD){
            team = eventData.team;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (canAccessContacts() == false)
                    requestPermissions(REQUIRED_CONTACTS, 101);
                else{
                    loadContacts();
                    loadFriends();
                }
            }
            else{
                loadContacts();
                loadFriends();
            }
        }
    }

    @OnClick(R.id.friends)
    protected void friendClicked(){
        Intent intent = new Intent(this, SearchUserActivity.class);
        startActivity(intent);
    }

    /**
     * Each user becomes a contact marked attemptToAdd and isRegistered. Any equal existing entry
     * is removed (by Contact's equals), and the new one is inserted at index 0, so users [A, B]
     * end up listed as B, A. Rebuilding the adapter also gives searchContact a non-null adapter
     * even if contacts were never loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddUserEvent(AddUserEvent eventData){
        if (eventData.pfUserList != null) {
            for (int i = 0; i < eventData.pfUserList.size(); i++) {
                Contact contact = new Contact();
                PFUser cellInfo = eventData.pfUserList.get(i);
                contact.user = cellInfo;
                contact.userCode = cellInfo.getUserCode();
                contact.userName = cellInfo.getFullName();
                contact.attemptToAdd = true;
                contact.isRegistered = true;
                contacts.remove(contact);
                contacts.add(0, contact);
            }
            adapter = new ContactAdapter(this, contacts);
            lstFriend.setAdapter(adapter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 matches the request in getEditTeamEvent. When access is denied or the request
        // is cancelled, nothing loads and adapter stays null.
        if (requestCode == 101) {

            if (grantResults.length > 0         //If request is cancelled, the result arrays are empty.
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                loadContacts();
                loadFriends();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        // Home goes back and addFriend runs addFriends; both report the item as handled. Any other
        // item is passed to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.addFriend:
                addFriends();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }

        return returnVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initUI.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only contacts marked attemptToAdd are used. Registered ones add their user objectId to
     * members, already pending ones add their pendingUser objectId, and the rest become new
     * pending users to create. The two pending branches together cover every unregistered contact.
     */
    private void addFriends(){
        List<String> members = new ArrayList<>();
        final ArrayList<Contact> pendingFriends = new ArrayList<>();
        List<String> alreadyPendedMembers = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++){
            if (contacts.get(i).attemptToAdd){
                if (contacts.get(i).isRegistered) {
                    members.add(contacts.get(i).user.getObjectId());
                }
                else if (!contacts.get(i).isRegisteredAsPending) {
                    pendingFriends.add(contacts.get(i));
                }
                else if (contacts.get(i).isRegisteredAsPending) {
                    alreadyPendedMembers.add(contacts.get(i).pendingUser.getObjectId());
                }
            }
        }

        // This call comes before any save and does not depend on the save succeeding.
        sendNotificationToUsers(members, team.getObjectId());

        // These change the team only locally; the saveInBackground calls below persist them.
        team.addTeamMembers(members);
        team.addPendingTeamMembers(alreadyPendedMembers);

        progressDilog.show();
        // A pending user has no objectId until its save completes, so its id is added to the team
        // inside the save callback. The team is saved once every pending user's save has answered.
        if (pendingFriends.size() > 0) {
            // A one-element array, because the anonymous callbacks can only modify a captured
            // final object. With 3 pending users, the team is saved when the third callback brings
            // it to 3, whatever order the callbacks arrive in and whether they succeed.
            final int[] saved = {0};
            for (int i = 0; i < pendingFriends.size(); i++) {
                final Contact contact = pendingFriends.get(i);

                final PFPendingUser pendingUser = new PFPendingUser();
                if (contact.avatar != null) {
                    // An avatar is attached only when the contact had a photo.
                    pendingUser.setAvatar(conversionBitmapParseFile(contact.avatar));
                }
                pendingUser.setName(contact.userName);
                // All of the contact's numbers are stored, which is what the phones query in
                // loadFriends matches against.
                pendingUser.addPendingFriendPhoneNums(contact.telephones);

                pendingUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // A failed save has no id to add; the others are still saved with the team.
                        if (e == null) {
                            team.addPendingTeamMembers(new ArrayList<>(Arrays.asList(pendingUser.getObjectId())));
                        } else {
                            PrettyToast.showError(AddTeamMemberActivity.this, e.getLocalizedMessage());
                        }
                        if (++saved[0] == pendingFriends.size()) {
                            team.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    progressDilog.dismiss();
                                    if (e == null) {
                                        UpdateTeamScreenEvent data = new UpdateTeamScreenEvent(true);
                                        EventBus.getDefault().postSticky(data);
                                        // In this branch, invites are sent only after the team
                                        // save succeeds.
                                        inviteToPendingFriends(pendingFriends);
                                        onBackPressed();
                                    } else {
                                        PrettyToast.showError(AddTeamMemberActivity.this, e.getLocalizedMessage());
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else {
            team.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // pendingFriends is empty here, so this call returns at once; it runs before
                    // the save error is checked.
                    inviteToPendingFriends(pendingFriends);
                    progressDilog.dismiss();
                    if (e == null) {
                        UpdateTeamScreenEvent data = new UpdateTeamScreenEvent(true);
                        EventBus.getDefault().postSticky(data);
                        onBackPressed();
                    } else {
                        PrettyToast.showError(AddTeamMemberActivity.this, e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Joins the first number of each contact into a single smsto URI and opens the SMS app with a
     * prefilled body. An empty list returns early, so no intent is sent without recipients.
     */
    public void inviteToPendingFriends(ArrayList<Contact> pendingFriends){
        if (pendingFriends.size() == 0)
            return;

        ArrayList<String> pendingContactNumbers = new ArrayList<>();
        for (int requesIndex = 0; requesIndex < pendingFriends.size(); requesIndex++) {

            // Contacts with no numbers are skipped and get no invite.
            if (pendingFriends.get(requesIndex).telephones != null && pendingFriends.get(requesIndex).telephones.size() > 0) {
                pendingContactNumbers.add(pendingFriends.get(requesIndex).telephones.get(0));
            }
        }
        // The list's toString gives "[123, 456]", and removing the brackets and spaces leaves
        // "123,456".
        String phoneNums = pendingContactNumbers.toString().replace("]", "").replace("[", "").replace(" ", "");
        // Samsung devices keep the comma separator; on other devices the result becomes "123;456".
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            phoneNums = phoneNums.replace(",", ";");
        }
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNums));
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        sendIntent.putExtra("sms_body", "Add me on Fajr WakeUp! \nUsername:"+ curUser.getFullName() + "\nhttps://play.google.com/store/apps/details?id=com.ixnedex&hl=en");
        startActivity(sendIntent);
    }
}
