/*
 * Orders items by the SortKeyUtil key made from each name; any argument that is not a FileItem
 * makes the cast throw.
 */
package com.allevan.jterejsjs.document

import java.util.Comparator

import app.common.text.SortKeyUtil
import app.database.bean.PhotoDaoBean as FileItem

class FolderItemComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            SortKeyUtil.toSortKey((o1 as FileItem).name),
            SortKeyUtil.toSortKey((o2 as FileItem).name)
        )
    }
}
