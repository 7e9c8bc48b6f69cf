package fr.solrivo.smartguide.ui.components.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qozix.tileview.widgets.ZoomPanLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.components.map.listener.BitmapProviderListener;
import fr.solrivo.smartguide.ui.components.map.listener.MapCalloutClickListener;
import fr.solrivo.smartguide.ui.components.panorama.CalloutView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A tiled map with pins, zoomed and panned. Map coordinates run between the bounds given by
 * defineBounds over the map's pixels; a tap on a pin shows its callout, and a tap on the callout
 * goes to the listener. The callout's style is shared by every map.
 */
public class SMAMapView extends ZoomPanLayout {
    public static String BACKGROUND_MAP_CALLOUT = "#FFFFFF";
    public static String COLOR_MAP_CALLOUT_TEXT = "#000000";
    public static String FILE_MAP_CALLOUT_DISCLOSURE = "";

    protected BitmapProviderListener bitmapProvider;
    protected MapCalloutClickListener calloutListener;
    protected double left = 0, top = 0, right = 1, bottom = 1;
    protected final List<ImageView> tiles = new ArrayList<>();
    protected int tileWidth, tileHeight, columns;
    protected final SparseArray<View> pins = new SparseArray<>();
    protected CalloutView callout;

    /**
     * Where a pin or a callout stands: its point on the map, in pixels at scale 1; it stands
     * centred above it, and above the pin it belongs to, if any.
     */
    protected static class Marker extends LayoutParams {
        final double x, y;
        final View pin;

        Marker(double x, double y, View pin) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.pin = pin;
        }
    }

    public SMAMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int width, int height, BitmapProviderListener bitmapProvider, MapCalloutClickListener calloutListener) {
        setSize(width, height);
        this.bitmapProvider = bitmapProvider;
        this.calloutListener = calloutListener;
    }

    /**
     * Lays the tiles name_100_01.ext, name_100_02.ext... row by row over the map, for as many as
     * there are.
     */
    public void addDetailLevels(String name, String ext) {
        for (int n = 1; ; n++) {
            Drawable tile = bitmapProvider.getDrawable(String.format(Locale.US, "%s_100_%02d%s", name, n, ext), getContext());
            if (tile == null || tile.getIntrinsicWidth() <= 0)
                return;
            if (n == 1) {
                tileWidth = tile.getIntrinsicWidth();
                tileHeight = tile.getIntrinsicHeight();
                columns = Math.max(1, (getBaseWidth() + tileWidth - 1) / tileWidth);
            }
            ImageView tileView = new ImageView(getContext());
            tileView.setScaleType(ImageView.ScaleType.FIT_XY);
            tileView.setImageDrawable(tile);
            addView(tileView, tiles.size());
            tiles.add(tileView);
        }
    }

    /**
     * Map coordinates: left and right at the map's sides, top and bottom at its top and bottom.
     */
    public void defineBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void addPin(double x, double y, Drawable drawable, String title, int id) {
        ImageView pin = new ImageView(getContext());
        pin.setImageDrawable(drawable);
        pin.setOnClickListener(v -> showCallout(id, getContext(), new double[]{x, y}, title, true));
        pins.put(id, pin);
        addView(pin, new Marker(toPixelX(x), toPixelY(y), null));
    }

    /**
     * Shows the callout of that id at those coordinates, in place of any other; animated, it
     * fades in.
     */
    public void showCallout(int id, Context context, double[] coords, String title, boolean animated) {
        removeView(callout);
        callout = new CalloutView(context);
        callout.setText(title);
        callout.setBackgroundColor(Color.parseColor(BACKGROUND_MAP_CALLOUT));
        ((TextView) callout.findViewById(R.id.callout_view_text)).setTextColor(Color.parseColor(COLOR_MAP_CALLOUT_TEXT));
        ((ImageView) callout.findViewById(R.id.callout_view_image)).setImageDrawable(FILE_MAP_CALLOUT_DISCLOSURE.isEmpty()
                ? calloutListener.getCalloutDisclosureDrawable() : bitmapProvider.getDrawable(FILE_MAP_CALLOUT_DISCLOSURE, context));
        callout.setOnClickListener(v -> calloutListener.onCalloutClick(id));
        addView(callout, new Marker(toPixelX(coords[0]), toPixelY(coords[1]), pins.get(id)));
        if (animated) {
            callout.setAlpha(0);
            callout.animate().alpha(1);
        }
    }

    protected double toPixelX(double x) {
        return (x - left) / (right - left) * getBaseWidth();
    }

    protected double toPixelY(double y) {
        return (y - top) / (bottom - top) * getBaseHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float scale = getScale();
        for (int i = 0; i < tiles.size(); i++) {
            int column = i % columns, row = i / columns;
            tiles.get(i).layout(Math.round(column * tileWidth * scale), Math.round(row * tileHeight * scale),
                    Math.round((column + 1) * tileWidth * scale), Math.round((row + 1) * tileHeight * scale));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof Marker))
                continue;
            Marker marker = (Marker) child.getLayoutParams();
            int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
            int x = (int) Math.round(marker.x * scale) - width / 2;
            int y = (int) Math.round(marker.y * scale) - height - (marker.pin == null ? 0 : marker.pin.getMeasuredHeight());
            child.layout(x, y, x + width, y + height);
        }
    }
}
