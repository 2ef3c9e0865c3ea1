/*
 * Captures List<String> as a Gson type for string-list JSON.
 */
package com.allevan.jterejsjs.document

import com.google.gson.reflect.TypeToken

class StringListTypeTokenB : TypeToken<List<String>>()
