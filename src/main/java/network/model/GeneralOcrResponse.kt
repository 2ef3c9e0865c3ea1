package network.model

import com.scanner.bean.WordsResultBean

/**
 * 文字提取接口的返回: words_result 是识别出的各行文字。
 */
class GeneralOcrResponse(val log_id: Long = 0, val words_result: List<WordsResultBean> = emptyList())
