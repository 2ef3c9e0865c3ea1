package com.allevan.photo.detail

import com.google.gson.reflect.TypeToken

// Gson type token for a list of photo paths
class PhotoPathListToken : TypeToken<List<String>>()
