/*
 * Binds the splash screen. It holds a logo, a progress text, a progress bar and a ViewPager under
 * a RelativeLayout root. inflate inflates the layout and optionally attaches it, then calls bind.
 * bind resolves the four views by id in order and throws a NullPointerException naming the first
 * absent one. Otherwise it returns a binding with all fields set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class SplashscreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ViewPager viewPager;

  private SplashscreenBinding(@NonNull final RelativeLayout rootView, @NonNull final ImageView logo,
      @NonNull final TextView progressText, @NonNull final ProgressBar progressBar,
      @NonNull final ViewPager viewPager) {
    this.rootView = rootView;
    this.logo = logo;
    this.progressText = progressText;
    this.progressBar = progressBar;
    this.viewPager = viewPager;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashscreenBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashscreenBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent shapes layout parameters without attaching. Attachment follows only when
    // requested and needs a non-null parent.
    final View root = inflater.inflate(R.layout.activity_splashscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashscreenBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.logo;
      final ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progressText;
      final TextView progressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // The ids do not follow the field names' casing (progressText, progressbar, viewpager). The
      // layout must use exactly these ids for the lookups to succeed.
      id = R.id.progressbar;
      final ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      // This must be the androidx ViewPager class, or the cast throws ClassCastException.
      final ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast to RelativeLayout happens last, after all four children are found.
      return new SplashscreenBinding((RelativeLayout) rootView, logo, progressText, progressBar,
          viewPager);
    }
    // For example, a layout lacking viewpager fails here with viewpager's resource name in the
    // message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
