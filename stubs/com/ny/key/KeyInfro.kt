// Stand-in for the account-key service (com.ny.key, a vendor SDK not served here): hands over the
// keys accounts.json beside this file lists for the app and company, or nulls when none is listed.
// The Boolean flag is passed on by the caller; this stand-in does not use it.
package com.ny.key

import com.google.gson.Gson
import com.google.gson.JsonObject

object KeyInfro {

    fun getAcccount(app: String, flag: Boolean, company: String, callBack: AccountCallBack) {
        val text = KeyInfro::class.java.getResourceAsStream("/com/ny/key/accounts.json")!!.reader().readText()
        val account = Gson().fromJson(text, Array<JsonObject>::class.java)
            .firstOrNull { it["app"].asString == app && it["company"].asString == company }
        callBack.baiduInfro(account.key("baiduAk"), account.key("baiduSk"))
        callBack.zijieInfro(account.key("zijieAk"), account.key("zijieSk"))
    }

    private fun JsonObject?.key(name: String): String? = this?.get(name)?.asString
}
