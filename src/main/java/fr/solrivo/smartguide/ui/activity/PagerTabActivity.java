/*
 * Builds a tabbed screen in which each view controller of the app structure becomes a fragment
 * page, a tab with title and icon, a title in the title switcher and, optionally, a right-hand
 * action button. onCreate sets the layout, then initDesign overrides the tab style defaults from
 * the matching class-style description and styles the tab bar and title view, then
 * initContentViews builds pages, tabs and listeners. Selecting a tab moves the pager without
 * animation, and the page listener then updates the title and action button; tab selections are
 * also reported to analytics. The title list and action list are indexed by tab position, so each
 * must have an entry for every page.
 */
package fr.solrivo.smartguide.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;
import fr.solrivo.smartguide.ui.components.tab.SMATabLayout;
import fr.solrivo.smartguide.ui.components.tab.SMATabMode;
import fr.solrivo.smartguide.utils.ActionFinder;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

public class PagerTabActivity extends BaseActivity {
    private String TAG = "PagerTabActivity";
    protected ClassStyleDescription classStyleDescription;
    /**
     * Default EventBus instance, unregistered in onDestroy.
     */
    protected EventBus bus = EventBus.getDefault();
    protected boolean doubleBackToExitPressedOnce = false;
    protected SMATabLayout tab;
    protected SMAViewPager pager;

