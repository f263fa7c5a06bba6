/*
 * Shows a dialog built from the dialog_user_manage_revoke layout, with one radio group and two
 * buttons. ButterKnife binds them in onCreate, which runs on the first show, so offOptionGroup is
 * null before then. Pressing the right button with an option checked passes R.id.btn_right, the
 * option's position among the group's children and isMode false to the FWUserManageRevokeInterface
 * listener, then dismisses. With nothing checked, it shows a toast and stays open. The left button
 * and the back key close the dialog without any callback.
 */
package com.ixnedex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnedex.Fajr;
import com.ixnedex.R;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class FWUserManageWithRevokeDlg extends Dialog {
    private FWUserManageRevokeInterface mListener;

    @BindView(R.id.offOptionRadio)
    RadioGroup offOptionGroup;

    public interface FWUserManageRevokeInterface {
        void onButtonClick(FWUserManageWithRevokeDlg dialog, int buttonId, int selected,boolean isMode);
    }

    public FWUserManageWithRevokeDlg(@NonNull Context context) {
        super(context);
    }

    public FWUserManageWithRevokeDlg(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected FWUserManageWithRevokeDlg(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_manage_revoke);
        ButterKnife.bind(this);

        // set width of dialog
        final DisplayMetrics display = Fajr.getContext().getResources().getDisplayMetrics();
        final int width = display.widthPixels;
        // Integer division truncates the width: a 1440 px screen gives 8640 / 7 = 1234 px. The
        // height wraps the content.
        getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    @OnClick(R.id.btn_left)
    protected void leftClicked() {
        dismiss();
    }

    @OnClick(R.id.btn_right)
    protected void rightClicked() {
        // Get selected index
        int indexSelected = offOptionGroup.indexOfChild(findViewById(offOptionGroup.getCheckedRadioButtonId()));

        //show error
        if (indexSelected == -1) {
            // Reached when no radio button is checked. The -1 check id yields no view, and
            // indexOfChild reports -1 for it. The listener is not called in this case.
            PrettyToast.showSuccess(getContext(), "Please select a option");
        }else {
            boolean isMode = false;
            if (mListener != null) {
                mListener.onButtonClick(this, R.id.btn_right,indexSelected,isMode);
            }
            dismiss();
        }

    }

    public void setFWUserManageRevokeInterface(FWUserManageRevokeInterface listener) {
        mListener = listener;
    }
}
