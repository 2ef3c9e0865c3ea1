package com.app.model

/**
 * 登录成功后返回的用户信息。
 */
class UserInfo(val phone: String = "", val token: String = "")
