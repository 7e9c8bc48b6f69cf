/*
 * Builds a pager over a POI's images: the main photo, when present, comes first, followed by every
 * additional image in media_roles order. Each page is inflated on demand and pairs the image with
 * its summary. The POI arrives as a serialized RestrictedTourPOI extra.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow of a POI: its main photo, then its additional images, each with its summary,
 * under a back nav bar.
 */
public class MediaPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_pager);
        initBackNavBar();
        initDesignNavBar();
        // The extra must be a RestrictedTourPOI, or the cast throws; its media roles still carry
        // the Media objects linked at load time.
        RestrictedTourPOI poi = (RestrictedTourPOI) getIntent().getSerializableExtra(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
        switchTitleView.initData(poi.title, assetManager);

        List<Media> images = new ArrayList<>();
        // Only a player-role image can be the main photo, so it never appears twice alongside the
        // additional images.
        if (poi.mainPhoto() != null)
            images.add(poi.mainPhoto());
        images.addAll(poi.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryImage));

        ((ViewPager) findViewById(R.id.pager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // An empty list gives a pager with no pages.
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching, then added by hand, as PagerAdapter expects
                // instantiateItem to do.
                View page = getLayoutInflater().inflate(R.layout.page_media, container, false);
                Media media = images.get(position);
                ((ImageView) page.findViewById(R.id.media_image)).setImageDrawable(
                        assetManager.getDrawable(Utils.getImageNameToLoad(media.filename, 5, assetManager)));
                ((TextView) page.findViewById(R.id.media_summary)).setText(media.summary);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                // The page view is the key object returned by instantiateItem, so it can be
                // removed directly.
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                // Matches because instantiateItem returns the page view itself as its key.
                return view == page;
            }
        });
    }
}
