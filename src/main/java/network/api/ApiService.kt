/*
 * Declares the Retrofit endpoints as suspend functions, to be called from coroutines on the
 * service that ApiClient builds. The recognition and OCR calls share one shape: an access_token
 * query parameter plus a form body taken from the caller's map, each decoded by Gson into its own
 * response type. Login and SMS send form fields with headers supplied by the caller. Feedback
 * posts an object body, the protocol list is a plain GET, and the image effect call sends three
 * form fields.
 */
package network.api

import com.app.model.BaseResponse
import com.app.model.BusinessLicenseResponse
import com.app.model.CarQualityResponse
import com.app.model.FeedbackRequest
import com.app.model.LocationIdentyResponse
import com.app.model.ProtocolItem
import com.app.model.RedWineResponse
import com.app.model.SealIdentyResponse
import com.app.model.UserInfo
import network.model.CarIdentyResponse
import network.model.GeneralOcrResponse
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 应用的接口: 识别、登录、短信、反馈和协议列表。
 */
interface ApiService {

    /**
     * Each entry of params becomes one form field as given; the access token goes in the URL, not
     * the body.
     */
    @FormUrlEncoded
    @POST("recognition/redWine")
    suspend fun redWine(@Query("access_token") id: String, @FieldMap params: HashMap<String, String>): RedWineResponse

    @FormUrlEncoded
    @POST("recognition/carQuality")
    suspend fun carQuality(@Query("access_token") id: String, @FieldMap params: HashMap<String, String>): CarQualityResponse

    @FormUrlEncoded
    @POST("recognition/carIdenty")
    suspend fun carIdenty(@Query("access_token") id: String, @FieldMap params: HashMap<String, String>): CarIdentyResponse

    @FormUrlEncoded
    @POST("recognition/locationIdenty")
    suspend fun locationIdenty(@Query("access_token") id: String, @FieldMap params: HashMap<String, String>): LocationIdentyResponse

    @FormUrlEncoded
    @POST("recognition/sealIdenty")
    suspend fun sealIdenty(@Query("access_token") id: String, @FieldMap params: HashMap<String, String>): SealIdentyResponse

    @FormUrlEncoded
    @POST("recognition/businessLicense")
    suspend fun businessLicense(@Query("access_token") id: String, @FieldMap params: HashMap<String, String>): BusinessLicenseResponse

    // 文字提取: image 为 base64 图片
    @FormUrlEncoded
    @POST("ocr/general")
    suspend fun generalOcr(@Query("access_token") id: String, @FieldMap params: HashMap<String, String>): GeneralOcrResponse

    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(@Field("phone") phone: String, @Field("code") code: String, @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>): BaseResponse<UserInfo>

    @FormUrlEncoded
    @POST("user/sms")
    suspend fun requestSms(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Field("phone") phone: String, @Field("from") from: String): BaseResponse<Any>

    @POST("feedback")
    suspend fun requestFeedback(@Body feedbackRequest: FeedbackRequest): BaseResponse<String>

    /**
     * Both the list and its items are nullable, so callers must handle a missing list and null
     * entries.
     */
    @GET("protocol/list")
    suspend fun fetch(): BaseResponse<List<ProtocolItem?>?>

    // 图片特效: image 为 base64 图片, 返回处理后的 base64 PNG
    @FormUrlEncoded
    @POST("image/effect")
    suspend fun imageEffect(@Field("type") type: Int, @Field("target_age") targetAge: Int, @Field("image") image: String): BaseResponse<String>
}
