package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A map (or a panorama) of the guide: its image, the screen that shows it and, for a geographic
 * map, its calibration points.
 */
public class Map {
    public int idx;
    public String engine;
    public MediaRole media_role;
    public List<CalibrationPoint> calibration_points = new ArrayList<>();

    public static class CalibrationPoint {
        public double lat;
        public double lng;
    }

    /**
     * Where a POI stands on a map: map_x and map_y from 0 to 1, or its latitude and longitude.
     */
    public static class MapPoint implements Serializable {
        public int map_idx;
        public double map_x;
        public double map_y;
        public double map_lat;
        public double map_lng;
        public int pin_media_idx;
    }

    /**
     * @return the action of the screen that shows this map
     */
    public String getEngine() {
        return engine;
    }

    public List<CalibrationPoint> getCalibrationPoints() {
        return calibration_points;
    }

    /**
     * @return the first tour shown on this map, or null
     */
    public Tour getTour(AppContent appContent) {
        for (Tour tour : appContent.tours) {
            if (tour.map_idx == idx)
                return tour;
        }
        return null;
    }
}
