/*
 * Shows a modal dialog with a text label, a text field, and cancel and OK buttons. Everything is
 * built in the constructor through init, so the setters and getUserName work before show. Either
 * button hands its view id to the registered listener and then dismisses the dialog. Because the
 * callback runs before dismiss, the listener can still read the typed text. Back presses do not
 * close the dialog, since it is made non-cancelable.
 */
package com.ixnedex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnedex.R;

public class FWInputDilog extends Dialog
    implements android.view.View.OnClickListener
{
    public static interface InputDilogListener
    {

        public abstract void onButtonClick(FWInputDilog dialog, int buttonId);
    }


    private Button mBtn_cancel;
    private Button mBtn_ok;
    private EditText mEdit_username;
    private InputDilogListener mInputDilogListener;
    private TextView mTxt_username;

    public FWInputDilog(Context context)
    {
        super(context);
        init(context);
    }

    public FWInputDilog(Context context, int theme)
    {
        super(context, theme);
        init(context);
    }

    /**
     * Looks up all four views once. The fields are then set for good, and every public method
     * relies on this having run from a constructor.
     */
    private void init(Context context)
    {
        // It must be requested before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_username);
        setCancelable(false);
        mBtn_cancel = (Button)findViewById(R.id.btn_cancel);
        mBtn_ok = (Button)findViewById(R.id.btn_ok);
        mBtn_cancel.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        mTxt_username = (TextView)findViewById(R.id.txt_userName);
        mEdit_username = (EditText)findViewById(R.id.edit_userName);
    }

    public String getUserName()
    {
        return mEdit_username.getEditableText().toString();
    }

    public void onClick(View view)
    {
        if(mInputDilogListener != null)
        {
            // The id is R.id.btn_cancel or R.id.btn_ok, so one listener can tell the buttons
            // apart. The dialog is dismissed even when no listener is set.
            mInputDilogListener.onButtonClick(this, view.getId());
        }
        dismiss();
    }

    public void setInputDilogListener(InputDilogListener listener)
    {
        mInputDilogListener = listener;
    }

    public void setInputType()
    {
        // The keyboard offers phone input.
        mEdit_username.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setTextUsername(String value)
    {
        mTxt_username.setText(value);
    }

    public void show()
    {
        try
        {
            // Any exception from showing is printed and swallowed, so callers get no failure
            // signal.
            super.show();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
