/*
 * Binds the messages screen. It holds a send button, a character count, a message list, a text
 * input, an SMS id banner and a toolbar. inflate inflates the layout and passes its root to bind.
 * bind resolves the six children in order, wrapping the toolbar in its own binding. It throws a
 * NullPointerException that names the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belrorix.cloudphone.R;

public final class UniversalMessagesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final TextView characterCount;

  @NonNull
  public final ListView list;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final TextView smsIdBanner;

  @NonNull
  public final ToolbarBinding toolbar;

  private UniversalMessagesBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageButton sendButton, @NonNull final TextView characterCount,
      @NonNull final ListView list, @NonNull final EditText messageInput,
      @NonNull final TextView smsIdBanner, @NonNull final ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.sendButton = sendButton;
    this.characterCount = characterCount;
    this.list = list;
    this.messageInput = messageInput;
    this.smsIdBanner = smsIdBanner;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UniversalMessagesBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UniversalMessagesBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent gives layout parameters while attach stays false. attachToParent true then adds
    // the view and needs a non-null parent.
    final View root = inflater.inflate(R.layout.activity_universal_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UniversalMessagesBinding bind(@NonNull final View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.action_send_message;
      // The send control must be an ImageButton under the action_send_message id, or the cast
      // throws ClassCastException.
      final ImageButton sendButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.character_count;
      final TextView characterCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (characterCount == null) {
        break missingId;
      }

      // This lookup uses the platform's android.R.id.list rather than the app's R class. If the
      // list is missing, getResourceName reports it under the android package.
      id = android.R.id.list;
      final ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.message_input;
      final EditText messageInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.sms_id_banner;
      final TextView smsIdBanner = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (smsIdBanner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      final ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a LinearLayout. The list, input and banner are only located here, and
      // filling them is left to the caller.
      return new UniversalMessagesBinding((LinearLayout) rootView, sendButton, characterCount, list,
          messageInput, smsIdBanner, binding_toolbar);
    }
    // For example, a layout without sms_id_banner breaks out after four successful lookups, and
    // the message names sms_id_banner.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
