/*
 * Binds the support screen. It holds debug and email icons, three rows (account, debug and email),
 * a caption text and a toolbar. Both inflate overloads pass the inflated root to bind. bind
 * resolves seven children by id and wraps the toolbar in its own binding. It throws a
 * NullPointerException naming the first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class SupportBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView debugIcon;

  @NonNull
  public final ImageButton emailIcon;

  @NonNull
  public final RelativeLayout accountRow;

  @NonNull
  public final RelativeLayout debugRow;

  @NonNull
  public final RelativeLayout emailRow;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ToolbarBinding toolbar;

  private SupportBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView debugIcon,
      @NonNull final ImageButton emailIcon, @NonNull final RelativeLayout accountRow,
      @NonNull final RelativeLayout debugRow, @NonNull final RelativeLayout emailRow,
      @NonNull final TextView caption, @NonNull final ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.debugIcon = debugIcon;
    this.emailIcon = emailIcon;
    this.accountRow = accountRow;
    this.debugRow = debugRow;
    this.emailRow = emailRow;
    this.caption = caption;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent true adds the root to parent after inflation, so parent must be non-null in
    // that case.
    final View root = inflater.inflate(R.layout.activity_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The icons use Support_ prefixed ids, while the rows use the plain ids account, debug and
      // email.
      id = R.id.Support_debug_icon;
      final ImageView debugIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (debugIcon == null) {
        break missingId;
      }

      id = R.id.Support_email_icon;
      // The email icon must be an ImageButton while the debug icon is a plain ImageView. Swapping
      // their types in the layout throws ClassCastException.
      final ImageButton emailIcon = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (emailIcon == null) {
        break missingId;
      }

      id = R.id.account;
      // The rows are exposed as RelativeLayouts. Attaching click handling to them is left to the
      // caller.
      final RelativeLayout accountRow = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (accountRow == null) {
        break missingId;
      }

      id = R.id.debug;
      final RelativeLayout debugRow = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (debugRow == null) {
        break missingId;
      }

      id = R.id.email;
      final RelativeLayout emailRow = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailRow == null) {
        break missingId;
      }

      id = R.id.textView4;
      // caption is resolved from the id textView4, so renaming that id in the layout breaks this
      // lookup.
      final TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is resolved last, so a missing toolbar is reported only once the six earlier
      // views are present.
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a LinearLayout for this cast to succeed.
      return new SupportBinding((LinearLayout) rootView, debugIcon, emailIcon, accountRow, debugRow,
          emailRow, caption, binding_toolbar);
    }
    // id names the failed step. For example, a missing email row yields a message ending in the
    // email id's resource name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
