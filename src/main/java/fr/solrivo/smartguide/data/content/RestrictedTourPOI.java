/*
 * Copies a POI into a subclass that also records the tour it was opened from, and travels as a
 * serializable intent extra.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

/**
 * A POI as seen from one tour.
 */
public class RestrictedTourPOI extends POI implements Serializable {
    public int tour_idx;

    public RestrictedTourPOI(POI poi, int tourIdx) {
        idx = poi.idx;
        title = poi.title;
        subtitle = poi.subtitle;
        short_text = poi.short_text;
        long_text = poi.long_text;
        player_type = poi.player_type;
        // The lists are assigned, not copied, so this object shares them with poi until it is
        // serialized.
        map_points = poi.map_points;
        related_pois_idx = poi.related_pois_idx;
        media_roles = poi.media_roles;
        tour_idx = tourIdx;
    }
}
