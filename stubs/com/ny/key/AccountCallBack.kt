// Stand-in for the account-key service's callback (com.ny.key, a vendor SDK not served here):
// receives the Baidu and Zijie (Huoshan) access keys KeyInfro hands over.
package com.ny.key

abstract class AccountCallBack {

    abstract fun baiduInfro(ak: String?, sk: String?)

    abstract fun zijieInfro(ak: String?, sk: String?)
}
