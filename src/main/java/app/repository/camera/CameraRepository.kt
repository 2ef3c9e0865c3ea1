/*
 * Connects the view models to local storage and to the recognition API. Every database call runs
 * inside withContext on the injected dispatcher, so callers may stay on the main thread while
 * PhotoDao blocks on SQLite. The recognition calls go straight to ApiRepository without a
 * dispatcher switch, so their threading is left to it.
 */
package app.repository.camera

import app.database.PhotoDao
import app.database.bean.PhotoDaoBean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import network.api.ApiRepository

/**
 * 文档记录存在本地库中, 识别接口交给 ApiRepository。
 */
class CameraRepository(
    private val apiRepository: ApiRepository,
    private val photoDao: PhotoDao,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    suspend fun insertPhoto(bean: PhotoDaoBean): Long = withContext(dispatcher) { photoDao.insert(bean) }

    /**
     * Returns the number of rows matched by bean.id, which is 0 once the row is gone.
     */
    suspend fun updateFile(bean: PhotoDaoBean) = withContext(dispatcher) { photoDao.update(bean) }

    suspend fun deletePhoto(bean: PhotoDaoBean) = withContext(dispatcher) { photoDao.delete(bean) }

    /**
     * Returns the list newest first, because PhotoDao.queryAll orders by file_id and then id, both
     * descending.
     */
    suspend fun queryFileList(): MutableList<PhotoDaoBean> = withContext(dispatcher) { photoDao.queryAll() }

    // 已删除的记录返回 null
    suspend fun queryFile(id: Int): PhotoDaoBean? = withContext(dispatcher) { photoDao.query(id) }

    suspend fun redWine(id: String, params: HashMap<String, String>) = apiRepository.redWine(id, params)

    suspend fun carQuality(id: String, params: HashMap<String, String>) = apiRepository.carQuality(id, params)

    suspend fun carIdenty(id: String, params: HashMap<String, String>) = apiRepository.carIdenty(id, params)

    suspend fun locationIdenty(id: String, params: HashMap<String, String>) = apiRepository.locationIdenty(id, params)

    suspend fun sealIdenty(id: String, params: HashMap<String, String>) = apiRepository.sealIdenty(id, params)

    suspend fun businessLicense(id: String, params: HashMap<String, String>) = apiRepository.businessLicense(id, params)
}
