package network.model

/**
 * 车型识别接口的返回: result 是识别出的文字。
 */
class CarIdentyResponse(val log_id: Long = 0, val result: String = "")
