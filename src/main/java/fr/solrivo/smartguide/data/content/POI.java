package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A point of interest: its texts, its medias, where it stands on the maps and its related POIs.
 * player_type is the action of the screen that shows it.
 */
public class POI implements Serializable {
    public int idx;
    public String title;
    public String subtitle;
    public String short_text;
    public String long_text;
    public String player_type;
    public List<Map.MapPoint> map_points = new ArrayList<>();
    public List<Integer> related_pois_idx = new ArrayList<>();
    public List<MediaRole> media_roles = new ArrayList<>();

    /**
     * @return the point of this POI on that map, or null
     */
    public Map.MapPoint mapPoint(int mapIdx) {
        for (Map.MapPoint mapPoint : map_points) {
            if (mapPoint.map_idx == mapIdx)
                return mapPoint;
        }
        return null;
    }

    /**
     * @return the map of the first map point, or null without one
     */
    public Integer getMapIdx() {
        return map_points.isEmpty() ? null : map_points.get(0).map_idx;
    }

    /**
     * @return the text of the POI's label on a map
     */
    public String getTitleCartel() {
        return title;
    }

    public List<Media> mediasWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> medias = new ArrayList<>();
        for (MediaRole mediaRole : media_roles) {
            if (mediaRole.role == role && mediaRole.media != null && mediaRole.media.category == category)
                medias.add(mediaRole.media);
        }
        return medias;
    }

    public Media mainHTML() {
        return mainMedia(Media.MediaCategory.MediaCategoryHTML);
    }

    public Media mainPhoto() {
        return mainMedia(Media.MediaCategory.MediaCategoryImage);
    }

    public Media mainVideo() {
        return mainMedia(Media.MediaCategory.MediaCategoryVideo);
    }

    public int additionalMediasCount() {
        int count = 0;
        for (MediaRole mediaRole : media_roles) {
            if (mediaRole.role == Media.MediaRoleType.MediaRoleAdditional)
                count++;
        }
        return count;
    }

    private Media mainMedia(Media.MediaCategory category) {
        List<Media> medias = mediasWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, category);
        return medias.isEmpty() ? null : medias.get(0);
    }
}
