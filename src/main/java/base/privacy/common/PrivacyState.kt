/*
 * Persists the privacy consent flag under privacy_agreed in AgreementStore. It reads false until
 * it is first set.
 */
package base.privacy.common

import base.util.common.AgreementStore

/**
 * 用户是否已同意隐私政策, 存在设置里, 下次启动不再询问
 */
object PrivacyState {

    var agreed: Boolean
        get() = AgreementStore.getBoolean("privacy_agreed")
        set(value) = AgreementStore.put("privacy_agreed", value)
}
