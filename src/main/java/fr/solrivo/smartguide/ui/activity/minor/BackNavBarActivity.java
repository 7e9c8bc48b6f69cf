/*
 * Hosts one screen under a back navigation bar: it reads a serialized view-controller description
 * from the launching intent, builds the fragment that its action names by reflection, and shows it
 * in the animated container. onCreate runs initContentViews before initActionButton, so the button
 * sees the description already read. When the description has a right-hand action, the button
 * swaps in the next fragment with a flip animation, updates the title and rebuilds itself for the
 * new description, so screens chain in place without starting another activity. For a fixed set of
 * fragment classes, the requested screen orientation follows the app structure's orientation
 * setting.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.fragment.MapBeaconFragment;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.ui.fragment.MapGPSFragment;
import fr.solrivo.smartguide.ui.fragment.MapboxFragment;
import fr.solrivo.smartguide.ui.fragment.POIFullScreenFragment;
import fr.solrivo.smartguide.ui.fragment.POIWebViewFragment;
import fr.solrivo.smartguide.ui.fragment.VideoFragment;
import fr.solrivo.smartguide.ui.fragment.WebViewFragment;
import fr.solrivo.smartguide.utils.ActionFinder;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

public class BackNavBarActivity extends BaseActivity{

    /***
     * Variables declaration
     */
    private String TAG = "BackNavBarActivity";
    /**
     * Description of the screen currently shown; it stays null when the intent carries no such
     * extra, and then no fragment, title or button listener is set up. The button's click listener
     * replaces it with the next screen's description.
     */
    protected ViewControllerDescription viewController;
    protected int eventIdx = 1;
    /**
     * Container holding the shown fragment; it is found only when viewController is non-null,
     * which is also the only case in which the click listener that uses it is created.
     */
    protected FragmentContainer animateLayout;

    /***
     * BaseActivity override
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any view lookup, and initContentViews must run before
        // initActionButton because the button reads viewController.
        setContentView(R.layout.activity_back_nav_bar);
        initContentViews();
        initDesign(getClass().getSimpleName());
        initActionButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /***
     * Init config
     */
    protected void initContentViews() {
        //Switch title and back button
        initBackNavBar();
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            // The extra under this key must be a ViewControllerDescription, or the cast throws.
            this.viewController = (ViewControllerDescription) arguments.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }
        if (this.viewController != null) {
            switchTitleView = findViewById(R.id.title);
            if(this.switchTitleView != null) {
                switchTitleView.initData(this.viewController.getTitle(this), this.assetManager);
            }

            //action
            Fragment fragment = getFragment(this.viewController.action);
            animateLayout = findViewById(R.id.animate_layout);

            if (fragment != null) {
                // The fragment receives both the session index and the description through its
                // arguments, so it can read the same data as this activity.
                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                fragmentArguments.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, this.viewController);
                fragment.setArguments(fragmentArguments);
                // The container is given its view id before the first replace; the first fragment
                // then appears without animation.
                this.animateLayout.initData(fragment, R.id.animate_layout);
                this.animateLayout.replaceCurrentFragment(fragment, FragmentAnimation.NULL);
                initOrientation(fragment);
            }
        }
    }


    protected void initOrientation(Fragment fragment) {
        //tricks orientation
        if(fragment instanceof WebViewFragment ||
           fragment instanceof VideoFragment   ||
           fragment instanceof MapboxFragment  ||
           fragment instanceof MapFragment     ||
           fragment instanceof MapGPSFragment  ||
           fragment instanceof MapBeaconFragment ||
           fragment instanceof POIFullScreenFragment ||
           fragment instanceof POIWebViewFragment ) {
            // Orientation codes map as 0 to the user's choice, 1 to portrait and any other value
            // to landscape; for example, 2 gives landscape.
            if(appStructure.orientation == 0)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            else if(appStructure.orientation == 1)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /***
     * Design control
     */
    protected void initDesign(String className) {
        initDesignNavBar();
    }

    protected void initActionButton() {
        btnAction = findViewById(R.id.btn_action);
        // A state-list background uses the selected tint when the button is pressed, focused or
        // selected, and is transparent otherwise.
        btnAction.setBackground(
                assetManager.getStateListDrawable().
                        pressed(this.appSession.COLOR_TINT_SELECTED).
                        focused(this.appSession.COLOR_TINT_SELECTED).
                        selected(this.appSession.COLOR_TINT_SELECTED).
                        inverse("#00000000"));
        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnAction.setVisibility(View.VISIBLE);
        if (this.viewController != null) {
            // A null result means there is no next screen, so the button is set up with a null
            // icon and a null listener.
            final ViewControllerDescription nextViewController = this.viewController.getRightActionViewController(getActivity().getApplicationContext(), appStructure);
            if (nextViewController == null) {
                initActionButton(null, null);
                return;
            }
            initActionButton(nextViewController.getIconFile(this), new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // A next screen that cannot be made leaves the shown one as it is.
                    Fragment fragment = getFragment(nextViewController.action);
                    // The description is replaced only after the fragment is built, so a failed
                    // class lookup changes neither the stored description nor the title.
                    if (fragment == null) {
                        return;
                    }
                    BackNavBarActivity.this.viewController = nextViewController;
                    Bundle fragmentArguments = new Bundle();
                    fragmentArguments.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                    fragmentArguments.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, BackNavBarActivity.this.viewController);
                    fragment.setArguments(fragmentArguments);
                    animateLayout.replaceCurrentFragment(fragment, FragmentAnimation.FLIP);
                    switchTitleView.setTitle(new DataTitle(nextViewController.getTitle(getActivity().getApplicationContext()), 0, 0));
                    // Rebuilding the button for the new description lets the user keep stepping
                    // forward while each description has a right-hand action.
                    initActionButton();
                }
            });
        }
    }

    /**
     * ActionFinder maps the action to a class name, which is created through its no-argument
     * constructor; a missing class, a failed instantiation or an inaccessible constructor prints a
     * stack trace and yields null.
     */
    protected Fragment getFragment(String action) {
        try {
            return (Fragment)(Class.forName(ActionFinder.getInstance().getAction(action)).newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @return this activity
     */
    protected BackNavBarActivity getActivity() {
        // Lets the anonymous listener reach the activity instance without naming the outer class.
        return this;
    }

}
