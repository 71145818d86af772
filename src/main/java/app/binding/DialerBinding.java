/*
 * Gives typed access to the dialer fragment's views, including its calling-info panel, keypad,
 * digit entry field and call buttons. inflate creates the layout without attaching it, adds it to
 * the parent on request, and passes the root to bind. bind resolves ten required children in a
 * fixed order. It stops at the first child it does not find and reports that child's resource name
 * through a NullPointerException. A binding is returned only when all ten are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrorix.cloudphone.R;
import com.belrorix.voxox.utils.sip.Dialpad;
import com.belrorix.voxox.utils.sip.DigitsEditText;

public final class DialerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout callingInfo;

  @NonNull
  public final TextView myCallerId;

  @NonNull
  public final TextView callRate;

  @NonNull
  public final TextView callingMethod;

  @NonNull
  public final ImageButton countryFlag;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final Dialpad dialpad;

  @NonNull
  public final DigitsEditText digits;

  @NonNull
  public final Button placeCall;

  @NonNull
  public final FloatingActionButton selectContact;

  private DialerBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout callingInfo,
      @NonNull TextView myCallerId, @NonNull TextView callRate, @NonNull TextView callingMethod,
      @NonNull ImageButton countryFlag, @NonNull ImageButton delete, @NonNull Dialpad dialpad,
      @NonNull DigitsEditText digits, @NonNull Button placeCall,
      @NonNull FloatingActionButton selectContact) {
    this.rootView = rootView;
    this.callingInfo = callingInfo;
    this.myCallerId = myCallerId;
    this.callRate = callRate;
    this.callingMethod = callingMethod;
    this.countryFlag = countryFlag;
    this.delete = delete;
    this.dialpad = dialpad;
    this.digits = digits;
    this.placeCall = placeCall;
    this.selectContact = selectContact;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false returns this layout's root rather than parent; parent still shapes the
    // root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_dialer, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerBinding bind(@NonNull View rootView) {
    // Records the id before each lookup so the failure message can name it; e.g. if only
    // selectContact is absent, the nine earlier lookups succeed and the message names
    // selectContact.
    int id;
    missingId: {
      id = R.id.Dialer_calling_info;
      RelativeLayout callingInfo = ViewBindings.findChildViewById(rootView, id);
      if (callingInfo == null) {
        break missingId;
      }

      id = R.id.Dialer_my_caller_id;
      TextView myCallerId = ViewBindings.findChildViewById(rootView, id);
      if (myCallerId == null) {
        break missingId;
      }

      id = R.id.call_rate;
      TextView callRate = ViewBindings.findChildViewById(rootView, id);
      if (callRate == null) {
        break missingId;
      }

      id = R.id.calling_method;
      TextView callingMethod = ViewBindings.findChildViewById(rootView, id);
      if (callingMethod == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageButton countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.dialpad;
      // Assigned to the Dialpad type, so if the layout declares this id with another view class,
      // the assignment throws ClassCastException rather than taking the missing-id path.
      Dialpad dialpad = ViewBindings.findChildViewById(rootView, id);
      if (dialpad == null) {
        break missingId;
      }

      id = R.id.digits;
      DigitsEditText digits = ViewBindings.findChildViewById(rootView, id);
      if (digits == null) {
        break missingId;
      }

      id = R.id.place_call;
      Button placeCall = ViewBindings.findChildViewById(rootView, id);
      if (placeCall == null) {
        break missingId;
      }

      id = R.id.selectContact;
      FloatingActionButton selectContact = ViewBindings.findChildViewById(rootView, id);
      if (selectContact == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root; callingInfo is also a RelativeLayout but is a
      // separate child, not the root.
      return new DialerBinding((RelativeLayout) rootView, callingInfo, myCallerId, callRate,
          callingMethod, countryFlag, delete, dialpad, digits, placeCall, selectContact);
    }
    // Reached only after a break; converts the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
