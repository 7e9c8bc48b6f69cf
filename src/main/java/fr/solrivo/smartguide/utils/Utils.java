package fr.solrivo.smartguide.utils;

import android.content.Context;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

public class Utils {
    /**
     * Suffixes of the image sizes, from level 1 to level 5.
     */
    private static final String[] SIZES = {"_XS.jpg", "_S.jpg", "_M.jpg", "_L.jpg", "_XL.jpg"};

    public static float getDp(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getDp(context));
    }

    /**
     * @return the file of that size level of the image, when the assets hold it; else the name
     */
    public static String getImageNameToLoad(String name, int level, SMAAssetManager assetManager) {
        String sized = name + SIZES[level - 1];
        return assetManager.exists(sized) ? sized : name;
    }
}
