/*
 * Shows a team code passed in the "code" extra and lets the user copy or share it. A tap or long
 * press on either the code text or the copy label puts the displayed code on the clipboard and
 * shows a toast. The share row sends an invitation containing the code through an ACTION_SEND
 * intent.
 */
package com.ixnedex.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnedex.R;

public class TeamCodeActivity extends AppCompatActivity
{

    /**
     * Overwritten in onCreate by the extra, which is null if the launch supplied none.
     */
    private String code = "";
    private TextView txtTeamCode;
    private TextView txtCopy;
    private LinearLayout btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_code);

        code = getIntent().getStringExtra("code");

        txtTeamCode = (TextView) findViewById(R.id.txt_code);
        txtTeamCode.setText(code);
        txtTeamCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The label "Fajr" only describes the clip. The copied content is whatever the
                // code view currently shows.
                ClipData clip = ClipData.newPlainText("Fajr", txtTeamCode.getText().toString());
                clipMan.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        txtTeamCode.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Fajr", txtTeamCode.getText().toString());
                clipMan.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the click listener does not also
                // copy.
                return true;
            }
        });
        txtCopy = (TextView) findViewById(R.id.lbl_copy);
        txtCopy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy label copies the code view's text, not its own.
                ClipData clip = ClipData.newPlainText("Fajr", txtTeamCode.getText().toString());
                clipMan.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        txtCopy.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Fajr", txtTeamCode.getText().toString());
                clipMan.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        btnShare = (LinearLayout) findViewById(R.id.layout_share);
        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The invitation is built from the displayed code, so it matches what the user
                // sees.
                String shareBody = "Come join my Fajr Team on the Team Fajr WakeUp app!\nOur team code is " + txtTeamCode.getText().toString();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                // An implicit intent, handled by whichever installed app accepts text/plain.
                startActivity(sendIntent);
            }
        });


    }

}
