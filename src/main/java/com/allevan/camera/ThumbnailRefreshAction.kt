/*
 * Syncs page paths, loads the first one or two pages into the iv_one and iv_two thumbnails with
 * Glide, then updates the activity's detail images. When multiPhoto is set, it gets a fresh copy
 * of photo's paths. Otherwise photo's paths are replaced by a copy of themselves.
 */
package com.allevan.camera

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jj.scan.farahead.R

/**
 * Copies the common page list into the current photo and shows its first two pages as thumbnails.
 */
class ThumbnailRefreshAction(private val activity: ScanActivity) : Function0<Unit> {

    override fun invoke() {
        if (activity.multiPhoto != null) {
            val list = ArrayList<String>()
            // photo and its path list must be non-null, or the !! throws.
            list.addAll(activity.photo!!.paths!!)
            activity.multiPhoto!!.paths = list
            // Index 0 needs at least one page; an empty list throws here.
            Glide.with(activity).load(activity.multiPhoto!!.paths!![0]).into(activity.findViewById<ImageView>(R.id.iv_one))
            // For example, three paths show two thumbnails, and one path hides iv_two.
            if (activity.multiPhoto!!.paths!!.size >= 2) {
                Glide.with(activity).load(activity.multiPhoto!!.paths!![1]).into(activity.findViewById<ImageView>(R.id.iv_two))
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.VISIBLE
            } else {
                // With one page, the second thumbnail is hidden until a refresh finds a second page.
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
            }
        } else {
            val list = ArrayList<String>()
            list.addAll(activity.photo!!.paths!!)
            activity.photo!!.paths = list
            Glide.with(activity).load(activity.photo!!.paths!![0]).into(activity.findViewById<ImageView>(R.id.iv_one))
            if (activity.photo!!.paths!!.size >= 2) {
                Glide.with(activity).load(activity.photo!!.paths!![1]).into(activity.findViewById<ImageView>(R.id.iv_two))
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.VISIBLE
            } else {
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
            }
        }
        // Runs after either branch, so the detail images reflect the updated paths.
        activity.updateDetailImages()
    }
}
