/*
 * Drives the settings screen for the signed-in user. initUI fills the avatar, name, code and wake
 * count from PFUser.getCurrentUser(), and the click handlers wired by SettingFragment_ViewBinding
 * open dialogs or other activities. A new avatar comes from the camera or the picker through
 * onActivityResult into SaveAvatarImg, which encodes it off the main thread, uploads the file and
 * hands it to saveAvatarImage to store on the user. Deleting the picture calls saveAvatarImage
 * with null. The inherited progressDilog is shown when an avatar, name or code save starts, and is
 * dismissed in whichever callback ends it. Notification choices are stored through
 * PreferenceConnector and timed through NotificationAlarms.
 */
package com.ixnedex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.Fajr;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.alarms.NotificationAlarms;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.BaseAppCompatActivity;
import com.ixnedex.ui.activity.FriendActivity;
import com.ixnedex.ui.activity.InviteActivity;
import com.ixnedex.ui.activity.LoginActivity;
import com.ixnedex.ui.activity.PhoneSettingActivity;
import com.ixnedex.ui.activity.TutorialActivity;
import com.ixnedex.ui.activity.WakeSettingActivity;
import com.ixnedex.ui.activity.WebActivity;
import com.ixnedex.ui.dialog.FWInputDilog;
import com.ixnedex.ui.dialog.FWWarningDilog;
import com.ixnedex.ui.dialog.NotificationDlg;
import com.ixnedex.util.CommonUtil;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class SettingFragment extends BaseFragment {

	/**
	 * SettingFragment_ViewBinding injects these views, so they are null until it binds and again
	 * after unbind.
	 */
	@BindView(R.id.profileAvatar) CircleImageView profileAvatar;
	@BindView(R.id.userName) TextView userName;
	@BindView(R.id.userCode) TextView userCode;
	@BindView(R.id.totalAction) TextView totalAction;
	
	@Override
	protected int getViewId() {
		return R.layout.fragment_setting;
	}

	/**
	 * Also called with null after a name or code edit to redraw the header; the view argument is
	 * not read, so null is accepted.
	 */
	@Override
	protected void initUI(View view) {
		PFUser curUser = (PFUser) PFUser.getCurrentUser();
		// With no avatar, Glide is given an empty string, so only the placeholder chosen from the
		// user's gender is shown.
		if( curUser.getAvatar() == null ) {
            Glide.with(getActivity()).load("")
					.placeholder(getOriginalPic(curUser.getGender()))
					.into(profileAvatar);
		}
		else {
			String url = curUser.getAvatar().getUrl();
            Glide.with(getActivity()).load(url).into(profileAvatar);
		}

		userName.setText(curUser.getFullName());
		userCode.setText(curUser.getUserCode());

		// The counter adds both wake directions, e.g. 3 outgoing and 4 incoming wakes show "7".
		int action = curUser.getOutGoingWakes() + curUser.getIncomingWakes();
		totalAction.setText("" + action);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			Context context = getActivity();

			// Cancelled or failed results are ignored. Any exception, such as a null intent or
			// missing extras, is caught and only printed.
			if (resultCode == Activity.RESULT_OK) {

				if (requestCode == AppConstant.SELECT_PICTURE_CODE) {
					Uri selectedImageUri = data.getData();
					// The Uri is shown at once as a preview; after a successful upload, the avatar
					// is reloaded from the stored file's URL.
					profileAvatar.setImageURI(selectedImageUri);
					Glide.with(getActivity()).load(selectedImageUri).into(profileAvatar);
					// The task takes its two arguments in a fixed order, Uri first and Bitmap
					// second, with the unused one null.
					new SaveAvatarImg().execute(selectedImageUri, null);
				}
				else if(requestCode == AppConstant.TAKE_PHOTO_CODE) {
					// Without an output Uri, the camera intent returns a small Bitmap in the
					// "data" extra, and that Bitmap is uploaded directly.
					Bitmap bit_photo = (Bitmap)data.getExtras().get("data");
					profileAvatar.setImageBitmap(bit_photo);
					new SaveAvatarImg().execute(null, bit_photo);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.profileAvatar)
	protected void clickProfileAvatar() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Type");
		// -1 leaves no entry preselected. The picked position is matched against AppConstant
		// values: SELECT_NEW_PIC opens the camera, SELECT_FROM_CAMER opens the image picker, and
		// DELETE_PIC asks for confirmation.
		builder.setSingleChoiceItems(AppConstant.ary_editProfileMethod, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				switch (pos) {
					case AppConstant.SELECT_NEW_PIC: {
						// On M and later, the camera permission is requested first with code 102,
						// and onRequestPermissionsResult then opens the camera.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							if( !((BaseAppCompatActivity)getActivity()).canAccessCamera() ) {
								requestPermissions(BaseAppCompatActivity.REQUIRED_CAMERA, 102);
							} else {
								showCameraActivity();
							}
						}
						else {
							showCameraActivity();
						}

						dialog.dismiss();
					}
					break;
					case AppConstant.SELECT_FROM_CAMER: {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// The chooser lets the user pick any image app, and the result returns to
						// onActivityResult under SELECT_PICTURE_CODE.
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), AppConstant.SELECT_PICTURE_CODE);

						dialog.dismiss();
					}
					break;
					case AppConstant.DELETE_PIC: {
                        // The chooser is dismissed before the warning dialog is built, so the two
                        // never stack on screen.
                        dialog.dismiss();
						final FWWarningDilog warningDlg = new FWWarningDilog(getActivity());
						warningDlg.setContent(getString(R.string.delete_userPic_warning_title), getString(R.string.delete_userPic_warning_content), "No", "Yes");
						warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
							@Override public void onButtonClick(FWWarningDilog dlg, int id) {
								// Only the right button clears the picture: the avatar is reset
								// locally to the gender placeholder, and saveAvatarImage(null)
								// removes it from the user record.
								if ( id == R.id.btn_rigth ) {
									PFUser cur = (PFUser)PFUser.getCurrentUser();
									profileAvatar.setImageDrawable(getOriginalPic(cur.getGender()));
									saveAvatarImage(null);
								}
							}
						});
						warningDlg.show();
					}
					break;
				}
			}
		});

		builder.show();
		
	}

	/**
	 * Opens the camera; the photo returns with TAKE_PHOTO_CODE.
	 */
	private void showCameraActivity() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, AppConstant.TAKE_PHOTO_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 102 must match the code passed to requestPermissions in clickProfileAvatar. Only the
		// first grant result is checked, and a denial just leaves the camera closed.
		if( requestCode == 102 ) {
			if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
				showCameraActivity();
			}
		}
	}

	/**
	 * The name and code labels open the same chooser; position 0 edits the name and position 1
	 * edits the code.
	 */
	@OnClick({R.id.userName, R.id.userCode})
	protected void setUserInfoClicked() {
		final PFUser curUser = (PFUser)PFUser.getCurrentUser();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Change Username or Usercode");
		builder.setSingleChoiceItems(AppConstant.ary_editUser, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
                dialog.dismiss();
				FWInputDilog inputDilog = new FWInputDilog(getActivity());
				switch (pos) {
					case 0: {
						inputDilog.setTitle("Change Username");
						inputDilog.setTextUsername("Username");
						inputDilog.setInputDilogListener(new FWInputDilog.InputDilogListener() {
							@Override public void onButtonClick(FWInputDilog dlg, int id) {
								if ( id == R.id.btn_ok ) {
									progressDilog.show();
									// At most the first two space-separated words are kept, e.g.
									// "Ann Marie Lee" becomes "Ann Marie"; text without spaces is
									// stored as typed.
									String[] userName = dlg.getUserName().split(" ");
									if ( userName.length > 1 ) {
										curUser.setFullName(userName[0] + " " + userName[1]);
									} else {
										curUser.setFullName(userName[0]);
									}
									// The header is redrawn from the local user before the save.
									// If the save fails, a toast appears, but the screen and the
									// local object keep the new value.
									initUI(null);
									curUser.saveInBackground(new SaveCallback() {
										@Override public void done(ParseException e) {
											progressDilog.dismiss();
											if (e != null) {
												PrettyToast.showError(getActivity(), e.getLocalizedMessage());
											}
										}
									});
								}
							}
						});
					}
					break;
					case 1: {
						inputDilog.setTitle("Change Usercode");
						inputDilog.setTextUsername("Usercode");
						inputDilog.setInputDilogListener(new FWInputDilog.InputDilogListener() {
							@Override public void onButtonClick(FWInputDilog dlg, int id) {
								if ( id == R.id.btn_ok ) {
									progressDilog.show();
									// The code is stored exactly as typed, with no trimming or
									// checks here.
									String userCode = dlg.getUserName();
									curUser.setUserCode(userCode);
									initUI(null);
									curUser.saveInBackground(new SaveCallback() {
										@Override public void done(ParseException e) {
											progressDilog.dismiss();
											if (e != null) {
												PrettyToast.showError(getActivity(), e.getLocalizedMessage());
											}
										}
									});
								}
							}
						});
					}
					break;
				}
				inputDilog.show();
			}
		});
		builder.show();
	}

	@OnClick(R.id.iconShare) protected void shareClicked() {
		PFUser user = (PFUser)PFUser.getCurrentUser();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text joins a fixed invitation line, the user's full name and a store link,
		// each on its own line.
		String text = "Add me on Fajr WakeUp! \n" + user.getFullName() + "\nhttps://play.google.com/store/apps/details?id=com.ixnedex&hl=en";
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Share with"));
	}

	@OnClick(R.id.friends) protected void friendClicked() {
		startActivity(new Intent(getActivity(), FriendActivity.class));
	}

	@OnClick(R.id.notification) protected void notificationClicked() {

		final NotificationDlg notificationDlg = new NotificationDlg(getActivity());
		notificationDlg.show();

		// Notifications count as on when the setting was never written. In that case the dialog
		// opens on the layer for turning them off, and the reverse when the setting is off.
		boolean isNotificationOn = PreferenceConnector.readBoolean(Fajr.getContext(), PreferenceConnector.NOTIFICATION_SETTING, true);
		if( isNotificationOn ) {
			notificationDlg.showOffLayer();
		}
		else {
			notificationDlg.showOnLayer();
		}

		notificationDlg.setNotificationInterface(new NotificationDlg.NotificationInterface() {
			@Override public void onButtonClick(NotificationDlg dlg, int id, int selectedOption, boolean isOn) {
				if (isOn) {
					// Turning notifications on cancels the alarm under NOTIFICATION_ALARM_ID and
					// stores true.
					NotificationAlarms.disableAlert(Fajr.getContext(), AppConstant.NOTIFICATION_ALARM_ID);
					PreferenceConnector.writeBoolean(Fajr.getContext(), PreferenceConnector.NOTIFICATION_SETTING, true);
				} else {
					PreferenceConnector.writeBoolean(Fajr.getContext(), PreferenceConnector.NOTIFICATION_SETTING, false);
					// Turning them off stores false and cancels the old alarm before a new delay
					// is scheduled under the same id.
					NotificationAlarms.disableAlert(Fajr.getContext(), AppConstant.NOTIFICATION_ALARM_ID);
					// How long notifications stay off before being turned back on; option 4 keeps them off
					long duration = 0;
					switch (selectedOption) {
						case AppConstant.NOTIFICATION_DISABLE_15_MIN:
							// Option 0 is 15 minutes. An option outside 0 to 4 leaves the duration
							// at 0.
							duration = DateUtils.MINUTE_IN_MILLIS * 15;
							break;
						case AppConstant.NOTIFICATION_DISABLE_1_HOUR:
							duration = DateUtils.HOUR_IN_MILLIS;
							break;
						case AppConstant.NOTIFICATION_DISABLE_8_HOUR:
							// e.g. 8 × 3,600,000 ms = 28,800,000 ms.
							duration = DateUtils.HOUR_IN_MILLIS * 8;
							break;
						case AppConstant.NOTIFICATION_DISABLE_24_HOUR:
							duration = DateUtils.DAY_IN_MILLIS;
							break;
						case AppConstant.NOTIFICATION_DISABLE_UNTIL:
							// Returning here skips setNotificationOnAfter, so no alarm is
							// scheduled for this option.
							return;
					}

					NotificationAlarms.setNotificationOnAfter(Fajr.getContext(), duration, PreferenceConnector.NOTIFICATION_SETTING, AppConstant.NOTIFICATION_ALARM_ID);
				}
			}
		});
	}

	@OnClick(R.id.idea) protected void ideaClicked() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("loadUrl", "http://www.app-site.example/ideas-page/");
		startActivity(intent);
	}

	@OnClick(R.id.tutorial) protected void tutorialClicked() {
		startActivity(new Intent(getActivity(), TutorialActivity.class));
	}

	@OnClick(R.id.wake_setting) protected void wakeSettingClicked() {
		startActivity(new Intent(getActivity(), WakeSettingActivity.class));
	}

	@OnClick(R.id.account) protected void accountClicked() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Account options");
		builder.setSingleChoiceItems(AppConstant.ary_account, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				dialog.dismiss();

				// 0 opens phone settings, 1 logs out and 2 deletes the account; the chooser is
				// already dismissed.
				switch (pos) {
					case 0: {
						startActivity(new Intent(getActivity(), PhoneSettingActivity.class));
					}
					break;
					case 1: {
						PFUser.logOut();
						// finish() only queues the activity to close, so getActivity() is still
						// usable for the login intent that follows.
						getActivity().finish();
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
					break;
					case 2: {
						PFUser cur = (PFUser)PFUser.getCurrentUser();
						// Deletion runs in the background, and the login screen opens without
						// waiting for it; the user is logged out once it is done.
						cur.deleteInBackground(new DeleteCallback() {
							@Override
							public void done(ParseException e) {
								PFUser.logOut();
							}
						});
						getActivity().finish();
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
					break;
				}
			}
		});

		builder.show();
	}

	@OnClick(R.id.tell_friend) protected void inviteFriend() {
		startActivity(new Intent(getActivity(), InviteActivity.class));
	}


	/**
	 * Converts a picked or captured image into a JPEG ParseFile off the main thread, then uploads
	 * it. On success it ends in saveAvatarImage; on failure the avatar is kept.
	 */
	private class SaveAvatarImg extends AsyncTask<Object, Void, ParseFile>  {
		
		@Override protected void onPreExecute() {
			super.onPreExecute();
			// Shown once here and dismissed on every exit: a null file in onPostExecute, a failed
			// upload, or either branch of saveAvatarImage.
			progressDilog.show();
		}

		// params[0] is a picked image Uri, params[1] a captured Bitmap; one of them is null
		@Override protected ParseFile doInBackground(Object... params) {
			
			try {
				ParseFile file = null;
				Bitmap logoBitmap = null;

				if( params[0] != null ) {
					InputStream inputStream = getActivity().getContentResolver().openInputStream((Uri)params[0]);
					// decodeStream returns null for data it cannot decode, which leaves file null
					// and makes onPostExecute stop early.
					logoBitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}
				else if ( params[1] != null ) {
					logoBitmap = (Bitmap) params[1];
				}

				if ( logoBitmap != null ) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG at quality 40 keeps the upload small; every upload uses the same file
					// name.
					logoBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
					file = new ParseFile("file.jpg", stream.toByteArray());
				}

				return file;
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override protected void onPostExecute(final ParseFile file) {
			super.onPostExecute(file);
			// If decoding failed or threw an IOException, the avatar is kept.
			if ( file == null ) {
				progressDilog.dismiss();
				return;
			}
			file.saveInBackground(new SaveCallback() {
				@Override public void done(ParseException e) {
					if ( e == null ) {
                        // After the upload, the avatar is reloaded from the stored URL, and the
                        // user record is then pointed at the file.
                        Glide.with(getActivity()).load(file.getUrl()).into(profileAvatar);
						saveAvatarImage(file);
					} else {
						progressDilog.dismiss();
						PrettyToast.showError(getActivity(), e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Sets the avatar on the local user (null clears it) before checking the network. When
	 * offline, the local object keeps the new value but is not saved. Both branches dismiss
	 * progressDilog.
	 */
	public void saveAvatarImage(ParseFile file) {
		PFUser curUser = (PFUser)PFUser.getCurrentUser();
		curUser.setAvatar(file);

		if ( CommonUtil.isNetworkAvailable(getActivity()) ) {
			curUser.saveInBackground(new SaveCallback() {
				@Override public void done(ParseException e) {
					progressDilog.dismiss();
					if (e != null) {
						PrettyToast.showError(getActivity(), e.getMessage());
					}
				}
			});
		}
		else {
			progressDilog.dismiss();
			CommonUtil.showNetworkError(getActivity());
		}
	}
}
