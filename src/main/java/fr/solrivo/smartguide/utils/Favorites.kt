/*
 * Keeps favourite POI ids in shared preferences as one '/'-separated string under KEY, and mirrors
 * them into pois_idx of tours whose idx is -1. Each method calls SharedPref.init before reading or
 * writing, and ids are matched only on the part after the first ':'.
 */
package fr.solrivo.smartguide.utils

import android.content.Context
import fr.solrivo.smartguide.data.content.AppContent

object Favorites {
    var KEY = "FAVORITES"
        private set

    @JvmStatic
    fun getFavorites(context: Context): String {
        SharedPref.init(context)
        return SharedPref.read(KEY, "")
    }

    @JvmStatic
    fun isPoiFavorite(context: Context, id: String): Boolean {
        SharedPref.init(context)
        val favorites = SharedPref.read(KEY, "")
        val parts = id.split(":")
        // Only the part after the first ':' is compared, with that of each stored entry, and an
        // id without ':' throws.
        return favorites.split("/").any { it.isNotEmpty() && it.split(":")[1] == parts[1] }
    }


    @JvmStatic
    fun addPoiAsFavorite(context: Context, id: String, appContent: AppContent) {
        SharedPref.init(context)
        // No duplicate check: adding "7:12" to "" stores "/7:12", and adding it again appends a
        // second copy.
        val favorites = SharedPref.read(KEY, "") + "/" + id
        // collapse repeated separators
        val favorites2 = favorites.replace(Regex("[/]{2,}"), "/")
        SharedPref.write(KEY, favorites2)
        appContent.tours.forEach { tour ->
            if (tour.idx == -1) {
                val parts = id.split(":")
                tour.pois_idx.forEach {
                    if (it == parts[1].toInt()) {
                        // This returns from the whole method, so tours with idx -1 that come after
                        // one already holding the number are not updated.
                        return
                    }
                }
                tour.pois_idx.add(parts[1].toInt())
            }

        }
    }

    @JvmStatic
    fun removePoiAsFavorite(context: Context, id: String, appContent: AppContent) {
        SharedPref.init(context)
        val favorites = SharedPref.read(KEY, "")
        val poisId = favorites.split("/")
        // The string is rebuilt with a leading '/' per kept entry, the same form add writes, and
        // every copy sharing the id's second part is dropped.
        var favs = ""
        poisId.forEach {
            if (it.isNotEmpty()) {
                val parts = it.split(":")
                if (parts[1] != id.split(":")[1]) {
                    favs += "/$it"
                }
            }
        }
        SharedPref.write(KEY, favs)
        val parts = id.split(":")
        appContent.tours.forEach { tour ->
            if (tour.idx == -1) {
                // Removing through the iterator lets every matching index go in one pass without a
                // concurrent modification error.
                val iter = tour.pois_idx.iterator()
                while (iter.hasNext()) {
                    val poiIdx = iter.next()
                    if (poiIdx == parts[1].toInt()) {
                        iter.remove()
                    }
                }
            }
        }
    }

}
