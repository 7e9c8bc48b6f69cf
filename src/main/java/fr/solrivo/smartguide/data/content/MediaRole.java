package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

/**
 * A media used by a POI or a map, and the role it plays there. The media itself is joined to its
 * idx when the guide is loaded.
 */
public class MediaRole implements Serializable {
    public int media_idx;
    public Media.MediaRoleType role;
    public Media media;
}
