package com.allevan.camera

/**
 * Copies the pages of the current photo into the common photo and refreshes the page list.
 */
class PhotoListRefreshAction(private val activity: ScanActivity) : Function0<Unit> {

    override fun invoke() {
        // Pages come from the front photo when present, otherwise from the back photo.
        if (activity.frontPhoto != null) {
            val list = ArrayList<String>()
            list.addAll(activity.frontPhoto!!.paths!!)
            activity.commonPhoto!!.paths = list
        } else {
            val list = ArrayList<String>()
            list.addAll(activity.backPhoto!!.paths!!)
            activity.commonPhoto!!.paths = list
        }
        // The adapter gets the same list instance that commonPhoto now holds.
        activity.photoAdapter.ЧЖЧㄞЖЖㄞЧ(activity.commonPhoto!!.paths)
        activity.notifyPhotosChanged()
    }
}
