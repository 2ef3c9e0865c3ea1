/*
 * Captures List<FileItem> as a Gson type so JSON item lists can be deserialized.
 */
package com.allevan.jterejsjs.document

import com.google.gson.reflect.TypeToken

import app.database.bean.PhotoDaoBean as FileItem

class ItemListTypeTokenB : TypeToken<List<FileItem>>() {
}
