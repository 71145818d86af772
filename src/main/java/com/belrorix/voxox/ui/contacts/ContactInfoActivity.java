/*
 * Shows one device contact's details, identified by the "AndroidId" int extra, and lets the user
 * call, text, email, map, edit or star it. onCreate wires the views and observes
 * ContactSearchViewModel results for that id. Each emission goes through bindContact, which
 * rebuilds the item list, sets the name, company and avatar, and records the favorite state. Taps
 * on list items come back through onItemClicked and are routed by item type and action. Editing
 * and starring check contacts permissions through EasyPermissions, whose grants and denials return
 * through the PermissionCallbacks methods. Scrolling moves the contact name into the action bar
 * title once the name view leaves the visible area.
 */
package com.belrorix.voxox.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.cloudphone.R;
import app.ui.AvatarManager;
import app.ui.ContactManager;
import app.util.SystemSettingsUtil;
import app.domain.Contact;
import app.domain.Contact2;
import audio.AudioRouter;
import com.belrorix.voxox.sip.SipCallsStateMachine;
import app.adapter.ContactInfoAdapter;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

import shared.core.app.util.ActivityLauncher;
import app.util.AnalyticsTracker;
import app.util.ContactPhotos;
import app.util.DialogHelper;
import util.IntentChooser;
import app.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ContactInfoActivity extends AppCompatActivity implements ContactInfoAdapter.ContactInfoClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Passed with the edit launch and matched again in onActivityResult.
     */
    private static final int CONTACT_EDIT_REQUEST_CODE = 1000;

    private TextView nameView;
    private TextView companyView;
    private RecyclerView itemsList;
    private NestedScrollView scrollView;

    private ImageView avatarView;
    private ImageView fullAvatarView;

    /**
     * Read from the "AndroidId" extra. It keys the ViewModel query, the starred lookup, the
     * avatar, the photo and the edit launch.
     */
    private int contactId;

    /**
     * Ensures the divider decoration is added only once, even though bindContact runs for every
     * emission; adding it again would draw extra dividers.
     */
    private boolean detailsLoaded;

    /**
     * Generated on the first bind and reused afterwards. It is also the fallback for the full
     * avatar when the contact has no photo.
     */
    private Bitmap avatarBitmap;

    private boolean isFavorite;
    /**
     * Filled on the first showFullAvatar call, from the contact photo or from avatarBitmap, so the
     * photo is loaded at most once.
     */
    private Bitmap fullAvatarBitmap;

    private void toggleFavorite(MenuItem item) {
        boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_CONTACTS);
        if (!hasPermission) {
            // The request shows a system prompt whose answer arrives later through
            // onRequestPermissionsResult. The re-check reads the permission state at this moment.
            EasyPermissions.requestPermissions(this, getString(R.string.info_rational_write_contacts_permissions), 5003, Manifest.permission.WRITE_CONTACTS);
            hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_CONTACTS);
        }
        if (hasPermission) {
            int icon;
            // Only the local flag and the menu icon are flipped here. The contact is then searched
            // again by its id as a string.
            isFavorite = !isFavorite;
            if (isFavorite) {
                icon = R.drawable.ic_favorite_on;
            } else {
                icon = R.drawable.ic_favorite_off;
            }
            item.setIcon(icon);
            ContactSearch.INSTANCE.search(String.valueOf(contactId));
        }
    }

    /**
     * Build the list of items from the contact details.
     *
     * @param contact : Contact details model.
     * @return : List of contact items to be displayed.
     */
    private List<ContactInfoAdapter.ContactInfoItem> buildListItems(Contact contact) {
        // The Number header is always added, even when the contact has no phone numbers. The
        // email, address and birthday sections appear only when present. For example, one number,
        // one email, no address and a birthday give six items: HEADER, NUMBER, HEADER, EMAIL,
        // HEADER, BIRTHDAY.
        List<ContactInfoAdapter.ContactInfoItem> items = new ArrayList<>();
        items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.HEADER, getString(R.string.title_number)));
        for (Contact2 entry : contact.getPhoneNumbers()) {
            // Each NUMBER item takes entry.getName() and entry.getEmail() as its two text values.
            items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.NUMBER, entry.getName(), entry.getEmail()));
        }
        if (!contact.getEmails().isEmpty()) {
            items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.HEADER, getString(R.string.title_email)));
            for (String email : contact.getEmails()) {
                items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.EMAIL, email));
            }
        }
        if (!TextUtils.isEmpty(contact.getAddress())) {
            items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.HEADER, getString(R.string.title_address)));
            items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.POSTAL_ADDRESS, contact.getAddress()));
        }
        if (!TextUtils.isEmpty(contact.getBirthday())) {
            items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.HEADER, getString(R.string.title_birthday)));
            items.add(new ContactInfoAdapter.ContactInfoItem(ContactInfoAdapter.ContactInfoType.BIRTHDAY, contact.getBirthday()));
        }
        return items;
    }

    private void startEditContact(int contactId) {
        ActivityLauncher.LaunchRequest.IntentBuilder builder = new ActivityLauncher.LaunchRequest.IntentBuilder();
        // Launching in EDIT mode with CONTACT_EDIT_REQUEST_CODE makes the result return to
        // onActivityResult.
        builder.setMode(ActivityLauncher.LaunchRequest.LaunchMode.EDIT);
        builder.setContactId(contactId);
        builder.setRequestCode(CONTACT_EDIT_REQUEST_CODE);
        ActivityLauncher.launch(this, builder.build());
    }

    private void openMaps(String address) {
        // The address text is appended directly to the navigation URI. setPackage limits the
        // intent to the Maps app instead of offering a chooser.
        Uri mapIntentUrl = Uri.parse("google.navigation:q=" + address);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapIntentUrl);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * Loads the contact's photo. The {@link ContactInfoActivity#fullAvatarBitmap}
     * is used for the full avatar display and is only set at the first
     * access.
     *
     * @param context : Current context.
     * @return : Bitmap
     */
    private Bitmap loadContactPhoto(Context context) {
        // Returns the display photo for contactId, which may be null. It does not assign
        // fullAvatarBitmap; showFullAvatar does that and handles a null result.
        return ContactPhotos.getDisplayPhoto(context, contactId);
    }

    /**
     * Create an avatar bitmap for the contact name.
     *
     * @return : Avatar bitmap.
     */
    private Bitmap createAvatar(String contactName) {
        // The generated avatar depends on contactId and the display name, drawn in the
        // contact-details color style.
        return AvatarManager.INSTANCE.getContactAvatar(contactId, contactName, AvatarManager.AvatarStyle.WithColorForContactDetails);
    }

    /**
     * Show the contact name as the action bar title once the name view is scrolled out of sight.
     */
    private void updateTitleVisibility() {
        // getDrawingRect gives the visible area in scroll coordinates, so its top is the current
        // scroll offset. The title appears once that offset passes the name's bottom edge plus 20
        // px. For example, with the name at y=300 and height 60, it appears when the offset
        // exceeds 380; otherwise the title is cleared.
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);
        float y = nameView.getY();
        float h = nameView.getHeight();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (scrollBounds.top > (y + h + 20)) {
                // The isEmpty check sets the title only once per scroll-out, instead of on every
                // scroll event. The second setTitle replaces the first with a bold HTML version in
                // the primary color.
                if (actionBar != null && TextUtils.isEmpty(actionBar.getTitle())) {
                    String name = nameView.getText().toString();
                    actionBar.setTitle(name);
                    actionBar.setTitle(Html.fromHtml("<font color=\"" + getResources().getColor(R.color.primary) + "\"><b>" + name + " </font>"));
                }
            } else {
                actionBar.setTitle("");
            }
        }
    }

    private void handleItemAction(ContactInfoAdapter.ContactInfoItem item, ContactInfoAdapter.ContactInfoAction action) {
        // Numbers support CALL and SMS. Emails and addresses ignore the action. Headers and
        // birthdays fall through and do nothing.
        if (item.isNumber()) {
            if (ContactInfoAdapter.ContactInfoAction.CALL == action) {
                callNumber(item.getText());
            } else if (ContactInfoAdapter.ContactInfoAction.SMS == action) {
                sendSms(item.getText());
            }
        } else if (item.isEmail()) {
            sendEmail(item.getText());
        } else if (item.isPostalAddress()) {
            openMaps(item.getText());
        }
    }

    private void showFullAvatar(View view) {
        // The full-size avatar replaces both the small avatar and the item list; tapping it runs
        // hideFullAvatar to restore them.
        findViewById(R.id.ContactInfo_mainAvatarView).setVisibility(View.GONE);
        findViewById(R.id.ContactInfo_items_layout).setVisibility(View.GONE);
        fullAvatarView.setVisibility(View.VISIBLE);
        // When there is no photo, only the field is set to the generated avatar. fullAvatarView
        // already shows that avatar because bindContact placed it there.
        if (fullAvatarBitmap == null) {
            Bitmap bitmap = loadContactPhoto(ContactInfoActivity.this);
            if (bitmap != null) {
                fullAvatarBitmap = bitmap;
                fullAvatarView.setImageBitmap(fullAvatarBitmap);
            } else {
                fullAvatarBitmap = avatarBitmap;
            }
        }
    }

    private void hideFullAvatar(View view) {
        findViewById(R.id.ContactInfo_mainAvatarView).setVisibility(View.VISIBLE);
        findViewById(R.id.ContactInfo_items_layout).setVisibility(View.VISIBLE);
        fullAvatarView.setVisibility(View.GONE);
    }

    private void bindContact(Contact details) {
        itemsList.setVisibility(View.VISIBLE);
        // A new adapter is built for every emission, so the list always reflects the latest
        // details.
        ContactInfoAdapter adapter = new ContactInfoAdapter(this, buildListItems(details), ContactInfoActivity.this);
        itemsList.setAdapter(adapter);
        /* Set the user name and company. */
        nameView.setText(details.getDisplayName());
        companyView.setText(details.getCompany());
        /* Set the avatar. */
        if (avatarBitmap == null) {
            avatarBitmap = createAvatar(details.getDisplayName());
        }
        avatarView.setImageBitmap(avatarBitmap);
        fullAvatarView.setImageBitmap(avatarBitmap);
        // onCreateOptionsMenu reads this flag to choose the favorite icon when the menu is built.
        isFavorite = details.isFavorite();
        if (!detailsLoaded) {
            detailsLoaded = true;
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemsList.addItemDecoration(itemDecoration);
        }
        ContactManager.INSTANCE.refreshRatesIfRequired(details);
    }

    private void onContentScrolled(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateTitleVisibility();
    }

    private void requestContactsPermission() {
        boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS);
        // Editing requires READ_CONTACTS. When it is missing, the request uses the contacts list
        // request code, and a grant resumes the edit in onPermissionsGranted.
        if (!hasPermission) {
            /* Read permission is not granted. */
            EasyPermissions.requestPermissions(this, getString(R.string.info_rational_read_contacts_permissions), ContactsListFragment.REQUEST_CONTACTS_PERMISSION, Manifest.permission.READ_CONTACTS);
        } else {
            startEditContact(contactId);
        }
    }

    private void callNumber(String number) {
        // Keeps only the text before the first ',' or '#', since the split limit is 2. For
        // example, "5551234,22#" becomes "5551234", and a number starting with ',' becomes an
        // empty string.
        SipCallsStateMachine.INSTANCE.placeCallWithListener(ContactInfoActivity.this, number.split("[,#]", 2)[0], AnalyticsTracker.CallSource.CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON);
    }

    /**
     * Create and display an action chooser dialog for the user to send an email.
     *
     * @param email : Email address to send the email to.
     */
    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email. The address is
        // passed as a one-element array because EXTRA_EMAIL takes a String array.
        intent.setType("message/rfc822");
        String emailTo[] = {email};
        intent.putExtra(Intent.EXTRA_EMAIL, emailTo);
        IntentChooser.launchChooser(ContactInfoActivity.this, intent, getString(R.string.title_choose_email_account));
    }

    /**
     * Method to send an SMS from the contact info screen.
     *
     * @param number : Phone number to send SMS to.
     */
    private void sendSms(String number) {
        // SMS opens only for numbers valid as E.164 in the device's country code, upper-cased; any
        // other number shows an error toast.
        boolean fullySupported = PhoneNumbers.isValidE164(number, SystemSettingsUtil.getCountryCode().toUpperCase());

        if (fullySupported) {
            Intent intent = new Intent(ContactInfoActivity.this, UniversalMessagingActivity.class);
            // CLEAR_TOP brings an existing messaging activity in this task to the front and closes
            // the activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ContactPhoneNumber", number);
            intent.putExtra("PopupKeypad", true);
            startActivity(intent);
        }else {
            DialogHelper.postLongToast(R.string.error_phone_number);
        }
    }

    @Override
    public void onItemClicked(ContactInfoAdapter.ContactInfoItem item, ContactInfoAdapter.ContactInfoAction action) {
        handleItemAction(item, action);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // Each denied permission is reported along with whether it was permanently denied.
        for (String permission : permissions) {
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.trackPermission(permission, false,
                    EasyPermissions.permissionPermanentlyDenied(this, permission));
        }
        // After a permanent denial the system no longer prompts, so the only route left is the app
        // settings screen this dialog offers.
        boolean neverAskAgain = EasyPermissions.somePermissionPermanentlyDenied(this, permissions);
        if (neverAskAgain) {
            // Show permission disabled dialog.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any edit result except RESULT_CANCELED, including RESULT_OK, triggers the sync.
        if (CONTACT_EDIT_REQUEST_CODE == requestCode && Activity.RESULT_CANCELED != resultCode) {
            AudioRouter.INSTANCE.sync();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        Intent data = getIntent();
        // -1 is the default when the extra is absent. finish() only schedules the close, so the
        // rest of onCreate still runs.
        contactId = data.getIntExtra("AndroidId", -1);
        if (contactId <= 0) {
            finish();
        }
        avatarView = findViewById(R.id.ContactInfo_avatar);
        fullAvatarView = findViewById(R.id.ContactInfo_fullAvatarView);
        nameView = findViewById(R.id.ContactInfo_contactName);
        companyView = findViewById(R.id.ContactInfo_company);
        avatarView.setOnClickListener(view -> showFullAvatar(view));
        fullAvatarView.setOnClickListener(view -> hideFullAvatar(view));
        scrollView = findViewById(R.id.ContactInfo_nestedScrollView);
        itemsList = findViewById(R.id.ContactInfo_items);
        itemsList.setLayoutManager(new LinearLayoutManager(itemsList.getContext(),
                LinearLayoutManager.VERTICAL, false));
        detailsLoaded = false;
        ContactSearchViewModel model = new ViewModelProvider(this).get(ContactSearchViewModel.class);
        // The observer is tied to this activity's lifecycle. bindContact runs for each result
        // while the activity is started.
        model.observeResults(Integer.toString(contactId)).observe(this, details -> bindContact(details));
        // The cast selects NestedScrollView's listener overload over View's for the lambda, which
        // gives it NestedScrollView's parameter list.
        scrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> onContentScrolled(view, scrollX, scrollY, oldScrollX, oldScrollY));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar != null) {
                // The title starts empty, so updateTitleVisibility's isEmpty check lets the name
                // be shown once the name view scrolls away.
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorBgApp)));

                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(ContactInfoActivity.this);
        inflater.inflate(R.menu.contact_info_options_menu, menu);
        menu.findItem(R.id.edit_contact_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem favoriteItem = menu.findItem(R.id.favorite_contact_icon);
        // Only the "on" icon is applied here; otherwise the icon from the menu resource stays.
        if (isFavorite) {
            favoriteItem.setIcon(R.drawable.ic_favorite_on);
        }
        favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
            case android.R.id.home:
            // An item id of 0 is treated like home and closes the screen.
            case 0:
                finish();
                return true;
            case R.id.edit_contact_icon:
                requestContactsPermission();
                return true;
            case R.id.favorite_contact_icon:
                toggleFavorite(item);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // EasyPermissions matches the result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ContactInfoActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible. Without READ_CONTACTS the screen
        // closes; with it, the starred state is reloaded.
        boolean hasPermission = EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS);
        if (hasPermission) {
            isFavorite = ContactManager.INSTANCE.isStarred(String.valueOf(contactId));
        } else {
            finish();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        for (String permission : permissions) {
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.trackPermission(permission, true, false);
        }
        // A 5001 grant hands the granted list to placeCallFromNumbers. The contacts request code
        // resumes the edit started by requestContactsPermission. Other codes, such as 5003 from
        // toggleFavorite, are only tracked.
        if (5001 == requestCode) {
            SipCallsStateMachine.INSTANCE.placeCallFromNumbers(ContactInfoActivity.this, permissions);
        } else if (ContactsListFragment.REQUEST_CONTACTS_PERMISSION == requestCode) {
            startEditContact(contactId);
        }
    }

}
