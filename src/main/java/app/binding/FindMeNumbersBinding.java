/*
 * Binds the activity_find_me_numbers layout: a LinearLayout root with a list and its section, two
 * ordering buttons, a save button and its container, an on/off switch, a progress bar and an
 * included toolbar. inflate builds the tree and passes it to bind, which checks the nine children
 * in a fixed order and stops at the first absent one. The toolbar is found as a plain View and
 * then wrapped by ToolbarBinding.bind, so its contents are checked by that class. The resulting
 * nested binding is exposed instead of the raw view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class FindMeNumbersBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView findMeList;

  @NonNull
  public final LinearLayout findMeListSection;

  @NonNull
  public final Button reachMeInOrder;

  @NonNull
  public final Button reachMeSimultaneously;

  @NonNull
  public final Button save;

  @NonNull
  public final LinearLayout saveOption;

  @NonNull
  public final SwitchCompat switchOnOff;

  @NonNull
  public final ProgressBar syncProgress;

  /**
   * Nested binding for the included toolbar, built by ToolbarBinding.bind during bind.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private FindMeNumbersBinding(@NonNull LinearLayout rootView, @NonNull ListView findMeList,
      @NonNull LinearLayout findMeListSection, @NonNull Button reachMeInOrder,
      @NonNull Button reachMeSimultaneously, @NonNull Button save,
      @NonNull LinearLayout saveOption, @NonNull SwitchCompat switchOnOff,
      @NonNull ProgressBar syncProgress, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.findMeList = findMeList;
    this.findMeListSection = findMeListSection;
    this.reachMeInOrder = reachMeInOrder;
    this.reachMeSimultaneously = reachMeSimultaneously;
    this.save = save;
    this.saveOption = saveOption;
    this.switchOnOff = switchOnOff;
    this.syncProgress = syncProgress;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindMeNumbersBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent: the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindMeNumbersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. When attachToParent is true the root is added explicitly, which
    // requires the parent to be non-null.
    View root = inflater.inflate(R.layout.activity_find_me_numbers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindMeNumbersBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.find_me_list;
      ListView findMeList = ViewBindings.findChildViewById(rootView, id);
      if (findMeList == null) {
        break missingId;
      }

      id = R.id.find_me_list_section;
      LinearLayout findMeListSection = ViewBindings.findChildViewById(rootView, id);
      if (findMeListSection == null) {
        break missingId;
      }

      id = R.id.reach_me_in_order;
      Button reachMeInOrder = ViewBindings.findChildViewById(rootView, id);
      if (reachMeInOrder == null) {
        break missingId;
      }

      id = R.id.reach_me_simultaneously;
      Button reachMeSimultaneously = ViewBindings.findChildViewById(rootView, id);
      if (reachMeSimultaneously == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.save_option;
      LinearLayout saveOption = ViewBindings.findChildViewById(rootView, id);
      if (saveOption == null) {
        break missingId;
      }

      id = R.id.switch_on_off;
      SwitchCompat switchOnOff = ViewBindings.findChildViewById(rootView, id);
      if (switchOnOff == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because only the included layout's root is needed here; its
      // contents are resolved by ToolbarBinding.bind next.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check, so ToolbarBinding.bind always receives a non-null view,
      // and any exception it throws propagates from this call.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Arguments follow the constructor's parameter order. The cast requires the layout root to
      // be a LinearLayout.
      return new FindMeNumbersBinding((LinearLayout) rootView, findMeList, findMeListSection,
          reachMeInOrder, reachMeSimultaneously, save, saveOption, switchOnOff, syncProgress,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
