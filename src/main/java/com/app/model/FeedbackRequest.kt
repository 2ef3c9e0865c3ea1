/*
 * Feedback body made of six private fields that are filled only through setters. With no getters,
 * reading the fields needs direct field access, as a reflection-based serializer has. Unset
 * strings stay empty and feedbackType stays 0.
 */
package com.app.model

/**
 * 意见反馈的请求体。
 */
class FeedbackRequest {
    private var appSource: String = ""
    private var appVersion: String = ""
    private var deviceId: String = ""
    private var content: String = ""
    private var contactInformation: String = ""
    private var feedbackType: Int = 0

    fun setAppSource(appSource: String) { this.appSource = appSource }
    fun setAppVersion(appVersion: String) { this.appVersion = appVersion }
    fun setDeviceId(deviceId: String) { this.deviceId = deviceId }
    fun setContent(content: String) { this.content = content }
    fun setContactInformation(contactInformation: String) { this.contactInformation = contactInformation }
    fun setFeedbackType(feedbackType: Int) { this.feedbackType = feedbackType }
}
