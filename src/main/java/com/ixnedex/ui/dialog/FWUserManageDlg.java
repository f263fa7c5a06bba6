/*
 * Shows a dialog with one radio group and two buttons. ButterKnife binds them in onCreate, which
 * the framework runs on the first show, so offOptionGroup stays null until then. The left button
 * only dismisses. The right button reports the checked option's position to the listener as
 * selected, always with isMode false, and then dismisses. If nothing is checked, a toast asks for
 * a choice and the dialog stays open. The dialog keeps the default cancelable setting, so a back
 * press closes it without a callback.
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

public class FWUserManageDlg extends Dialog {

    private FWUserManageInterface mListener;

    @BindView(R.id.offOptionRadio)
    RadioGroup offOptionGroup;

    public interface FWUserManageInterface {
        void onButtonClick(FWUserManageDlg dialog, int buttonId, int selected,boolean isMode);
    }

    public FWUserManageDlg(@NonNull Context context) {
        super(context);
    }

    public FWUserManageDlg(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected FWUserManageDlg(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_manage);
        ButterKnife.bind(this);

        // set width of dialog
        final DisplayMetrics display = Fajr.getContext().getResources().getDisplayMetrics();
        final int width = display.widthPixels;
        // Width is six sevenths of the screen width, rounded down by integer division: 1080 px
        // gives 6480 / 7 = 925 px. Height follows the content.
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
            // With no button checked, getCheckedRadioButtonId gives -1 and findViewById finds no
            // view. indexOfChild then returns -1, which leads here.
            PrettyToast.showSuccess(getContext(), "Please select a option");
        }else {
            boolean isMode = false;
            if (mListener != null) {
                mListener.onButtonClick(this, R.id.btn_right,indexSelected,isMode);
            }
            dismiss();
        }

        
    }

    public void setFWUserManageInterface(FWUserManageInterface listener) {
        mListener = listener;
    }
}
