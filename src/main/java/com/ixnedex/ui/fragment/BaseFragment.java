/*
 * Gives fragments a shared view setup. onCreateView inflates the layout named by getViewId and
 * binds the annotated views with ButterKnife. It then creates a progress dialog and a DataStore,
 * and only after that calls initUI, so subclasses can use bound views and both helpers inside
 * initUI. upDateUI lets outside code ask for a refresh, which reaches refreshUI only once a view
 * exists. switchContent swaps child fragments into a container inside this fragment's own layout.
 */
package com.ixnedex.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixnedex.Fajr;
import com.ixnedex.R;
import com.ixnedex.ui.dialog.FWProgressDilog;
import com.ixnedex.util.DataStore;

public abstract class BaseFragment extends Fragment {

	/**
	 * Stays null until onCreateView runs, so upDateUI can skip refreshing a fragment whose view
	 * was never built.
	 */
	private View mView = null;
	protected DataStore store;

	protected FWProgressDilog progressDilog;

	@Nullable
	@Override
	public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.mView = inflater.inflate(getViewId(), container, false);
		ButterKnife.bind(this, mView);
		progressDilog = new FWProgressDilog(this.getActivity());
		store = new DataStore(Fajr.getContext());
		initUI(mView);

		return mView;
	}

	protected abstract void initUI (View rootView);

	protected abstract int getViewId ();

	public Drawable getOriginalPic (int gender)
	{
		Drawable userPic;
		// Gender 0 picks the male picture, and any other value picks the female one.
		if (gender == 0) {
			userPic = getResources().getDrawable(R.drawable.male_profile);
		} else {
			userPic = getResources().getDrawable(R.drawable.femal_profile);

		}
		return userPic;
	}

	protected void refreshUI ()
	{

	}

	public void upDateUI ()
	{
		if (this.mView != null) {
			refreshUI();
		}
	}

	protected void switchContent (final Fragment fragment, final Bundle args,
			final int framelayoutID)
	{
		if (fragment != null) {
			try {
				if (args != null)
					fragment.setArguments(args);

				// The child fragment manager scopes the swapped fragment to this fragment, so
				// framelayoutID must be a container in this fragment's layout.
				FragmentManager fragmentManager = getChildFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in,
						R.anim.fade_out);
				ft.replace(framelayoutID, fragment);
				ft.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
