/*
 * Hosts the main screen: a five-page swipe pager with an icon-only tab strip that opens on the
 * conversation page. Its pages are contacts, conversations, favourites, groups and settings.
 * onCreate runs its steps in a fixed order: find the views, create the page fragments or take them
 * back from the fragment manager, wire the pager and tabs, then set up the lists. It also offers
 * to make the app the default SMS app. It has a runtime-permission helper whose grant results are
 * passed back to the contacts or conversation page so that page can load its data.
 */
package com.renvanex.nrtm.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.renvanex.nrtm.MySmsApplication;
import com.renvanex.nrtm.R;
import com.renvanex.nrtm.constants.ConstantsDefination;
import com.renvanex.nrtm.fragments.ContactFragment;
import com.renvanex.nrtm.fragments.ConversationFragment;
import com.renvanex.nrtm.fragments.FavoriteFragment;
import com.renvanex.nrtm.fragments.GroupFragment;
import com.renvanex.nrtm.fragments.SettingsFragment;
import com.renvanex.nrtm.model.FavouriteContactModel;
import com.renvanex.nrtm.model.SelectUser;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements ConstantsDefination {

    /**
     * Set in onResume and cleared in onDestroy, so it is null before the first resume and after
     * the activity is destroyed; readers must check for null.
     */
    public static HomeActivity homeActivity;

    public Boolean isSimpleConversation = false;

    public int array_dummy_images[] = {R.drawable.user_blue, R.drawable.user_dark_blue, R.drawable.user_dark_orange, R.drawable.user_dark_purple, R.drawable.user_green, R.drawable.user_orange, R.drawable.user_pure_green, R.drawable.user_purple, R.drawable.user_red};

    private ViewPager viewpager;
    private TabLayout sliding_tabs;

    /**
     * Icons in the same order as the pages added in setupViewPager; setupTabIcons reads indexes 0
     * to 4.
     */
    private int tabIcons[] = {R.drawable.icon_profile, R.drawable.icon_chat, R.drawable.icon_favorite, R.drawable.icon_group, R.drawable.icon_settings};
    private Integer currentTabPosition;

    /**
     * Both lists are created empty in init, so they stay null until onCreate has run.
     */
    public ArrayList<SelectUser> store_contactsList;
    public ArrayList<FavouriteContactModel> selectedContacts;

    private ContactFragment contactFragment;
    public ConversationFragment conversationFragment;
    public FavoriteFragment favoriteFragment;
    private GroupFragment groupFragment;
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySmsApplication.crashLytics(this);

        setContentView(R.layout.my_first);
        // The order matters: setupViewPager needs the fragments from init_fragment,
        // setupWithViewPager needs the views from findIDs, and setupTabIcons needs the five tabs
        // that setupWithViewPager builds from the adapter.
        findIDs();
        init_fragment();
        init_tabsWithViewPager();
        init();

        // Telephony.Sms.getDefaultSmsPackage exists from API 19, hence the version test; while
        // another app holds the default role, the prompt appears on every creation, recreations
        // included.
        if (Build.VERSION.SDK_INT > 18) {
            String myPackageName = getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                dialog_show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Assigned here rather than in onCreate, so the field points at this instance each time it
        // comes back to the foreground.
        homeActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homeActivity = null;
    }

    @Override
    public void onBackPressed() {
        // Back only reaches the conversation page, through goBack, when that page is the current
        // one; FragmentPagerAdapter sets the visible hint on the page being shown.
        if (conversationFragment != null && conversationFragment.getUserVisibleHint()) {
            conversationFragment.goBack();
        }
    }


    private void findIDs() {
        sliding_tabs = (TabLayout) findViewById(R.id.sliding_tabs);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void init_fragment() {
        // Positions 0 to 4 must match the order of the addFragment calls in setupViewPager,
        // because the tag that restoredFragment looks up contains the page position.
        contactFragment = (ContactFragment) restoredFragment(0, new ContactFragment());
        conversationFragment = (ConversationFragment) restoredFragment(1, new ConversationFragment());
        favoriteFragment = (FavoriteFragment) restoredFragment(2, new FavoriteFragment());
        groupFragment = (GroupFragment) restoredFragment(3, new GroupFragment());
        settingsFragment = (SettingsFragment) restoredFragment(4, new SettingsFragment());
    }

    /**
     * After a recreation the pager shows the fragments the fragment manager restored, under the
     * tag FragmentPagerAdapter gives them, so those are kept in place of new ones.
     */
    private Fragment restoredFragment(int position, Fragment fragment) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return restored != null ? restored : fragment;
    }

    private void init_tabsWithViewPager() {
        setupViewPager(viewpager);
        sliding_tabs.setupWithViewPager(viewpager);
        setupTabIcons();
    }

    private void init() {
        store_contactsList = new ArrayList<>();
        selectedContacts = new ArrayList<>();

        currentTabPosition = 1;
        // Posted to the pager's message queue, so the smooth scroll to page 1 (conversations) runs
        // after onCreate returns rather than during setup.
        viewpager.post(new Runnable() {
            @Override
            public void run() {
                viewpager.setCurrentItem(currentTabPosition, true);
            }
        });

    }


    private void dialog_show() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle("Default App...");
        alertDialog.setMessage("Make this Default App");
        alertDialog.setIcon(R.drawable.delete);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CHANGE_DEFAULT with this package name asks the system to show its own
                // confirmation for switching the default SMS app.
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                startActivity(intent);

            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of these calls sets each page's position and must match tabIcons and
        // init_fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(contactFragment);
        adapter.addFragment(conversationFragment);
        adapter.addFragment(favoriteFragment);
        adapter.addFragment(groupFragment);
        adapter.addFragment(settingsFragment);
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        sliding_tabs.getTabAt(0).setIcon(tabIcons[0]);
        sliding_tabs.getTabAt(1).setIcon(tabIcons[1]);
        sliding_tabs.getTabAt(2).setIcon(tabIcons[2]);
        sliding_tabs.getTabAt(3).setIcon(tabIcons[3]);
        sliding_tabs.getTabAt(4).setIcon(tabIcons[4]);
    }

    /**
     * FragmentPagerAdapter keeps its pages in the fragment manager under the tag
     * "android:switcher:<pager id>:<position>" and calls getItem only when no fragment has that
     * tag, which is why restoredFragment looks pages up by the same tag.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles, so the tabs built by setupWithViewPager show only the icons set
            // afterwards.
            return null;
        }
    }

    /**
     * Returns true at once when the permission is granted; otherwise it starts a request and
     * returns false, and the outcome arrives later in onRequestPermissionsResult under the same
     * request code.
     */
    public Boolean checkPermission(final String permision, final int requestCode) {
        int result = ContextCompat.checkSelfPermission(HomeActivity.this, permision);
        Boolean value;
        if (result != PackageManager.PERMISSION_GRANTED) {
            value = false;
            requestPermission(permision, requestCode);
        } else {
            value = true;
        }
        return value;
    }

    private void requestPermission(final String permision, final int requestCode) {
        // The system asks for a rationale after an earlier denial; OK then repeats the request,
        // while Cancel just closes the dialog and no request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, permision)) {
            showMessageOKCancel(popupMessage(requestCode),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{permision}, requestCode);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permision}, requestCode);
        }
    }

    private String popupMessage(int requestCode) {
        // Only the two known codes get text; any other code yields null, and the rationale dialog
        // then shows no message.
        return requestCode == REQUEST_CODE_READ_SMS ? "Allow permission to Read SMS!" : requestCode == REQUEST_CODE_READ_CONTACTS ? "Allow permission to Read Contacts!" : null;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new android.app.AlertDialog.Builder(HomeActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == REQUEST_CODE_READ_CONTACTS) {
            // Contacts need a single granted result plus a fresh check; the list is reloaded only
            // when the contacts page is visible.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                if (contactFragment.isVisible()) contactFragment.callAsyncClass();
            }
        } else if (requestCode == REQUEST_CODE_READ_SMS) {
            // For SMS only the current grant is checked, not grantResults, and the conversation
            // list is rebuilt only when that page is visible.
            if ((ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)) {
                if (conversationFragment.isVisible()) conversationFragment.initAdapterWithList();
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
