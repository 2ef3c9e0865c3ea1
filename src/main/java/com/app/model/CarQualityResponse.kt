package com.app.model

/**
 * 识别接口的返回: result 是识别出的文字。
 */
class CarQualityResponse(val log_id: Long = 0, val result: String = "")
