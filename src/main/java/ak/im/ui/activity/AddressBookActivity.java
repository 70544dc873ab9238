/*
 * Contacts screen that shows a pager of one or two fragments: an AddressBookFragment, plus a
 * PublicGroupFragment and a visible tab bar only when the intent has no "purpose". The pager is
 * built lazily: onResume calls switchView, which dismisses the hint dialog and builds the
 * fragments once. Tab clicks and page swipes both go through selectTab, which moves the pager,
 * retitles through doChange when the index changes, and records lastIndex. The title shows the tab
 * name and an optional count from totalUsers or totalGroups, unless setupFragments has locked it
 * to the select-user text.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.EnterpriseManager;
import app.im.ui.view.NonSwipeableViewPager;
import app.im.ui.view.FragmentTabsAdapter;
import app.im.ui.view.ChangeListener;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.presenter.impl.PrivacySwitchPresenter;
import ak.view.AKeyDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.attach.HintDialogView;

import app.contract.PrivacyPresenter;

import flavor.AppFlavor;

/**
 * 通讯录界面
 *
 */
public class AddressBookActivity extends SwipeBackActivity implements ChangeListener, HintDialogView {

    private TextView backTitleText = null;
    private ImageView addressBookIcon;
    private ImageView publicGroupIcon;


    /**
     * Null until setupFragments runs, so any selectTab call before that only logs a warning.
     */
    private NonSwipeableViewPager viewPager;

    /**
     * Lets switchView build the pager only once, even though it runs on every resume.
     */
    private boolean fragmentsInitialized;
    private boolean initialized;
    private View navigationTabLayout;
    private PublicGroupFragment groupFragment;
    private Fragment currentFragment;

    /**
     * Changed only through the public setters, and read only when the title is rebuilt; a setter
     * call alone does not update the title.
     */
    private long totalGroups;
    private long totalUsers;

    /**
     * Taken from the intent; when true, every onPause clears UserManager's selected-user list.
     */
    private boolean clearSelectedUsers;
    /**
     * Starts at -1, so the first selectTab(0) counts as a change and sets the title.
     */
    private int lastIndex = -1;
    private int currentIndex;

    private FragmentTabsAdapter pagerAdapter;

    /**
     * Empty means plain browsing; "set_department" drops the tab-name prefix from the title.
     */
    private String purpose;

    private PrivacyPresenter presenter;

    private LinearLayout addressBookTab,publicGroupTab;

    private TextView addressBookTabText,publicGroupTabText;


    /**
     * @param index 0为地址簿，1为公众号，
     */
    private void selectTab(int index) {

        if (viewPager == null) {
            Log.w("AddressBookActivity", "mlayout is null");
            return;
        }

        // When the page really changes, setCurrentItem can call onPageSelected, which re-enters
        // selectTab. The inner call retitles and updates lastIndex, so this outer doChange then
        // sees equal indices and does nothing.
        viewPager.setCurrentItem(index);
        doChange(lastIndex, index);
        lastIndex = index;

    }


    public int getLastIndex() {
        return lastIndex;
    }


    /**
     * Once true, setTitleByCurentFragment returns at once, so the select-user title stays for the
     * life of the screen.
     */
    private boolean titleLocked = false;

    private void setupFragments() {

        fragmentsInitialized = true;
        ArrayList<Fragment> fragments = new ArrayList<>();

        Intent intent = getIntent();
        String groupSimplename = null;
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");
            clearSelectedUsers = intent.getBooleanExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", false);
            groupSimplename = intent.getStringExtra("group_simplename");
        }


        // Plain browsing with at least one organization gets a bare AddressBookFragment without
        // arguments.
        if (TextUtils.isEmpty(purpose) && EnterpriseManager.getInstance().getOrganizationSize() > 0) {
            currentFragment = new AddressBookFragment();
            ((AddressBookFragment) currentFragment).pageMode = purpose;
        } else {
            // Taken when a purpose is given or there is no organization. If an intent exists, it
            // locks the title and passes on the selection limits: forbidden list, radio mode, a
            // max count that defaults to -1, and the hint prefix.
            currentFragment = new AddressBookFragment();
            Bundle bundle = new Bundle();
            if (intent != null) {
                titleLocked = true;
                backTitleText.setText(ResourceUtils.getString(context, StringResourceIds.select_user));
                bundle.putStringArrayList("forbidden_list", intent.getStringArrayListExtra("forbidden_list"));
                bundle.putBoolean("radioMode", intent.getBooleanExtra("radioMode", false));
                bundle.putInt("EXTRA_INT_MAX_COUNT", intent.getIntExtra("EXTRA_INT_MAX_COUNT", -1));
                bundle.putString("hint_prefix", intent.getStringExtra("hint_prefix"));
            }
            // Arguments are set even with no intent; the bundle is then empty.
            currentFragment.setArguments(bundle);
            ((AddressBookFragment) currentFragment).pageMode = purpose;
            if (intent != null) {
                ((AddressBookFragment) currentFragment).departmentId = intent.getLongExtra("org_id_key", -1);
            }
            ((AddressBookFragment) currentFragment).groupSimpleName = groupSimplename;
        }
        fragments.add(currentFragment);

        // Only with no purpose does the pager get a second page and a visible tab bar; otherwise
        // it holds just the address book.
        if (TextUtils.isEmpty(purpose)) {
            groupFragment = new PublicGroupFragment();
            fragments.add(groupFragment);
            navigationTabLayout.setVisibility(View.VISIBLE);
        }

