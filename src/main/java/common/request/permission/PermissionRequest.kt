package common.request.permission

import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/**
 * Asks for several permissions at once and answers once for the whole request: granted when every
 * permission is granted, permanentlyDenied when a refused one may not be asked for again.
 */
class PermissionRequest(private val activity: FragmentActivity) {

    class Result(val granted: Boolean, val permanentlyDenied: Boolean)

    fun request(vararg permissions: String): Observable<Result> =
        RxPermissions(activity).requestEach(*permissions).toList().map { answers ->
            Result(
                answers.all { it.granted },
                answers.any { !it.granted && !it.shouldShowRequestPermissionRationale }
            )
        }.toObservable()
}
