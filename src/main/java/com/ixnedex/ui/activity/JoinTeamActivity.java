/*
 * Lets the current user join a team by typing a five-character team code. onCreate wires two
 * labels to open WebActivity with a fixed URL. The code field's Done action checks the text and
 * passes the parsed number to joinTeam. joinTeam looks up the first PFTeam whose teamNumber equals
 * that number, adds the current user's object id to its members and saves. On success it sets a
 * global refresh flag and finishes. The progress dialog shown before the query is dismissed on
 * each result path.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.dialog.FWProgressDilog;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Arrays;

public class JoinTeamActivity extends AppCompatActivity {
    /**
     * Each URL is sent to WebActivity as the "loadUrl" extra.
     */
    public static final String URL_FIND = "http://www.morningapp.example/find-code/";
    public static final String URL_HELP = "http://www.morningapp.example/contact/";

    private TextView lblHelp;
    private TextView lblWhere;
    protected FWProgressDilog progressDilog;
    private EditText txtCode;
    /**
     * Holds this activity so the anonymous listeners can pass it as a Context.
     */
    private JoinTeamActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team);

        instance = this;
        progressDilog = new FWProgressDilog(this);

        txtCode = (EditText) findViewById(R.id.txt_code);
        lblWhere = (TextView) findViewById(R.id.lbl_where);
        lblWhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(instance, WebActivity.class);
                intent.putExtra("loadUrl",URL_FIND);
                startActivity(intent);
            }
        });

        lblHelp = (TextView) findViewById(R.id.lbl_help);
        lblHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, WebActivity.class);
                intent.putExtra("loadUrl",URL_HELP);
                startActivity(intent);
            }
        });

        // The field starts empty on each create.
        txtCode.setText("");
        txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String txtNum = txtCode.getText().toString();
                    // An empty entry gets a prompt, and any length other than 5 is refused. For
                    // example, "01234" passes both checks and parses to 1234.
                    if ( txtNum.isEmpty() )
                        Toast.makeText(instance,"Please input team code.",Toast.LENGTH_SHORT).show();
                    else if ( txtNum.length() != 5 )
                        Toast.makeText(instance,"Team code must be 5 digits",Toast.LENGTH_SHORT).show();
                    else {
                        int teamCode = Integer.parseInt(txtNum);
                        joinTeam(teamCode);
                    }
                }

                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs.
                return false;
            }
        });

    }

    private void  joinTeam(int nCode) {
        ParseQuery<PFTeam> query = PFTeam.getQuery();
        // The comparison is between integers. A typed "01234" therefore matches a team whose
        // teamNumber is 1234.
        query.whereEqualTo("teamNumber", nCode);

        progressDilog.show();
        // A failed lookup, including one that finds no team, arrives as a non-null e and goes to
        // the else branch.
        query.getFirstInBackground(new GetCallback<PFTeam>() {
            @Override
            public void done(PFTeam team, ParseException e) {
                if (e == null) {
                    PFUser curUser = (PFUser) PFUser.getCurrentUser();
                    // The current user's object id is passed as a one-element list. The change
                    // takes effect on the server only through the save that follows.
                    team.addTeamMembers(Arrays.asList(curUser.getObjectId()));

                    team.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressDilog.dismiss();
                            if (e == null) {
                                // The global flag is set only after the save succeeds. Then the
                                // activity closes.
                                AppGlobal.MainFragmentNeedRefresh = true;
                                finish();
                            } else {
                                Toast.makeText(instance,"Join team error.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else
                {
                    // Every query failure is reported to the user as a missing team.
                    progressDilog.dismiss();
                    Toast.makeText(instance,"Team is not exist.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