    /**
     * Tab style defaults; initDesign replaces each one only when the class-style description holds
     * a non-null value for its key.
     */
    protected String TAB_BACKGROUND = "#FFFFFF";
    protected String FONT_TAB_TITLE = "";
    protected String COLOR_TAB_TITLE_UNSELECTED = "#000000";
    protected String COLOR_TAB_TITLE_SELECTED = "#FFFFFF";
    protected int SIZE_TAB_TITLE = 10;
    protected String COLOR_TAB_SELECTOR = "#000000";
    protected int TAB_SELECTOR_HEIGHT = 0;
    /**
     * Right-action descriptions indexed by page position; an entry may be null, which
     * setSwitcherPosition handles.
     */
    List<ViewControllerDescription> actionViewControllerList;
    /**
     * One zero per action entry, filled in initContentViews.
     */
    List<Integer> currentSwitcherPositions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_tab);
        // initDesign runs first, so the typeface, background and indicator are applied to the tab
        // bar before tab.create builds its tabs.
        initDesign(getClass().getSimpleName());
        initContentViews();
        initGeofence();
    }

    /**
     * Initialisation graphique ( description fichier annotation )
     */
    protected void initContentViews() {
        tab = findViewById(R.id.tab);
        pager = findViewById(R.id.pager);
        switchTitleView = findViewById(R.id.title);
        btnAction = findViewById(R.id.btn_action);

        // 0 lets the user's rotation setting decide, 1 locks portrait, and every other value, for
        // example 2, locks landscape.
        if (appStructure.orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (appStructure.orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        List<Fragment> fragmentList = StructureManager.getFragmentList(appStructure, appSessionIdx);

        final List<DataTitle> titleList = StructureManager.getDataTitleList(this, appStructure);
        // Must be filled before setSwitcherPosition(0) below, which indexes it.
        actionViewControllerList = StructureManager.getRightActionViewControllers(this, appStructure);
        switchTitleView.initData(titleList, assetManager);
        currentSwitcherPositions = new ArrayList<>();
        for (int i = 0; i < actionViewControllerList.size(); i++) {
            currentSwitcherPositions.add(0);
        }

        // Pressed, focused and selected states use the session tint; every other state is fully
        // transparent (#00000000).
        btnAction.setBackground(
                assetManager.getStateListDrawable()
                        .pressed(appSession.COLOR_TINT_SELECTED)
                        .focused(appSession.COLOR_TINT_SELECTED)
                        .selected(appSession.COLOR_TINT_SELECTED)
                        .inverse("#00000000")
        );

        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The first page needs its action button set up here, before any page change reaches the
        // listener below.
        setSwitcherPosition(0);

        pager.fragmentManager(getFragmentManager()).setFragments(fragmentList).create();
        // A limit of one less than the page count keeps every fragment alive, for example 4 pages
        // give a limit of 3, so switching tabs does not recreate one.
        pager.setOffscreenPageLimit(fragmentList.size()-1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // titleList is indexed by page position, so it must have an entry for each page.
                switchTitleView.setTitle(titleList.get(position));
                setSwitcherPosition(position);

                // Hides the soft keyboard on page change; when nothing has focus, getCurrentFocus
                // returns null and the resulting exception is caught and printed, so the page
                // change still completes.
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        pager.swipeable(false);

        // Titles and icons are built in viewControllers order, so tab i matches page i when
        // fragmentList uses that order too.
        tab.titles(getTabTitles(appStructure)).icons(getIconList(appStructure))
            .stateListColorTitle(
                    assetManager.getStateListColor()
                            .selected(COLOR_TAB_TITLE_SELECTED)
                            .inverse(COLOR_TAB_TITLE_UNSELECTED)
            )
            .viewPager(pager).textSize(SIZE_TAB_TITLE)
            .create(SMATabMode.VERTICAL);

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false jumps without animation; moving to a different page triggers
                // onPageSelected above, which updates the title and action button.
                pager.setCurrentItem(tab.getPosition(), false);

                // The position maps to an idx through viewControllers and then to its description;
                // an idx without a description makes getViewControllerDescription return null, and
                // reading .action then throws.
                String action = appStructure.getViewControllerDescription(
                    appStructure.viewControllers.get(tab.getPosition())).action;

                // The action is translated by ActionFinder before being sent with the tab
                // position.
                String actionAnalytics = ActionFinder.getInstance().getAction(action);
                AnalyticsUtils.get().sendTabOpen(actionAnalytics, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first tab is reported once at creation, its action mapped through ActionFinder.
        String action = appStructure.getViewControllerDescription(
            appStructure.viewControllers.get(0)
        ).action;

        // viewControllers must be non-empty, since get(0) above throws otherwise; tapping the
        // already selected tab goes to onTabReselected, which reports nothing.
        AnalyticsUtils.get().sendTabOpen(ActionFinder.getInstance().getAction(action), 0);
    }

    /**
     * Initialisation graphique
     * @param action nom de la classe de style recherchée ; à défaut, le nom complet de la classe est utilisé
     */
    protected void initDesign(String action) {
        initDesignNavBar();

        classStyleDescription = appStructure.getClassStyleDescription(action);
        // Same lookup as ListActivity: simple name first, then full class name.
        if (classStyleDescription == null)
            classStyleDescription = appStructure.getClassStyleDescription(getClass().getName());

        // Without a style description every default stays, and neither the tab bar nor the title
        // view is styled here.
        if (classStyleDescription != null) {
            // Each key is the text of a string resource; string values are cast to String and the
            // size and height values to Integer, so a value of another type throws
            // ClassCastException.
            if (classStyleDescription.getDescription(resourceString(R.string.tab_bkg_tab_bar)) != null) TAB_BACKGROUND = (String) classStyleDescription.getDescription(resourceString(R.string.tab_bkg_tab_bar));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_font_tab_title)) != null) FONT_TAB_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.tab_font_tab_title));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_unselected)) != null) COLOR_TAB_TITLE_UNSELECTED = (String) classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_unselected));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_selected)) != null) COLOR_TAB_TITLE_SELECTED = (String) classStyleDescription.getDescription(resourceString(R.string.tab_color_tab_title_selected));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_size_tab_title)) != null) SIZE_TAB_TITLE = (Integer) classStyleDescription.getDescription(resourceString(R.string.tab_size_tab_title));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_bottom_color_selector)) != null) COLOR_TAB_SELECTOR = (String) classStyleDescription.getDescription(resourceString(R.string.tab_bottom_color_selector));
            if (classStyleDescription.getDescription(resourceString(R.string.tab_bottom_height_selector)) != null) TAB_SELECTOR_HEIGHT = (Integer) classStyleDescription.getDescription(resourceString(R.string.tab_bottom_height_selector));

            tab = findViewById(R.id.tab);

            // A value starting with # is parsed as a colour, for example the default #FFFFFF;
            // anything else is taken as the name of a drawable asset.
            if (TAB_BACKGROUND.startsWith("#")) {
                tab.setBackgroundColor(Color.parseColor(TAB_BACKGROUND));
            } else {
                tab.setBackground(assetManager.getDrawable(TAB_BACKGROUND));
            }

            tab.typeFace(assetManager.getTypeFace(FONT_TAB_TITLE));
            tab.setSelectedTabIndicatorHeight(TAB_SELECTOR_HEIGHT);
            // Color.parseColor throws IllegalArgumentException for an unrecognised value, so the
            // selector colour must be a colour string such as #000000.
            tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_TAB_SELECTOR));

            switchTitleView = findViewById(R.id.title);
            // The layout may lack a title view, so the session's title colours and fonts are
            // copied only when one is found.
            if (switchTitleView != null) {
                switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
                switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
                switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
                switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
                switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
                switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
                switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the default EventBus after the base class has finished its own
        // teardown.
        bus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Same two-press exit as ListActivity: the first press shows a toast, and a Handler clears
        // the flag after 2000 ms.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * For each idx in viewControllers order, every description with that idx is collected, so
     * titles follow viewControllers and not the description list; for example, viewControllers [3,
     * 1] gives the title of idx 3 then idx 1, and a duplicated idx gives more than one title.
     */
    protected List<String> getTabTitles(AppStructure appStructure) {
        List<String> titleList = new ArrayList<>();

        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();

        for (Integer idx: appStructure.viewControllers) {
            for (ViewControllerDescription viewControllerDescription: appStructure.viewControllerDescriptions) {
                if (viewControllerDescription.getIdx() == idx)
                    viewControllerDescriptions.add(viewControllerDescription);
            }
        }

        for (ViewControllerDescription viewControllerDescription: viewControllerDescriptions) {
            titleList.add(viewControllerDescription.getTabTitle(this));
        }

        return titleList;
    }

    protected List<Drawable> getIconList(AppStructure appStructure) {
        List<Drawable> iconList = new ArrayList<>();

        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();

        // Same ordering as getTabTitles, so icon i pairs with title i.
        for (Integer idx: appStructure.viewControllers) {
            for (ViewControllerDescription viewControllerDescription: appStructure.viewControllerDescriptions) {
                if (viewControllerDescription.getIdx() == idx)
                    viewControllerDescriptions.add(viewControllerDescription);
            }
        }

        for (ViewControllerDescription viewControllerDescription: viewControllerDescriptions) {
            StateListDrawable drawable = new StateListDrawable();

            // The selected state uses the selected icon when that asset exists and otherwise the
            // plain icon, so a missing selected icon shows no change on selection.
            if (assetManager.exists(viewControllerDescription.getSelectedIconFile(this))) {
                drawable.addState(new int[]{android.R.attr.state_selected}, assetManager.getDrawable(viewControllerDescription.getSelectedIconFile(this)));
            } else {
                drawable.addState(new int[]{android.R.attr.state_selected}, assetManager.getDrawable(viewControllerDescription.getIconFile(this)));
            }

            // The empty state set matches any state and StateListDrawable uses the first matching
            // entry, so this default must be added after the selected entry.
            drawable.addState(new int[]{}, assetManager.getDrawable(viewControllerDescription.getIconFile(this)));

            iconList.add(drawable);
        }

        return iconList;
    }

    /**
     * Chooses the action button for a page; the next description is found by idx position + 1, so
     * page 0 looks up idx 1, and this lookup does not go through viewControllers.
     */
    protected void setSwitcherPosition(int position) {
        ViewControllerDescription nextViewControllerDescription =
            appStructure.getViewControllerDescription(position + 1);
        // get throws IndexOutOfBoundsException when position is not below the list's size; a null
        // entry is allowed and handled below.
        ViewControllerDescription viewControllerDescription =
            actionViewControllerList.get(position);

        // && binds tighter than ||, so this tests both the short and the fully qualified
        // FlipFragment action, each after a null check.
        if (nextViewControllerDescription != null && nextViewControllerDescription.getAction().equals("FlipFragment")
                || nextViewControllerDescription != null && nextViewControllerDescription.getAction().equals("fr.solrivo.smartguide.ui.fragment.container.FlipFragment")) {
            // The button is shown, but no listener or icon is set in this branch.
            btnAction.setVisibility(View.VISIBLE);
        } else if (viewControllerDescription != null) {
            btnAction.setVisibility(View.VISIBLE);
            // A tap opens the right action in BackNavBarActivity, as a list row does.
            initActionButton(viewControllerDescription.getIconFile(this), v -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewControllerDescription);
                startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx);
            });
        } else {
            // INVISIBLE hides the button but keeps its layout space.
            btnAction.setVisibility(View.INVISIBLE);
        }
    }
}
