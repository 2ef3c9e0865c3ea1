package com.app.model

/**
 * 接口返回的外层结构。
 */
class BaseResponse<T>(val code: Int, val message: String?, val data: T)
