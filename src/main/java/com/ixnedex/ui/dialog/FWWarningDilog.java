/*
 * Shows a non-cancelable dialog with a title, a message, and left and right buttons. init, called
 * from each constructor, looks up these views once. Text comes either from the five-argument
 * constructor or from a later setContent call; the other constructors keep whatever the layout
 * holds. A click on either button passes its view id, R.id.btn_left or R.id.btn_rigth, to the
 * listener and then dismisses. show swallows any exception it raises.
 */
package com.ixnedex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixnedex.R;

public class FWWarningDilog extends Dialog
        implements android.view.View.OnClickListener {
    public static interface WarningDilogListener {
        public abstract void onButtonClick(FWWarningDilog dialog, int buttonId);
    }
    private Button btn_left;
    private Button btn_right;
    private WarningDilogListener mWarningDilogListener;
    private TextView txt_message;
    private TextView txt_title;

    public FWWarningDilog(Context context, String title, String message, String left, String right) {
        super(context);
        init(context);
        // setContent writes into views that init finds, so it has to come after init.
        setContent(title, message, left, right);
    }

    public FWWarningDilog(Context context) {
        super(context);
        init(context);
    }

    public FWWarningDilog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public void setContent(String title, String message, String left, String right) {
        txt_title.setText(title);
        txt_message.setText(message);
        btn_left.setText(left);
        btn_right.setText(right);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        setCancelable(false);
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_right = (Button) findViewById(R.id.btn_rigth);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_message = (TextView) findViewById(R.id.txt_message);
    }

    public void onClick(View view) {
        if (mWarningDilogListener != null) {
            mWarningDilogListener.onButtonClick(this, view.getId());
        }
        dismiss();
    }

    public void setOnlyOneButtonShow() {
        // INVISIBLE rather than GONE keeps the left button's space, so the right button stays
        // where the layout places it.
        btn_left.setVisibility(View.INVISIBLE);
    }

    public void setWarningDilogListener(WarningDilogListener listener) {
        mWarningDilogListener = listener;
    }

    public void show() {
        try {
            super.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * colorID is passed to getDrawable, so it is a drawable resource id, not a color value. The
     * version check picks setBackgroundDrawable below Jelly Bean because setBackground only exists
     * from API 16 on.
     */
    public void setLeftButtonColor(int colorID) {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            btn_left.setBackgroundDrawable(getContext().getResources().getDrawable(colorID));
        } else {
            btn_left.setBackground(getContext().getResources().getDrawable(colorID));
        }
    }

    /**
     * Same version switch as setLeftButtonColor, applied to the right button.
     */
    public void setRightbuttonColor(int colorID) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            btn_right.setBackgroundDrawable(getContext().getResources().getDrawable(colorID));
        } else {
            btn_right.setBackground(getContext().getResources().getDrawable(colorID));
        }
    }
}
