/*
 * Binds the in_call_main layout, a RelativeLayout root containing the active-calls grid, answer
 * controls and a blackout overlay. It also holds a recording section with its timer, and a
 * waiting-call section with two avatars, a name, a timer and controls. inflate builds the tree and
 * hands it to bind. bind looks up the eleven children in a fixed order and aborts at the first
 * missing one with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.calling.InCallAnswerControls;
import com.belrorix.voxox.ui.calling.InCallInfoGrid;

public final class InCallMainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final InCallInfoGrid activeCallsGrid;

  @NonNull
  public final InCallAnswerControls answerControls;

  @NonNull
  public final FrameLayout blackout;

  @NonNull
  public final RelativeLayout recording;

  @NonNull
  public final Chronometer recordingTimer;

  @NonNull
  public final ImageView waitingAvatar1;

  @NonNull
  public final ImageView waitingAvatar2;

  @NonNull
  public final LinearLayout waitingAvatars;

  @NonNull
  public final TextView waitingContactDisplayName;

  @NonNull
  public final RelativeLayout waitingControls;

  @NonNull
  public final Chronometer waitingTime;

  /**
   * Parameters are ordered by lookup sequence in bind, not by field declaration order, and the
   * call at the end of bind must keep the two in step. Several parameters share a type, so a swap
   * would still compile. For example, recordingTimer and waitingTime are both Chronometer, so
   * exchanging them would compile yet show the wrong timer.
   */
  private InCallMainBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout blackout, @NonNull Chronometer recordingTimer,
      @NonNull ImageView waitingAvatar1, @NonNull ImageView waitingAvatar2,
      @NonNull LinearLayout waitingAvatars, @NonNull TextView waitingContactDisplayName,
      @NonNull Chronometer waitingTime, @NonNull InCallInfoGrid activeCallsGrid,
      @NonNull InCallAnswerControls answerControls, @NonNull RelativeLayout recording,
      @NonNull RelativeLayout waitingControls) {
    this.rootView = rootView;
    this.activeCallsGrid = activeCallsGrid;
    this.answerControls = answerControls;
    this.blackout = blackout;
    this.recording = recording;
    this.recordingTimer = recordingTimer;
    this.waitingAvatar1 = waitingAvatar1;
    this.waitingAvatar2 = waitingAvatar2;
    this.waitingAvatars = waitingAvatars;
    this.waitingContactDisplayName = waitingContactDisplayName;
    this.waitingControls = waitingControls;
    this.waitingTime = waitingTime;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InCallMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No-parent overload: the root is neither given parent layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InCallMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterward only if asked, which requires a non-null parent in
    // that case.
    View root = inflater.inflate(R.layout.in_call_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InCallMainBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its resource name.
    int id;
    missingId: {
      // The order of these lookups decides which ID is reported when several are absent, since
      // only the first is named.
      id = R.id.InCallBlackOut;
      FrameLayout blackout = ViewBindings.findChildViewById(rootView, id);
      if (blackout == null) {
        break missingId;
      }

      id = R.id.InCallRecording_Timer;
      Chronometer recordingTimer = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimer == null) {
        break missingId;
      }

      id = R.id.InCallWaiting_avatar1;
      ImageView waitingAvatar1 = ViewBindings.findChildViewById(rootView, id);
      if (waitingAvatar1 == null) {
        break missingId;
      }

      id = R.id.InCallWaiting_avatar2;
      ImageView waitingAvatar2 = ViewBindings.findChildViewById(rootView, id);
      if (waitingAvatar2 == null) {
        break missingId;
      }

      id = R.id.InCallWaitingAvatars;
      LinearLayout waitingAvatars = ViewBindings.findChildViewById(rootView, id);
      if (waitingAvatars == null) {
        break missingId;
      }

      id = R.id.InCallWaiting_contact_display_name;
      TextView waitingContactDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (waitingContactDisplayName == null) {
        break missingId;
      }

      id = R.id.InCallWaiting_Time;
      Chronometer waitingTime = ViewBindings.findChildViewById(rootView, id);
      if (waitingTime == null) {
        break missingId;
      }

      id = R.id.activeCallsGrid;
      // Assigning to InCallInfoGrid casts the found view. A different view type under this ID
      // throws ClassCastException rather than reaching the null check.
      InCallInfoGrid activeCallsGrid = ViewBindings.findChildViewById(rootView, id);
      if (activeCallsGrid == null) {
        break missingId;
      }

      id = R.id.inCallAnswerControls;
      InCallAnswerControls answerControls = ViewBindings.findChildViewById(rootView, id);
      if (answerControls == null) {
        break missingId;
      }

      id = R.id.inCallRecording;
      RelativeLayout recording = ViewBindings.findChildViewById(rootView, id);
      if (recording == null) {
        break missingId;
      }

      id = R.id.inCallWaitingControls;
      RelativeLayout waitingControls = ViewBindings.findChildViewById(rootView, id);
      if (waitingControls == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The cast requires a RelativeLayout
      // root.
      return new InCallMainBinding((RelativeLayout) rootView, blackout, recordingTimer,
          waitingAvatar1, waitingAvatar2, waitingAvatars, waitingContactDisplayName, waitingTime,
          activeCallsGrid, answerControls, recording, waitingControls);
    }
    // id still holds the ID set just before the failing lookup. For example, a missing
    // inCallRecording leaves id at R.id.inCallRecording after the ten earlier lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
