/*
 * Help screen with four buttons. Each opens WebActivity with a fixed page address in the "loadUrl"
 * extra. The toolbar shows a back arrow and an empty title.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.view.MenuItem;

import butterknife.OnClick;

import com.ixnedex.R;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class TutorialActivity extends ToolBarActivity
{

    @Override
    protected int getLayoutID() { return R.layout.activity_tutorial; }

    @Override
    protected void initUI()
    {
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        // Cleared so no title text appears in the custom toolbar.
        title.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Unlike the team chat screen, home goes through onBackPressed, so any back
                // handling a subclass adds still applies.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.tutorial)
    protected void tutorialClicked()
    {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("loadUrl","http://www.morning-alarm.example/tutorial/");
        startActivity(intent);
    }

    @OnClick(R.id.faq)
    protected void faqClicked()
    {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("loadUrl","http://www.morning-alarm.example/faq/");
        startActivity(intent);
    }

    @OnClick(R.id.contact_us)
    protected void contactClicked()
    {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("loadUrl","http://www.morning-alarm.example/contact/");
        startActivity(intent);
    }

    @OnClick(R.id.terms_of_use)
    protected void termsClicked()
    {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("loadUrl","http://www.morning-alarm.example/terms-of-use/");
        startActivity(intent);
    }
}
