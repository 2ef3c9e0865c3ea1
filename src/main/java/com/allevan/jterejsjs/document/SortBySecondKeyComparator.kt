package com.allevan.jterejsjs.document

import java.util.Comparator

import app.database.bean.PhotoDaoBean as FileItem

class SortBySecondKeyComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Compares by modifiedTime. compareValues puts nulls first, and a non-FileItem argument
        // throws.
        return compareValues((o1 as FileItem).modifiedTime, (o2 as FileItem).modifiedTime)
    }
}
