/*
 * Holds the state for the recognition screens. Six LiveData fields receive results from
 * CameraRepository calls, and further LiveData fields carry photo records handled by separate file
 * task classes. Each network method fetches on Dispatchers.IO inside launchRequest and publishes
 * only a Success payload. File methods start their task in a nested viewModelScope coroutine and
 * pass it this view model. Some of them first replace a LiveData field with a fresh instance.
 * getCardType fills a fixed option list.
 */
package com.app.ui

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.app.model.BusinessLicenseResponse
import com.nvelerwa.utetkksd.CardItem
import com.app.model.CarQualityResponse
import com.app.model.LocationIdentyResponse
import com.app.model.RedWineResponse
import com.app.model.SealIdentyResponse
import com.app.model.result.RequestResult
import com.zalvetro.uyetetjhsj.DeleteFileTask
import com.zalvetro.uyetetjhsj.InsertFileTask
import com.zalvetro.uyetetjhsj.QueryFileListTask
import com.zalvetro.uyetetjhsj.mvndhhess.BaseViewModel

import app.repository.camera.CameraRepository

import app.database.bean.PhotoDaoBean

import network.model.CarIdentyResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecognitionViewModel(
    private val cameraRepository: CameraRepository
) : BaseViewModel() {
    /**
     * Exposes the injected repository so callers can use it outside this view model's request
     * methods.
     */
    fun getCameraRepository() = cameraRepository

    /**
     * Each of these six fields is written only by its matching request method below, and only on a
     * Success result.
     */
    val redWineResult = MutableLiveData<RedWineResponse>()
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    val locationResult = MutableLiveData<LocationIdentyResponse>()
    val carIdentyResult = MutableLiveData<CarIdentyResponse>()
    val sealResult = MutableLiveData<SealIdentyResponse>()
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()


    var photoFileList = MutableLiveData<MutableList<PhotoDaoBean>>()

    var cardTypeOptions = MutableLiveData<MutableList<CardItem>>()

    var functionNames = MutableLiveData<List<String>>()

    /**
     * queriedFile, currentFileKey and insertedRowId are var because queryFile, deleteFile,
     * insertFile and updateFile assign new MutableLiveData objects to them. Observers bound to an
     * earlier object get no later values, so they must re-observe the current field after each
     * such call.
     */
    var queriedFile = MutableLiveData<PhotoDaoBean>()

    var currentFileKey = MutableLiveData<String>()

    var insertedRowId = MutableLiveData<Long>()

    /**
     * The suppression silences the lint warning about how the add calls are indented. The method
     * builds nine CardItem entries, with only the first flagged true, and publishes them in one
     * assignment.
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchRequest {
        val cardTypeList = mutableListOf<CardItem>()
            cardTypeList.add(CardItem("银行卡", true))
            cardTypeList.add(CardItem("身份证", false))
            cardTypeList.add(CardItem("户口本", false))
            cardTypeList.add(CardItem("户口本(双拼)", false,))
            cardTypeList.add(CardItem("护照", false))
            cardTypeList.add(CardItem("驾驶证", false))
            cardTypeList.add(CardItem("行驶证", false))
            cardTypeList.add(CardItem("卡证", false))
            cardTypeList.add(CardItem("卡证(双拼)", false))

            cardTypeOptions.value = cardTypeList

    }

    // 查询所有文件
    fun queryFileList(key:String? = null) = launchRequest {
        // The task runs in its own viewModelScope coroutine, so the launchRequest block returns
        // before the query has finished.
        viewModelScope.launch { QueryFileListTask(this@RecognitionViewModel,).run() }
    }

    // 删除文件
    fun deleteFile(photoDaoBean: PhotoDaoBean, keyEvent: String) = launchRequest {
        currentFileKey = MutableLiveData()
        viewModelScope.launch { DeleteFileTask(this@RecognitionViewModel, photoDaoBean, keyEvent).run() }

    }


    fun insertFile(photoDaoBean: PhotoDaoBean, keyEvent: String) = launchRequest {
        currentFileKey = MutableLiveData()
        insertedRowId = MutableLiveData()
        // The task receives the key first, while DeleteFileTask takes it last, so argument order
        // differs between tasks.
        viewModelScope.launch { InsertFileTask(keyEvent, this@RecognitionViewModel, photoDaoBean).run() }

    }

    // 更新文件
    fun updateFile(photoDaoBean: PhotoDaoBean, keyEvent: String) = launchRequest {
        currentFileKey = MutableLiveData()

        viewModelScope.launch { UpdateFileCoroutine(this@RecognitionViewModel, photoDaoBean, keyEvent) }

    }

    // 查询文件
    fun queryFile(id:Int) = launchRequest {
        queriedFile = MutableLiveData()

        // The object is passed as the launch block itself, so it has to be a suspend function with
        // a CoroutineScope receiver.
        viewModelScope.launch(block = QueryFileSuspendLambda(this@RecognitionViewModel,id))

    }

    /**
     * Unlike the other methods, this one hands a QueryFilePageCoroutine object straight to
     * launchRequest, with index and size forwarded unchanged.
     */
    fun queryFilePage(index: Int, size: Int) = launchRequest(QueryFilePageCoroutine(index, size, this))


    fun redWine(access_token: String, body: HashMap<String, String>) = launchRequest {
        // The repository call runs on the IO dispatcher. Execution then resumes in the launching
        // context, where value is set, and LiveData allows that only on the main thread.
        val result = withContext(Dispatchers.IO){
            cameraRepository.redWine(access_token, body)
        }

        // On Error nothing is assigned, so redWineResult keeps any earlier value and its observers
        // are not notified.
        when (result) {
            is RequestResult.Success -> {
                redWineResult.value = result.data
            }

            is RequestResult.Error -> {
            }
        }
    }


    /**
     * Follows the same flow as redWine, publishing to carQualityResult.
     */
    fun carQuality(access_token: String, body: HashMap<String, String>) = launchRequest {
        val result = withContext(Dispatchers.IO){
            cameraRepository.carQuality(access_token, body)
        }

        when (result) {
            is RequestResult.Success -> {
                carQualityResult.value = result.data
            }

            is RequestResult.Error -> {

            }
        }
    }

    /**
     * Follows the same flow, publishing to locationResult.
     */
    fun locationIdenty(access_token: String, body: HashMap<String, String>) = launchRequest {
        val result = withContext(Dispatchers.IO){
            cameraRepository.locationIdenty(access_token, body)
        }

        when (result) {
            is RequestResult.Success -> {
                locationResult.value = result.data
            }

            is RequestResult.Error -> {

            }
        }
    }


    /**
     * Follows the same flow, publishing to sealResult.
     */
    fun sealIdenty(access_token: String, body: HashMap<String, String>) = launchRequest {
        val result = withContext(Dispatchers.IO){
            cameraRepository.sealIdenty(access_token, body)
        }

        when (result) {
            is RequestResult.Success -> {
                sealResult.value = result.data
            }

            is RequestResult.Error -> {

            }
        }
    }

    /**
     * Follows the same flow, publishing to businessLicenseResult.
     */
    fun businessLicense(access_token: String, body: HashMap<String, String>) = launchRequest {
        val result = withContext(Dispatchers.IO){
            cameraRepository.businessLicense(access_token, body)
        }

        when (result) {
            is RequestResult.Success -> {
                businessLicenseResult.value = result.data
            }

            is RequestResult.Error -> {

            }
        }
    }

    fun carIdenty(access_token: String, body: HashMap<String, String>) = launchRequest {
        val result = withContext(Dispatchers.IO){
            cameraRepository.carIdenty(access_token, body)
        }

        when (result) {
            is RequestResult.Success -> {
                // The CarIdentyResponse type is imported from network.model, while the other
                // response types come from com.app.model.
                carIdentyResult.value = result.data
            }

            is RequestResult.Error -> {

            }
        }
    }
}
