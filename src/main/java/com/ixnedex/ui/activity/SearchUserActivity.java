/*
 * Searches other users by user_code or full_name and collects the ones that get added. initUI
 * registers on the event bus, shows the current user's code and runs a search when the keyboard's
 * search action fires. Results fill the list through a UserSearchAdapter that shares
 * alreadyAddedUser. Each AddUserEvent received adds its user to that list, and Back unregisters
 * and then posts the whole list in a new AddUserEvent.
 */
package com.ixnedex.ui.activity;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.adapter.UserSearchAdapter;
import com.ixnedex.eventbus.AddUserEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.CommonUtil;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class SearchUserActivity extends ToolBarActivity {

	/**
	 * Holds the results of the last successful search and is replaced by each new result list.
	 */
	List<PFUser> searchedUser;
	 /**
	  * Holds the users added on this screen. Every adapter gets this same list, so it survives new
	  * searches, and friendUserAddEvent skips users already in it.
	  */
	 List<PFUser> alreadyAddedUser;
	UserSearchAdapter adapter;
	@BindView(R.id.searchName)
	EditText searchNameEdit;

	@BindView(R.id.lstUser)
	ListView lstSearhResult;

	@BindView(R.id.userCode)
	TextView userCode;

	@BindView(R.id.userNameLbl)
	TextView userNameLbl;


	public SearchUserActivity() {
		 searchedUser = new ArrayList<>();
		 alreadyAddedUser = new ArrayList<>();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_user_search;
	}

	@Override
	protected void initUI() {
		EventBus.getDefault().register(this);
		PFUser user = (PFUser) PFUser.getCurrentUser();

		addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
		title.setText("Add username");
		userCode.setText("Your username is\n"+user.getUserCode());
		userNameLbl.setVisibility(View.GONE);
		searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
				boolean handled=false;
				// Only the search action is consumed; other editor actions return false and keep
				// their default handling.
				if (actionID==EditorInfo.IME_ACTION_SEARCH){
					searchUser(textView.getText().toString());
					handled=true;
				}
				return handled;
			}
		});

	}



	private void searchUser(String searchName) {
		// The two substring queries are combined with or, so a user matches if either user_code or
		// full_name contains the text. The current user is then excluded, so a search returns
		// every other user whose code or name includes the typed text.
		List<ParseQuery<PFUser>> queries = new ArrayList<ParseQuery<PFUser>>();

		ParseQuery<PFUser> qUserCode = PFUser.getUserQuery();
		qUserCode.whereContains("user_code", searchName);

		ParseQuery<PFUser> qFullName = PFUser.getUserQuery();
		qFullName.whereContains("full_name", searchName);

		queries.add(qUserCode);
		queries.add(qFullName);

		ParseQuery<PFUser> query = ParseQuery.or(queries);
		query.whereNotEqualTo("objectId",PFUser.getCurrentUser().getObjectId());
		progressDilog.show();
		query.findInBackground(new FindCallback<PFUser>() {
			@Override
			public void done(List<PFUser> users, ParseException e) {
				// The dialog is dismissed and the code label is swapped for the results label
				// whether or not the query failed.
				progressDilog.dismiss();
				userCode.setVisibility(View.GONE);
				userNameLbl.setVisibility(View.VISIBLE);
				if (e == null) {
					searchedUser = users;
					// Each search makes a new adapter, and each one gets the same alreadyAddedUser
					// list.
					adapter = new UserSearchAdapter(SearchUserActivity.this, searchedUser,alreadyAddedUser);
					lstSearhResult.setAdapter(adapter);

				} else {
					PrettyToast.showError(SearchUserActivity.this, e.getLocalizedMessage());
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Unregistering first keeps friendUserAddEvent from receiving this activity's own post.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().post(new AddUserEvent(alreadyAddedUser));
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void friendUserAddEvent(AddUserEvent event) {
		// Ignores events with no user, and users already in the list as judged by contains.
		if ((event.user!=null) && (!alreadyAddedUser.contains(event.user))) {
			alreadyAddedUser.add(event.user);
		}


	}

	@OnClick(R.id.close)
	protected void closeSearch(){
		searchNameEdit.setText("");
		CommonUtil.hideKeyboard(SearchUserActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onBackPressed unregisters already; a rotation or a finish by the system does not.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}
}
