package com.app.model

/**
 * 识别接口的返回: result 是识别出的文字。
 */
class LocationIdentyResponse(val log_id: Long = 0, val result: String = "")