        viewPager = findViewById(ResourceIds.viewpager_layout);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                selectTab(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        // With lastIndex still -1 this titles the address-book tab, unless the title is locked.
        selectTab(0);
    }

    private void init() {
        // The presenter is created first; it calls back into showHintDialog, dimissHintDialog and
        // switchView through HintDialogView.
        presenter = new PrivacySwitchPresenter(this);
        navigationTabLayout = findViewById(ResourceIds.enterprise_address_book_navigation_tab_layout);
        addressBookIcon = findViewById(ResourceIds.tab_address_book_tv);
        publicGroupIcon = findViewById(ResourceIds.tab_public_group_tv);
        addressBookTab = findViewById(ResourceIds.ll_tab_address_book);
        publicGroupTab = findViewById(ResourceIds.ll_tab_address_group);
        addressBookTabText=findViewById(ResourceIds.tv_address_book);
        publicGroupTabText = findViewById(ResourceIds.tv_address_group);
        addressBookTab.setOnClickListener(this::onAddressBookTabClick);
        publicGroupTab.setOnClickListener(this::onPublicGroupTabClick);
        backTitleText = (TextView) findViewById(ResourceIds.tv_title_back);
        backTitleText.setText(ResourceUtils.getString(context,StringResourceIds.enterprise_address_book));
        backTitleText.setOnClickListener(this::onBackClick);
        if (!initialized) {
            initialized = true;
        }
        // The tab labels are shown only in the "brit" flavor; other flavors keep their layout
        // visibility.
        if(AppFlavor.isFlavor("brit")){
            addressBookTabText.setVisibility(View.VISIBLE);
            publicGroupTabText.setVisibility(View.VISIBLE);
        }
    }

    private void onPublicGroupTabClick(View view){
        selectTab(1);
    }
    private void onAddressBookTabClick(View view){
        selectTab(0);
    }

    @Override
    public void showToastMessage(String toast) {
        getIBaseActivity().showToast(toast);
    }

    @Override
    public void showHintDialog() {
        // The dialog is created on first use and reused after that.
        if (hintDialog == null) {
            hintDialog = new AKeyDialog(this);
        }
        hintDialog.show();
    }

    @Override
    public void dimissHintDialog() {
        if (hintDialog != null) {
            hintDialog.dismiss();
        }

    }

    @Override
    public void switchView() {
        AppConfigManager.getInstance().getPublicSwitch();
        dimissHintDialog();
        // The first call builds the pager; later calls only dismiss the hint dialog.
        if (!fragmentsInitialized) {
            setupFragments();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is logged and the activity finishes.
        try {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.enterprise_address_book_activity);
            init();

        } catch (Exception e) {
            Log.i("AddressBookActivity", " onCreate");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();


        // This runs on every pause, not only when leaving the screen.
        if (clearSelectedUsers) {
            UserManager.getInstance().clearSelectedUserList();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The pager does not exist during onCreate; the first resume builds it.
        switchView();
    }

    @Override
    public void doChange(int oldIndex, int newIndex) {
        // The title is only rebuilt when the index actually changes.
        if (oldIndex != newIndex) {
            setTitleByCurentFragment(newIndex);
        }
    }

    public TextView getmBackTxt() {
        return backTitleText;
    }

    public int getmCurrentIndex() {
        return currentIndex;
    }

    public void setmCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public long getmTotalGroups() {
        return totalGroups;
    }

    public void setmTotalGroups(long totalGroups) {
        this.totalGroups = totalGroups;
    }

    public long getmTotalUsers() {
        return totalUsers;
    }

    public void setmTotalUsers(long totalUsers) {
        this.totalUsers = totalUsers;
    }

    /**
     * 通过Fragment类型设置顶部标题的名称
     *
     * @param currentIndex Fragment类型
     */
    public void setTitleByCurentFragment(int currentIndex) {
        // When locked, currentIndex is not updated either.
        if (titleLocked) {
            return;
        }
        this.currentIndex = currentIndex;
        String prefix = null;
        // Indices other than 0 and 1 only update currentIndex.
        switch (currentIndex) {
            case 0:
                if (!"set_department".equals(purpose)) {
                    prefix = ResourceUtils.getString(context, StringResourceIds.address_book);
                }

                // Example: with totalUsers 12 the title is the prefix followed by the
                // bracketed-number string formatted with 12; with 0 it is the prefix alone.
                if (totalUsers > 0) {
                    backTitleText.setText(prefix + ResourceUtils.getString(context,StringResourceIds.left_bracket_number_right_bracket, totalUsers));
                } else {
                    backTitleText.setText(prefix);
                }

                // The selected tab's icon uses the _2 drawable and the other tab uses _1; case 1
                // swaps them.
                addressBookIcon.setImageResource(DrawableResources2.public_user_2);
                publicGroupIcon.setImageResource(DrawableResources2.public_group_1);
                break;
            case 1:
                if (!"set_department".equals(purpose)) {
                    prefix = ResourceUtils.getString(context, StringResourceIds.public_group);
                }
                if (totalGroups > 0) {
                    backTitleText.setText(prefix + ResourceUtils.getString(context, StringResourceIds.left_bracket_number_right_bracket, totalGroups));
                } else {
                    backTitleText.setText(prefix);
                }

                addressBookIcon.setImageResource(DrawableResources2.public_user_1);
                publicGroupIcon.setImageResource(DrawableResources2.public_group_2);
                break;
           
        }


    }

    private void onBackClick(View v) {
        finish();
    }

   /**
    * Created by showHintDialog on first use; dimissHintDialog does nothing while it is null.
    */
   private AKeyDialog hintDialog;
}
