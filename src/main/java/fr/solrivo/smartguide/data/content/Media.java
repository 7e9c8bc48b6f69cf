package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

/**
 * A media file of the guide. Image filenames have no extension: each size is its own file.
 */
public class Media implements Serializable {
    public enum MediaRoleType { MediaRolePlayer, MediaRoleAdditional }

    public enum MediaCategory { MediaCategoryImage, MediaCategoryAudio, MediaCategoryVideo, MediaCategoryHTML }

    public int idx;
    public String filename;
    public String summary;
    public int full_width;
    public int full_height;
    public MediaCategory category;
}
