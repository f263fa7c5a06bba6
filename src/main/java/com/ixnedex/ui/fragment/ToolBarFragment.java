/*
 * Declares an abstract subtype of BaseFragment that adds no members of its own.
 */
package com.ixnedex.ui.fragment;

public abstract class ToolBarFragment extends BaseFragment {

}
