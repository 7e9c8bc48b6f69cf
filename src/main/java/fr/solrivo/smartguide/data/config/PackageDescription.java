package fr.solrivo.smartguide.data.config;

import java.io.Serializable;
import java.util.Date;

/**
 * Raw description of one package. The language fields are typed Object, so getLanguage checks
 * their runtime type before using them.
 */
public class PackageDescription implements Serializable {

    public String icon_url;
    /**
     * Fichier de package relatif à l'application
     */
    public String package_url;
    /**
     * Le nom du package
     */
    public String package_title;
    /**
     * Le résumé de l'application
     */
    public String summary;
    public String summary_image_url;
    public String in_app_id;
    /**
     * L'identifiant de l'application
     */
    public int package_id;
    public String package_unique_id;
    public String guid;
    public String framework;
    public Date package_date;
    /**
     * Taille de l'application
     */
    public String package_filesize;

    /**
     * Le nom de l'icone de l'application
     */
    public String app_icon_name;

    /**
     * champ servant à stocker les informations supplémentaire sur une application
     */
    public String extras;
    public Object locales;

    /**
     * Chaine représentant la langue par défaut de l'application
     */
    public Object locale;
    public Object content_language;
    public int packaging;

    /**
     * @return la langue de l'application par defaut
     */
    public String getLanguage() {
        // content_language wins only when it is a String. Otherwise locale is returned if it is a
        // String. Any other type or null in both fields gives null.
        if (content_language == null || content_language.getClass() != String.class) {
            if (locale != null && locale.getClass() == String.class)
                return (String) locale;
        } else {
            return (String) content_language;
        }
        return null;
    }
}
