/*
 * Builds a team from the phone's address book. It reads the device contacts that have phone
 * numbers, checks them against registered users and pending users on the Parse backend, lists them
 * for selection, saves a team with the chosen members, and then invites unregistered members by
 * SMS. loadContacts must fill contacts and totalContactsNumbers before loadFriends runs, because
 * both backend lookups match against those numbers and mark the shared contacts list in place.
 * Creating a team goes through createTeam, then addFriends, then saveTeam, which waits until any
 * new pending users are saved. The avatar is picked or captured, compressed off the main thread,
 * uploaded, and stored on the shared team object.
 */
package com.ixnedex.ui.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.adapter.ContactAdapter;
import com.ixnedex.eventbus.AddUserEvent;
import com.ixnedex.model.Contact;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.dialog.FWWarningDilog;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class CreateTeamActivity extends ToolBarActivity{

    @BindView(R.id.lst_friends)
    ListView lstFriend;
    ContactAdapter adapter;
    @BindView(R.id.teamAvatar)
    CircleImageView teamAvatar;
    @BindView(R.id.teamName)
    EditText teamName;

    /**
     * Holds every normalized phone number from every contact, flattened in read order. Both
     * backend queries use these as their match keys.
     */
    List<String> totalContactsNumbers = new ArrayList<>();
    /**
     * Holds one entry per device contact with at least one phone number. Both lookups and the
     * search-result event change these entries in place, and each adapter is rebuilt over this
     * same list.
     */
    List<Contact> contacts = new ArrayList<>();
    /**
     * Created lazily by saveAvatarImage or createTeam, whichever runs first, so an avatar chosen
     * before pressing create stays on the same object.
     */
    PFTeam team = null;

    // Counts finished lookups (registered users and pending users) before the list is shown
    int loadingCount = 0;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_create_team;
    }

    @Override
    protected void initUI() {
        // Pairs with the unregister in onDestroy and is needed to receive AddUserEvent from the
        // search screen.
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Create Team");

        // From API 23 on, contacts need a runtime permission. Without it, loading waits for
        // onRequestPermissionsResult with request code 101.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!canAccessContacts()){
                requestPermissions(REQUIRED_CONTACTS, 101);
            }else{
                loadContacts();
                loadFriends();
            }
        }else{
            loadContacts();
            loadFriends();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads each contact and decodes its photo if it has one. For contacts flagged as having a
     * phone number, it gathers all their numbers into one Contact and also appends each number to
     * totalContactsNumbers. Contacts without numbers are skipped.
     */
    private void loadContacts(){
        Cursor cursorOne = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursorOne != null && cursorOne.moveToFirst()){
            do{
                String id = cursorOne.getString( cursorOne.getColumnIndex( ContactsContract.Contacts._ID ));
                String name = cursorOne.getString( cursorOne.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));
                Bitmap avatarBit = null;

                try
                {
                    // The stream is null when the contact has no photo, and the avatar then stays
                    // null.
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                            getContentResolver(), ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI, new Long(id)));

                    if (inputStream != null) {
                        avatarBit = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // HAS_PHONE_NUMBER is read as text and parsed; "0" skips the per-contact phone
                // query.
                if ( Integer.parseInt( cursorOne.getString( cursorOne.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ))) > 0 ) {
                    Cursor pCursor = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if (pCursor != null && pCursor.moveToFirst()){
                        Contact contact = new Contact();
                        contact.userName = name;
                        contact.avatar = avatarBit;
                        do {
                            // Dashes, plus signs, parentheses and spaces are stripped so numbers
                            // compare as plain digits against usernames. For example, "+1 (555)
                            // 123-4567" becomes "15551234567".
                            String phoneNo = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").replace("+", "").replace("(", "").replace(")", "").replace(" ", "");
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
     * The registered-user query runs only when at least one number was collected, while the
     * pending-user query always runs. Each callback dismisses the progress dialog and increments
     * loadingCount, and whichever one finishes second calls showFriends.
     */
    private void loadFriends(){
        progressDilog.show();
        if(totalContactsNumbers.size() > 0) {
            List<ParseQuery<PFUser>> queries = new ArrayList<>();
            for(int i = 0; i < totalContactsNumbers.size(); i ++){
                ParseQuery<PFUser> itemQuery = PFUser.getUserQuery();
                itemQuery.whereEqualTo("username", totalContactsNumbers.get(i));
                queries.add(itemQuery);
            }

            // One username-equality query per number is joined with OR, and the current user is
            // excluded, so a single round trip checks every contact number.
            ParseQuery<PFUser> query = ParseQuery.or(queries);
            query.whereNotEqualTo("objectId", PFUser.getCurrentUser().getObjectId());

            query.findInBackground(new FindCallback<PFUser>() {
                public void done (List<PFUser> pfUsers, ParseException e){
                    progressDilog.dismiss();
                    if(e == null){
                        // For each returned user, only the first contact whose numbers contain
                        // that username is marked registered and renamed to the user's full name;
                        // the inner break stops further contacts from matching.
                        for(int i = 0; i < pfUsers.size(); i ++){
                            for(int j = 0; j < contacts.size(); j ++){
                                PFUser item = pfUsers.get(i);
                                Contact contact = contacts.get(j);
                                if(contact.telephones.contains(item.getUsername())){
                                    contact.userName = item.getFullName();
                                    contact.userCode = item.getUserCode();
                                    contact.isRegistered = true;
                                    contact.user = item;
                                    break;
                                }
                            }
                        }

                        loadingCount++;
                        if(loadingCount >= 2){
                            showFriends();
                        }
                        // The adapter is also set here, so registered matches show even before the
                        // pending lookup returns.
                        adapter = new ContactAdapter(CreateTeamActivity.this, contacts);
                        lstFriend.setAdapter(adapter);

                    }else{
                        PrettyToast.showError(CreateTeamActivity.this, e.getLocalizedMessage() );
                    }
                }
            });
        }

        // Matches pending users whose phones field shares any element with the collected numbers.
        ParseQuery<PFPendingUser> pendingQuery = PFPendingUser.getUserQuery();
        pendingQuery.whereContainedIn("phones", totalContactsNumbers);
        pendingQuery.findInBackground(new FindCallback<PFPendingUser>() {
            public void done (List<PFPendingUser> pfUsers, ParseException e){
                progressDilog.dismiss();
                if(e == null){
                    for(int i = 0; i < pfUsers.size(); i ++){
                        for(int j = 0; j < contacts.size(); j ++){
                            PFPendingUser item = pfUsers.get(i);
                            Contact contact = contacts.get(j);
                            // Only the first stored number of each pending user is compared. A
                            // match clears isRegistered, so a pending match overrides a registered
                            // one on the same contact.
                            if(contact.telephones.contains(item.getPendingFriendPhoneNumbers().get(0))){
                                contact.userName = item.getName();
                                contact.isRegisteredAsPending = true;
                                contact.isRegistered = false;
                                contact.pendingUser = item;
                                break;
                            }
                        }
                    }
                    loadingCount++;
                    if(loadingCount >= 2){
                        showFriends();
                    }
                }else{
                    PrettyToast.showError(CreateTeamActivity.this, e.getLocalizedMessage() );
                }
            }
        });
    }

    private void showFriends(){
        // Resetting the counter makes a later reload, such as after a permission grant, wait for
        // both callbacks again.
        loadingCount = 0;
        progressDilog.dismiss();
        adapter = new ContactAdapter(this, contacts);
        lstFriend.setAdapter(adapter);
    }

    /**
     * Passing null clears the avatar; the team is created first if it does not exist yet.
     */
    public void saveAvatarImage(ParseFile p_file){
        if(team == null)
            team = new PFTeam();

        team.setAvatar(p_file);
    }

    private void createTeam(){
        progressDilog.show();

        if(team == null)
            team = new PFTeam();

        String nameTeam = teamName.getText().toString();
        // An empty name falls back to a fixed default team name.
        if(nameTeam.equals("")){
            nameTeam = "Team Fajr";
        }

        team.setTeamName(nameTeam);

        addFriends();
    }

    /**
     * Sorts the contacts marked attemptToAdd into groups. Registered users go into members by
     * objectId. Contacts that are neither registered nor pending need a new pending user saved
     * first. Existing pending users go into the pending list by objectId. Both unregistered kinds
     * also go into pendingMembers for the SMS invite, and the current user is added as a member
     * and as the only admin.
     */
    private void addFriends(){
        List<String> members = new ArrayList<>();
        List<String> alreadyPendingedMembers = new ArrayList<>();
        final ArrayList<Contact> needPendingMembers = new ArrayList<>();
        final ArrayList<Contact> pendingMembers = new ArrayList<>();

        int i;
        for(i = 0; i < contacts.size(); i ++){
            if(contacts.get(i).attemptToAdd){
                if(contacts.get(i).isRegistered){
                    members.add(contacts.get(i).user.getObjectId());
                }else if(!contacts.get(i).isRegisteredAsPending){
                    needPendingMembers.add(contacts.get(i));
                    pendingMembers.add(contacts.get(i));
                }else if(contacts.get(i).isRegisteredAsPending){
                    pendingMembers.add(contacts.get(i));
                    alreadyPendingedMembers.add(contacts.get(i).pendingUser.getObjectId());
                }
            }
        }
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        members.add(curUser.getObjectId());

        team.addTeamMembers(members);
        team.addPendingTeamMembers(alreadyPendingedMembers);

        List<String> admins = new ArrayList<>();
        admins.add(curUser.getObjectId());
        team.addTeamAdmins(admins);

        progressDilog.show();
        // With no new pending users the team is saved at once; otherwise the save waits for the
        // callbacks below.
        if(needPendingMembers.size() > 0) {
            // The team is saved once every pending user's save has answered, whichever is last.
            final int[] saved = {0};
            for (i = 0; i < needPendingMembers.size(); i++) {

                final Contact contact = needPendingMembers.get(i);
                final PFPendingUser pendingUser = new PFPendingUser();
                if (contact.avatar != null)
                    pendingUser.setAvatar(conversionBitmapParseFile(contact.avatar));
                // The contact's name and all of its numbers are copied onto the new pending user.
                pendingUser.setName(contact.userName);
                pendingUser.addPendingFriendPhoneNums(contact.telephones);
                pendingUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The pending id is only known once the save has assigned an objectId, so
                        // it is added here rather than before the save. A failed save has none to
                        // add.
                        if (e == null) {
                            team.addPendingTeamMembers(new ArrayList(Arrays.asList(pendingUser.getObjectId())));
                        } else {
                            PrettyToast.showError(CreateTeamActivity.this, e.getLocalizedMessage());
                        }
                        // Failed saves are counted too, so the team is still saved, just without
                        // their ids. With three saves and one failure, the third callback brings
                        // the count to 3 and the team is saved with two new pending ids.
                        if (++saved[0] == needPendingMembers.size()) {
                            saveTeam(pendingMembers);
                        }
                    }
                });
            }
        }else{
            saveTeam(pendingMembers);
        }
    }

    private void saveTeam(final ArrayList<Contact> pendingMembers){
        Random random = new Random();
        // nextInt(65535) returns 0 to 65534, so the team number falls between 1 and 65535.
        team.setTeamNumber(random.nextInt(65535) + 1);
        team.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if(e == null){
                    // Every member, including the current user, is notified with the team's
                    // objectId, which exists only after the save.
                    sendNotificationToUsers(team.getTeamMembers(), team.getObjectId());
                    progressDilog.dismiss();
                    // The SMS composer is started after finish, so leaving it returns to the
                    // screen below this one.
                    finish();

                    if(pendingMembers != null){
                        inviteToPendingMembers(pendingMembers);

                    }
                }else{
                    progressDilog.dismiss();
                    PrettyToast.showError(CreateTeamActivity.this, e.getLocalizedMessage() );
                }

            }
        });
    }

    /**
     * Uses only the first number of each contact, and an empty list does nothing. For example,
     * numbers 111 and 222 print as "[111, 222]", which is stripped to "111,222" and, on most
     * devices, becomes "111;222" as the smsto recipients.
     */
    public void inviteToPendingMembers(ArrayList<Contact> contacts){
        if (contacts.size() == 0)
            return;
        ArrayList<String> selectNums = new ArrayList<String>();

        for(int i = 0; i < contacts.size(); i ++){
            if(contacts.get(i).telephones != null && contacts.get(i).telephones.size() > 0)
                selectNums.add(contacts.get(i).telephones.get(0));
        }

        String phoneNums = selectNums.toString()
                .replace("]", "")
                .replace("[", "")
                .replace(" ", "");

        // Recipients stay comma-separated for the one manufacturer checked and are separated by
        // semicolons on all other devices.
        if(!Build.MANUFACTURER.equalsIgnoreCase("samsung")){
            phoneNums = phoneNums.replace(",", ";");
        }

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNums));
        PFUser user = (PFUser) PFUser.getCurrentUser();
        // Prefills the message with the current user's full name and a store link.
        smsIntent.putExtra("sms_body", "Add me on Fajr WakeUp! \n" + user.getFullName() +"\nhttps://play.google.com/store/apps/details?id=com.ixnedex&hl=en");
        startActivity(smsIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_team, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.create_team:
                // The main screen is flagged for reload before the save result is known.
                AppGlobal.MainFragmentNeedRefresh = true;
                createTeam();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the main thread. Each user chosen in the search screen becomes a preselected
     * registered contact inserted at the top, so users later in the event list end up above
     * earlier ones. remove drops any entry that Contact's equals matches before the insert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddUserEvent(AddUserEvent event){
        if(event.pfUserList != null) {
            for(int i = 0; i < event.pfUserList.size(); i ++){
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
            adapter = new ContactAdapter(this, contacts);
            lstFriend.setAdapter(adapter);
        }
    }

    @OnClick(R.id.friends)
    protected void friendClicked(){
        startActivity(new Intent(this, SearchUserActivity.class));
    }

    @OnClick(R.id.teamAvatar)
    protected void avatarClicked(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Type");

        // The SELECT_FROM_CAMER choice opens an image content chooser, after camera permission on
        // API 23+. SELECT_NEW_PIC starts image capture, and DELETE_PIC asks for confirmation
        // first.
        builder.setSingleChoiceItems(AppConstant.ary_editProfileMethod, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        switch (pos){
                            case AppConstant.SELECT_FROM_CAMER:
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if(!canAccessCamera()){
                                        requestPermissions(REQUIRED_CAMERA, 102);
                                    }else{
                                        showCameraActivity();
                                    }
                                }else{
                                    showCameraActivity();
                                }
                                dialog.dismiss();
                                break;
                            case AppConstant.SELECT_NEW_PIC:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, AppConstant.TAKE_PHOTO_CODE);
                                dialog.dismiss();
                                break;
                            case AppConstant.DELETE_PIC:
                                dialog.dismiss();
                                FWWarningDilog warningDlg = new FWWarningDilog(CreateTeamActivity.this);
                                warningDlg.setContent(getString(R.string.delete_userPic_warning_title), getString(R.string.delete_userPic_warning_content), "No", "Yes");
                                warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
                                    @Override
                                    public void onButtonClick(FWWarningDilog dlg, int id) {
                                        // Only the right-hand button clears the avatar; the other
                                        // button just closes the dialog.
                                        if(id == R.id.btn_rigth){
                                            PFUser currentUser = (PFUser) PFUser.getCurrentUser();
                                            saveAvatarImage(null);
                                        }
                                    }
                                });
                                warningDlg.show();
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Opens a system chooser for any image content, and the picked item returns with
     * SELECT_PICTURE_CODE.
     */
    private void showCameraActivity(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), AppConstant.SELECT_PICTURE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 102 comes from the avatar dialog's camera request and 101 from the contacts request
        // in initUI. If the permission is denied, neither the chooser nor the contact list
        // appears.
        if(requestCode == 102){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showCameraActivity();
            }
        }else if(requestCode == 101){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                loadContacts();
                loadFriends();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and exceptions such as missing extras are only logged.
        if (resultCode == RESULT_OK) {
            try{
                if(requestCode == AppConstant.SELECT_PICTURE_CODE){
                    Uri selectedImageUri = data.getData();
                    teamAvatar.setImageURI(selectedImageUri);
                    // Glide loads the same URI after setImageURI and replaces the image shown.
                    Glide.with(this).load(selectedImageUri).into(teamAvatar);

                    new SaveAvatarImg().execute(selectedImageUri, null);
                }else if(requestCode == AppConstant.TAKE_PHOTO_CODE){
                    // Image capture without an output URI returns a small Bitmap in the "data"
                    // extra.
                    Bitmap bit_photo = (Bitmap)data.getExtras().get("data");
                    teamAvatar.setImageBitmap(bit_photo);

                    new SaveAvatarImg().execute(null, bit_photo);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes either a Uri in params[0] or a Bitmap in params[1], with the other left null. It
     * decodes and JPEG-compresses the image in the background and returns an unsaved ParseFile, or
     * null.
     */
    private class SaveAvatarImg extends AsyncTask<Object, Void, ParseFile>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDilog.show();
        }

        @Override
        protected ParseFile doInBackground(Object... params) {

            try {
                ParseFile file = null;
                Bitmap logoBitmap = null;
                if(params[0] != null){
                    logoBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream((Uri) params[0]));
                }else if(params[1] != null){
                    logoBitmap = (Bitmap) params[1];
                }

                if(logoBitmap != null){
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // A quality of 40 on the 0 to 100 scale keeps the upload small.
                    logoBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);

                    file = new ParseFile("file.jpg", stream.toByteArray());
                }
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ParseFile p_file) {
            super.onPostExecute(p_file);

            // The file is null when nothing was decoded or the read failed.
            if(p_file == null){
                progressDilog.dismiss();
                return;
            }

            p_file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    progressDilog.dismiss();
                    if(e == null){
                        saveAvatarImage(p_file);
                    }else{
                        // A failed upload clears the team avatar rather than keeping an unsaved
                        // file.
                        saveAvatarImage(null);
                    }
                }
            });
        }
    }
}
