/*
 * Shows every view controller of the app structure as an image row in a list, and tapping a row
 * opens BackNavBarActivity with that row's view-controller description. onCreate sets the layout
 * first, then looks up the style description, then fills the title and list from appStructure and
 * assetManager inherited from BaseActivity, then starts geofencing. The back key has to be pressed
 * twice within two seconds to leave.
 */
package fr.solrivo.smartguide.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListListener;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends BaseActivity {
    private String TAG = "ListActivity";
    protected boolean doubleBackToExitPressedOnce = false;
    protected SMAListView listView;
    protected ClassStyleDescription classStyleDescription;
    /**
     * Key under which each row stores its ViewControllerDescription in getDataViews; the click
     * handler reads it back from the same key.
     */
    protected final String DATA_VIEW_CONTROLLER = "view controller";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // getClass() is the runtime class, so a subclass looks up its own names here.
        initDesign(getClass().getSimpleName());
        initContentViews();
        initGeofence();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set, that is within 2000 ms of the first,
        // performs the normal back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();

        // The Handler is bound to the looper of the calling UI thread, so the reset runs there
        // after 2000 ms and ends the window.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Initialisation graphique ( description fichier annotation )
     */
    protected void initContentViews() {
        switchTitleView = findViewById(R.id.title);
        switchTitleView.initData(appStructure.title, assetManager);
        listView = findViewById(R.id.list);
        listView.initData(1, getDataViews(), new SMAListListener() {
            @Override
            public void onBindViewHolder(View view, SMADataView data) {
                // Every row built in getDataViews uses this layout; a row with any other layout
                // would get neither an image nor click handling.
                if (data.resourceViewIdx == R.layout.list_main_default) {
                    // Focused and pressed states show the same image with alpha(100), and the
                    // default state shows it unchanged, so three drawables are loaded per row.
                    try {
                        ((ImageView) view.findViewById(R.id.row_image)).setImageDrawable(
                            assetManager.getStateListDrawable()
                                    .focused(assetManager.getDrawable(data.getImage()).alpha(100))
                                    .pressed(assetManager.getDrawable(data.getImage()).alpha(100))
                                    .inverse(assetManager.getDrawable(data.getImage()))
                        );
                    } catch (OutOfMemoryError e) {
                        // On memory exhaustion the row keeps no new image and a collection is
                        // requested; the click listener below is still attached.
                        System.gc();
                    }
                    view.setClickable(true);
                    view.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        // The description travels as a Serializable extra under
                        // INTENT_EXTRA_VIEW_CONTROLLER.
                        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, (ViewControllerDescription) data.get(DATA_VIEW_CONTROLLER));

                        Thread thread = new Thread("List Activity Launching Thread") {
                            @Override public void run() {
                                super.run();
                                startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx);
                            }
                        };
                        // run() rather than start() executes the body on the thread handling the
                        // click, so the launch happens synchronously there.
                        thread.run();
                    });
                }
            }
        });
    }

    /**
     * Initialisation graphique
     * @param action nom de la classe de style recherchée ; à défaut, le nom complet de la classe est utilisé
     */
    protected void initDesign(String action) {
        initDesignNavBar();

        // -- Search ViewByClass
        classStyleDescription = appStructure.getClassStyleDescription(action);
        // When neither name matches, classStyleDescription stays null.
        if (classStyleDescription == null)
            classStyleDescription = appStructure.getClassStyleDescription(getClass().getName());
    }

    protected List<SMADataView> getDataViews() {
        // Rows follow the order returned by StructureManager.
        List<ViewControllerDescription> viewControllers = StructureManager.getOrderedViewControllers(appStructure);

        List<SMADataView> dataViews = new ArrayList<>();

        for (ViewControllerDescription viewController: viewControllers) {
            SMADataView view = new SMADataView(R.layout.list_main_default);
            // The image path is the description's value under the default_image resource string,
            // cast to String.
            view.setImage((String) viewController.getDescription(getString(R.string.default_image)));
            view.set(DATA_VIEW_CONTROLLER, viewController);
            dataViews.add(view);
        }

        return dataViews;
    }

    protected ListActivity getActivity() {
        return this;
    }

}
