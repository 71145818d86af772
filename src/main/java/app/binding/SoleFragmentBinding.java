/*
 * Binds a screen that holds a single fragment container below a toolbar. Both inflate overloads
 * end in bind. bind takes the root as the layout field, finds the container and the toolbar by id,
 * and wraps the toolbar in its own binding. A missing child raises a NullPointerException that
 * names its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class SoleFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  private SoleFragmentBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout layout, @NonNull final FragmentContainerView fragmentContainer,
      @NonNull final ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.layout = layout;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoleFragmentBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoleFragmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent provides layout parameters during inflation. attachToParent true adds the root
    // afterwards and requires a non-null parent.
    final View root = inflater.inflate(R.layout.activity_sole_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoleFragmentBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The layout is the root itself, because findChildViewById never returns the root. No id is
      // set yet, but every break below comes after an assignment, so id is always set when the
      // block is left.
      final LinearLayout layout = (LinearLayout) rootView;

      id = R.id.fragment_container;
      // FragmentContainerView is only located here. Placing a fragment into it is left to the
      // caller.
      final FragmentContainerView fragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // rootView and layout point to the same LinearLayout.
      return new SoleFragmentBinding((LinearLayout) rootView, layout, fragmentContainer,
          binding_toolbar);
    }
    // Only fragment_container or toolbar can be named here, because they are the only ids looked
    // up.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
