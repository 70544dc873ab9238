/*
 * Binds the inflated country_selector_activity layout to typed fields: seven direct child views,
 * one nested SearchBarBinding for the included search bar, and the LinearLayout root. inflate
 * builds the view tree and hands it to bind, which resolves each id in order. The binding is
 * constructed only if every view is present; otherwise bind throws with the name of the first
 * missing id.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.SideBar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CountrySelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView alphabeticTxt;

  @NonNull
  public final ListView countryList;

  @NonNull
  public final RelativeLayout mainHead;

  /**
   * Holds a nested binding rather than a view; its children are resolved by SearchBarBinding.bind
   * while this class's bind runs.
   */
  @NonNull
  public final SearchBarBinding searchBar;

  @NonNull
  public final CustomTextView selectedCountryCode;

  @NonNull
  public final CustomTextView selectedCountryName;

  @NonNull
  public final SideBar sidebar;

  @NonNull
  public final CustomTextView tvTitleBack;

  private CountrySelectorBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView alphabeticTxt, @NonNull ListView countryList,
      @NonNull RelativeLayout mainHead, @NonNull SearchBarBinding searchBar,
      @NonNull CustomTextView selectedCountryCode, @NonNull CustomTextView selectedCountryName,
      @NonNull SideBar sidebar, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.alphabeticTxt = alphabeticTxt;
    this.countryList = countryList;
    this.mainHead = mainHead;
    this.searchBar = searchBar;
    this.selectedCountryCode = selectedCountryCode;
    this.selectedCountryName = selectedCountryName;
    this.sidebar = sidebar;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountrySelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountrySelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here; it must be non-null when attachToParent is
    // true, since addView is then called on it.
    View root = inflater.inflate(ResourceIds2.country_selector_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountrySelectorBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the view that could not be found.
    int id;
    missingId: {
      id = ResourceIds.alphabeticTxt;
      CustomTextView alphabeticTxt = ViewBindings.findChildViewById(rootView, id);
      if (alphabeticTxt == null) {
        break missingId;
      }

      id = ResourceIds.countryList;
      ListView countryList = ViewBindings.findChildViewById(rootView, id);
      if (countryList == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      // The included search bar is looked up as a generic View under this include id, then handed
      // to SearchBarBinding.bind.
      id = ResourceIds.search_bar_layout;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a view missing inside the search bar layout is
      // reported from SearchBarBinding.bind before selectedCountryCode and the later ids are
      // checked.
      SearchBarBinding binding_searchBar = SearchBarBinding.bind(searchBar);

      id = ResourceIds.selectedCountryCode;
      CustomTextView selectedCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (selectedCountryCode == null) {
        break missingId;
      }

      id = ResourceIds.selectedCountryName;
      CustomTextView selectedCountryName = ViewBindings.findChildViewById(rootView, id);
      if (selectedCountryName == null) {
        break missingId;
      }

      id = ResourceIds.sidebar;
      SideBar sidebar = ViewBindings.findChildViewById(rootView, id);
      if (sidebar == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // Casting requires the layout root to be a LinearLayout, otherwise ClassCastException is
      // thrown after all lookups passed.
      return new CountrySelectorBinding((LinearLayout) rootView, alphabeticTxt, countryList,
          mainHead, binding_searchBar, selectedCountryCode, selectedCountryName, sidebar,
          tvTitleBack);
    }
    // Reports the resource name of only the first id that failed, in the top-to-bottom order of
    // the checks above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
