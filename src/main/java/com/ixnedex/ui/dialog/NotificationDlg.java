/*
 * Shows a dialog holding two radio groups, an off set and an on set. ButterKnife binds them in
 * onCreate on the first show, so showOffLayer and showOnLayer need the dialog to have been shown.
 * Those two methods pick which group is visible. The right button reads the checked position from
 * the visible group, reports it to the listener with isMode saying which group it came from, and
 * dismisses. The left button dismisses without a callback.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnedex.Fajr;
import com.ixnedex.R;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class NotificationDlg extends Dialog {

    private NotificationInterface mListener;

    @BindView(R.id.offOptionRadio)
    RadioGroup offOptionGroup;

    @BindView(R.id.onOptionRadio)
    RadioGroup onOptionGroup;

    public interface NotificationInterface {
        void onButtonClick(NotificationDlg dialog, int buttonId, int selected,boolean isMode);
    }

    public NotificationDlg(@NonNull Context context) {
        super(context);
    }

    public NotificationDlg(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected NotificationDlg(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);
        ButterKnife.bind(this);

        // set width of dialog
        final DisplayMetrics display = Fajr.getContext().getResources().getDisplayMetrics();
        final int width = display.widthPixels;
        // Six sevenths of the screen width, rounded down: 720 px gives 4320 / 7 = 617 px. Height
        // wraps the content.
        getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);


    }


    public void showOffLayer(){
        offOptionGroup.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden group's space, so the layout stays the same size whichever
        // layer is shown.
        onOptionGroup.setVisibility(View.INVISIBLE);
    }

    public void showOnLayer() {
        onOptionGroup.setVisibility(View.VISIBLE);
        offOptionGroup.setVisibility(View.INVISIBLE);

    }

    @OnClick(R.id.btn_left)
    protected void leftClicked() {
        dismiss();
    }

    @OnClick(R.id.btn_right)
    protected void rightClicked() {
        //show error in UI
        int indexSelected = -1;
        boolean isMode = false; // mean off layer
        // The off group is read whenever it is visible. If it is INVISIBLE or GONE, the read goes
        // to the on group. For example, with the on layer shown and its third button checked, the
        // listener gets selected 2 and isMode true.
        if(offOptionGroup.getVisibility() == View.VISIBLE){
            indexSelected = offOptionGroup.indexOfChild(findViewById(offOptionGroup.getCheckedRadioButtonId()));

        }else{
            isMode = true;// on layer
            indexSelected = onOptionGroup.indexOfChild(findViewById(onOptionGroup.getCheckedRadioButtonId()));
        }

        // -1 means nothing is checked in the group that was read. The dialog stays open until a
        // choice is made or it is closed.
        if (indexSelected == -1) {
            PrettyToast.showSuccess(getContext(), "Please select a option");
        }else {
            if (mListener != null) {
                mListener.onButtonClick(this, R.id.btn_right,indexSelected,isMode);
            }
            dismiss();
        }

    }

    public void setNotificationInterface(NotificationInterface listener) {
        mListener = listener;
    }
}
