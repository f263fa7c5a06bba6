/*
 * Supplies a spinner with one row per entry of the CountryCodes string array. Each row shows a
 * dial code and the country name that the platform locale gives for the entry's region code.
 * TelephoneSpinnerSelectedListener restyles the selected row to show only a centered white name,
 * and copies the bare dial code into a separate TextView. Because of that, getView must undo the
 * styling whenever it reuses a row. Both sides reach the row's views through the holder kept in
 * the view tag.
 */
package com.ixnedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnedex.R;

import java.util.Locale;

public class TelephoneSpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] aryCountryCode ;

    public TelephoneSpinnerAdapter(Context context) {
        aryCountryCode = context.getResources().getStringArray(R.array.CountryCodes);
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return aryCountryCode.length;
    }

    @Override
    public Object getItem(int i) {
        return aryCountryCode[i];
    }

    @Override
    public long getItemId(int i) {
        // The array index serves as the row id and is unique within the fixed array.
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        TelephoneItem holder;
        if(contentView == null) {
            contentView  = mInflater.inflate(R.layout.cell_country_code, null);
            holder = new TelephoneItem(contentView);
            contentView.setTag(holder);
        } else {
            // The selection listener hides the code and centers and whitens the name on the
            // selected view, so a recycled view is put back to the list layout here; the code
            // keeps the row's own text color.
            holder = (TelephoneItem)contentView.getTag();
            holder.countryCode.setVisibility(View.VISIBLE);
            holder.countryName.setGravity(Gravity.LEFT);
            holder.countryName.setTextColor(holder.countryCode.getTextColors());
        }

        // Entries are "dialCode,regionCode"
        String[] codes = aryCountryCode[i].split(",");

        // Every entry needs a comma, or codes[1] is out of bounds. For example, an entry "44,GB"
        // shows "( +44 )" and the region name for GB.
        holder.countryCode.setText("( +" + codes[0] + " )");
        // A Locale with only a country set lets getDisplayCountry name the region in the default
        // locale's language.
        Locale locale = new Locale("", codes[1]);
        holder.countryName.setText(locale.getDisplayCountry());

        return contentView;
    }

    public static class TelephoneSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
            TextView countryCode;
            public TelephoneSpinnerSelectedListener(TextView countryCode) {
                this.countryCode = countryCode;
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A null view is ignored, so nothing is restyled or copied.
                if(view != null) {
                    TelephoneItem holder = (TelephoneItem) view.getTag();
                    holder.countryCode.setVisibility(View.GONE);
                    holder.countryName.setGravity(Gravity.CENTER);
                    holder.countryName.setTextColor(Color.parseColor("#ffffff"));
                    // Strips only "+", "(" and ")" and keeps the spaces, so "( +44 )" becomes " 44
                    // " with a space on each side.
                    countryCode.setText(holder.countryCode.getText().toString()
                            .replace("+", "")
                            .replace("(", "")
                            .replace(")", ""));
                    view.setTag(holder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
    }


    /**
     * Public fields let the static selection listener restyle views in any row through the tag.
     */
    public class TelephoneItem {
        public TelephoneItem(View view) {
            ButterKnife.bind(this, view);
        }
        @BindView(R.id.layout) public View layout;
        @BindView(R.id.countryName) public TextView countryName;
        @BindView(R.id.countryCode) public TextView countryCode;
    }
}
