package fr.solrivo.smartguide.data.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour: the POIs shown on one map. The tour with idx -1 holds the favourites.
 */
public class Tour {
    public int idx;
    public int map_idx;
    public List<Integer> pois_idx = new ArrayList<>();
}
