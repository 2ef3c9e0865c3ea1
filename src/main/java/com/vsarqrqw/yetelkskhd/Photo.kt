package com.vsarqrqw.yetelkskhd

import android.os.Parcel
import android.os.Parcelable

/**
 * 在页面之间传递的一份文档: 页面路径、类型名、标题、证件类型、层级、创建时间和识别出的内容。
 */
class Photo(
    var paths: MutableList<String>,
    var type: String = "",
    var title: String = "",
    var cardType: String = "",
    var level: Int = 0,
    var time: Long = 0,
    var saveType: String? = null
) : Parcelable {

    fun rename(name: String) {
        title = name
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(paths)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(cardType)
        dest.writeInt(level)
        dest.writeLong(time)
        dest.writeString(saveType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(source: Parcel) = Photo(
                source.createStringArrayList() ?: mutableListOf(),
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readInt(),
                source.readLong(),
                source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
        }
    }
}
