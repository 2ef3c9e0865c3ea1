/*
 * Robolectric test helpers. One starts the API server and stores its address under ApiClient's
 * setting, so every ApiClient built afterwards talks to it. The other drives the main looper until
 * a LiveData emits.
 */
import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import network.client.ApiClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** Starts the loopback API server and points the app's base URL setting at it. */
fun startApiServer(): ApiServer {
    val server = ApiServer().start()
    ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences(ApiClient.PREFS, Context.MODE_PRIVATE)
        .edit().putString(ApiClient.KEY_BASE_URL, server.baseUrl).commit()
    return server
}

/** Runs the main looper until the LiveData emits, and returns what it emitted. */
fun <T> await(live: LiveData<T>): T? {
    var got = false
    var value: T? = null
    // The first emission sets got; a later one only overwrites value, and a null emission still
    // counts as emitted.
    live.observeForever { got = true; value = it }
    val end = System.currentTimeMillis() + 10_000
    while (!got && System.currentTimeMillis() < end) {
        // LiveData delivers on the main looper, which runs only when idled here. The sleep gives
        // background threads time to post, and after 10 s the assert fails.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("no value emitted", got)
    return value
}
