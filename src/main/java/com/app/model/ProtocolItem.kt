package com.app.model

/**
 * 协议列表中的一项: 1 隐私政策, 2 用户协议, 7 SDK 列表, 8 个人信息清单。
 */
class ProtocolItem(val protocolType: Int = 0, val protocolUrl: String? = null)
