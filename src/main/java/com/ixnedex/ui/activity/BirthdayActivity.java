/*
 * Collects a birth date as day, month and year text fields and checks each against an inclusive
 * range, in the order year, month, day. On success it stores the trimmed strings on the current
 * PFUser and opens UserCodeActivity; otherwise a toast names the first bad field.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.model.PFUser;

public class BirthdayActivity extends BaseAppCompatActivity {

    /**
     * The ranges are independent: the day is checked against 1..31 whatever the month, so day 31
     * with month 2 passes.
     */
    private static int BIRTH_YEAR_MIN = 1900;
    private static int BIRTH_YEAR_MAX = 2100;
    private static int BIRTH_DAY_MIN = 1;
    private static int BIRTH_DAY_MAX = 31;
    private static int BIRTH_MONTH_MIN = 1;
    private static int BIRTH_MONTH_MAX = 12;

    @BindView(R.id.edit_birthday_Day)
    protected EditText edt_birth_Day;

    @BindView(R.id.edit_birthday_Month)
    protected EditText edt_birth_Month;

    @BindView(R.id.edit_birthday_Year)
    protected EditText edt_birth_Year;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_birthday;
    }

    @Override
    protected void initUI() {

    }

    /**
     * The number in a field, or 0, which is out of every range, when it holds none.
     */
    private static int number(String field) {
        // Empty or non-digit text such as "19x0" throws NumberFormatException and becomes 0, which
        // fails every range check below.
        try {
            return Integer.parseInt(field);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @OnClick(R.id.nextBtn)
    protected void nextBtnPressed(){
        String birth_day = edt_birth_Day.getText().toString().trim();
        String birth_month = edt_birth_Month.getText().toString().trim();
        String birth_year = edt_birth_Year.getText().toString().trim();

        // The checks are nested, so only the first failure is reported; for example year 1850 with
        // month 13 shows only the year toast.
        int nBirth_year = number(birth_year);
        if (nBirth_year >= BIRTH_YEAR_MIN && nBirth_year <= BIRTH_YEAR_MAX) {
            int nBirth_month = number(birth_month);
            if (nBirth_month >= BIRTH_MONTH_MIN && nBirth_month <= BIRTH_MONTH_MAX) {
                int nBirth_day = number(birth_day);
                if ( nBirth_day >= BIRTH_DAY_MIN && nBirth_day <= BIRTH_DAY_MAX) {
                    PFUser cUser = (PFUser) PFUser.getCurrentUser();
                    // The trimmed strings are passed as typed, so "07" stays "07" rather than
                    // becoming 7.
                    cUser.setBirthday(birth_day, birth_month, birth_year);
                    Intent intent = new Intent(BirthdayActivity.this, UserCodeActivity.class);
                    // This screen is not finished, so going back from UserCodeActivity returns
                    // here.
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Your Birth day is wrong", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Your Birth month is wrong", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Your Birth year is wrong", Toast.LENGTH_LONG).show();
        }
    }
}
