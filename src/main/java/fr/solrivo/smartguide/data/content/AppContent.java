/*
 * Holds the tours, POIs, maps and medias that Gson fills. Each getter scans its list in order,
 * returns the first element whose idx matches, and returns null when none does. The lists start
 * empty, so a JSON file that omits one of them leaves that list empty and its lookups return null.
 */
package fr.solrivo.smartguide.data.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a guide: its tours, POIs, maps and medias, each found by its idx.
 */
public class AppContent {
    public List<Tour> tours = new ArrayList<>();
    public List<POI> pois = new ArrayList<>();
    public List<Map> maps = new ArrayList<>();
    public List<Media> medias = new ArrayList<>();

    /**
     * With duplicate idx values, the earlier entry in the JSON wins. For example, getTour(-1)
     * returns the first favourites tour.
     */
    public Tour getTour(int idx) {
        for (Tour tour : tours) {
            if (tour.idx == idx)
                return tour;
        }
        return null;
    }

    public POI getPOI(int idx) {
        for (POI poi : pois) {
            if (poi.idx == idx)
                return poi;
        }
        return null;
    }

    public Map getMap(int idx) {
        for (Map map : maps) {
            if (map.idx == idx)
                return map;
        }
        return null;
    }

    public Media getMedia(int idx) {
        for (Media media : medias) {
            if (media.idx == idx)
                return media;
        }
        return null;
    }
}
