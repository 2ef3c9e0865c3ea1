package com.allevan.jterejsjs.document

import java.util.Comparator

import app.database.bean.PhotoDaoBean as FileItem

class SortByFirstKeyComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Compares by fileId (creation time). compareValues puts nulls first, and a non-FileItem argument
        // throws.
        return compareValues((o1 as FileItem).fileId, (o2 as FileItem).fileId)
    }
}
