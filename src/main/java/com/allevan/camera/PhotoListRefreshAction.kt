package com.allevan.camera

/**
 * Copies the pages of the current photo into the common photo and refreshes the page list.
 */
class PhotoListRefreshAction(private val activity: ScanActivity) : Function0<Unit> {

    override fun invoke() {
        // Pages come from the front photo when present, otherwise from the back photo.
        if (activity.multiPhoto != null) {
            val list = ArrayList<String>()
            list.addAll(activity.multiPhoto!!.paths!!)
            activity.photo!!.paths = list
        } else {
            val list = ArrayList<String>()
            list.addAll(activity.photo!!.paths!!)
            activity.photo!!.paths = list
        }
        // The adapter gets the same list instance that commonPhoto now holds.
        activity.adapter.setNewData(activity.photo!!.paths)
        activity.notifyPhotosChanged()
    }
}
