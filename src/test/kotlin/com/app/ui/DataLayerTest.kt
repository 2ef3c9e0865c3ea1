/*
 * Checks the view models against a local API server and their storage, with no screen involved:
 * feedback submission, SMS login, the six recognition calls and record insert, list, query, update
 * and delete. Each test takes its view model from the running Koin graph, calls it, then waits on
 * the view model's LiveData for the result. The server keeps what it received (feedbacks,
 * smsCodes), so tests can assert on both sides. setUp starts the server before any call, and
 * tearDown stops it and Koin so nothing carries into the next test.
 */
package com.app.ui

import app.database.bean.PhotoDaoBean
import await
import com.allevan.jterejsjs.jjdheegs.AuthViewModel
import com.app.model.FeedbackRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import server.ApiServer
import startApiServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * Resolves T from the global Koin graph, so tests get the instances the app wires up.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    /**
     * Builds a feedback request with a fixed contact and type 2; only the content varies between
     * tests.
     */
    private fun feedback(content: String) = FeedbackRequest().apply {
        setContent(content)
        setContactInformation("13800000000")
        setFeedbackType(2)
    }

    @Test
    fun feedbackIsStoredByTheServer() {
        val viewModel = koin<FeedbackViewModel>()
        viewModel.submit(feedback("页面打不开"))
        assertEquals("提交成功", await(viewModel.getSubmitResult()))
        assertEquals("页面打不开", server.feedbacks.single()["content"].asString)
        assertEquals(2, server.feedbacks.single()["feedbackType"].asInt)
    }

    @Test
    fun feedbackErrorReachesTheViewModelAsItsMessage() {
        val viewModel = koin<FeedbackViewModel>()
        // A content of a single space is rejected. The view model's result is the fixed prefix
        // followed by the server's message, and the server stores nothing.
        viewModel.submit(feedback(" "))
        assertEquals("Failed to get feedback反馈内容为空", await(viewModel.getSubmitResult()))
        assertEquals(0, server.feedbacks.size)
    }

    @Test
    fun smsCodeThenLoginWithTheRightCode() {
        val viewModel = koin<AuthViewModel>()
        viewModel.getSMS(emptyMap(), "13800000000", "login")
        assertEquals("验证码已发送", await(viewModel.smsLiveData))
        // Logs in with the code the server actually issued for this number, read from its smsCodes
        // map.
        viewModel.login(mapOf("channel" to "test"), "13800000000", server.smsCodes.getValue("13800000000"))
        assertEquals("13800000000", await(viewModel.userLiveData)!!.phone)
    }

    @Test
    fun loginWithAWrongCodeGivesTheError() {
        val viewModel = koin<AuthViewModel>()
        viewModel.getSMS(emptyMap(), "13800000000", "login")
        await(viewModel.smsLiveData)
        // Picks a code that always differs from the issued one: 111111 if the server issued
        // 000000, otherwise 000000.
        val wrong = if (server.smsCodes["13800000000"] == "000000") "111111" else "000000"
        viewModel.login(emptyMap(), "13800000000", wrong)
        assertEquals("验证码错误", await(viewModel.errorLiveData))
        // A failed login leaves userLiveData unset.
        assertNull(viewModel.userLiveData.value)
    }

    @Test
    fun eachRecognitionCallIsAnsweredFromTheImage() {
        val image = BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB)
        // A 4x3 image in one colour. Each endpoint's answer names the call, the image size and
        // that colour, as the expected strings show.
        for (x in 0 until 4) for (y in 0 until 3) image.setRGB(x, y, 0x336699)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val body = hashMapOf("image" to Base64.getEncoder().encodeToString(png))
        val viewModel = koin<RecognitionViewModel>()
        viewModel.redWine("token", body)
        assertEquals("redWine: 4x3 #336699", await(viewModel.redWineResult)!!.result)
        viewModel.carQuality("token", body)
        assertEquals("carQuality: 4x3 #336699", await(viewModel.carQualityResult)!!.result)
        viewModel.locationIdenty("token", body)
        assertEquals("locationIdenty: 4x3 #336699", await(viewModel.locationResult)!!.result)
        viewModel.sealIdenty("token", body)
        assertEquals("sealIdenty: 4x3 #336699", await(viewModel.sealResult)!!.result)
        viewModel.businessLicense("token", body)
        assertEquals("businessLicense: 4x3 #336699", await(viewModel.businessLicenseResult)!!.result)
        viewModel.carIdenty("token", body)
        assertEquals("carIdenty: 4x3 #336699", await(viewModel.carIdentyResult)!!.result)
    }

    @Test
    fun recordsAreInsertedListedQueriedUpdatedAndDeleted() {
        val viewModel = koin<RecognitionViewModel>()
        val record = PhotoDaoBean().apply {
            name = "文档扫描"
            pathsJson = "[\"/a.jpg\",\"/b.jpg\"]"
            fileId = 1000L
        }
        viewModel.insertFile(record, "save_id_insert")
        val id = await(viewModel.insertedRowId)!!.toInt()
        // A second record, a folder, is inserted with its own key so currentFileKey can tell which
        // insert finished.
        viewModel.insertFile(PhotoDaoBean().apply { name = "新建文件夹"; isFolder = true; fileId = 2000L }, "dialog_insert")
        assertEquals("dialog_insert", await(viewModel.currentFileKey))

        viewModel.queryFileList()
        // The list returns the folder, inserted second with the larger fileId, ahead of the
        // document.
        assertEquals(listOf("新建文件夹", "文档扫描"), await(viewModel.photoFileList)!!.map { it.name })

        viewModel.queryFile(id)
        val stored = await(viewModel.queriedFile)!!
        assertEquals("[\"/a.jpg\",\"/b.jpg\"]", stored.pathsJson)

        stored.name = "合同"
        viewModel.updateFile(stored, "rename")
        assertEquals("rename", await(viewModel.currentFileKey))
        viewModel.queryFile(id)
        assertEquals("合同", await(viewModel.queriedFile)!!.name)

        // After delete, querying the same id gives null rather than an error.
        viewModel.deleteFile(stored, "delete")
        assertEquals("delete", await(viewModel.currentFileKey))
        viewModel.queryFile(id)
        assertNull(await(viewModel.queriedFile))
    }
}
