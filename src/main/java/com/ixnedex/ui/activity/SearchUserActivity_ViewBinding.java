/*
 * Connects the user search screen to its activity. Four required views are looked up by id, cast
 * to their types and assigned to the activity's fields, and the close view gets a debounced
 * listener that calls closeSearch. unbind nulls those fields and removes the listener.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class SearchUserActivity_ViewBinding<T extends SearchUserActivity> extends ToolBarActivity_ViewBinding<T> {
  private View view2131755349;

  @UiThread
  public SearchUserActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Each lookup fails with the quoted description if the id is missing or the view is not of the
    // given class.
    target.searchNameEdit = Utils.findRequiredViewAsType(source, R.id.searchName, "field 'searchNameEdit'", EditText.class);
    target.lstSearhResult = Utils.findRequiredViewAsType(source, R.id.lstUser, "field 'lstSearhResult'", ListView.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", TextView.class);
    target.userNameLbl = Utils.findRequiredViewAsType(source, R.id.userNameLbl, "field 'userNameLbl'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'closeSearch'");
    view2131755349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSearch();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.searchNameEdit = null;
    target.lstSearhResult = null;
    target.userCode = null;
    target.userNameLbl = null;

    view2131755349.setOnClickListener(null);
    view2131755349 = null;
  }
}
