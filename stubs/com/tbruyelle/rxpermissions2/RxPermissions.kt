// Stands in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which Maven Central does not serve:
// requestEach over the platform permission request, made from a headless fragment that receives
// the result.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    /** One Permission per name: those already held at once, the others when the user has answered. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val held = permissions.filter { isGranted(it) }.map { Permission(it, true, false) }
        val missing = permissions.filterNot { isGranted(it) }
        if (missing.isEmpty()) return Observable.fromIterable(held)
        val answers = PublishSubject.create<Permission>()
        // The request is made here at once, whereas RxPermissions makes it only when the returned
        // Observable is subscribed.
        requestFragment().request(missing.toTypedArray(), answers)
        // Held permissions come first, then the others, whereas RxPermissions emits them in the
        // order the names were given.
        return Observable.fromIterable(held).concatWith(answers)
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun requestFragment(): RxPermissionsFragment {
        val fm = activity.supportFragmentManager
        (fm.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        val fragment = RxPermissionsFragment()
        fm.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)

/** Headless fragment: makes the platform request and hands each answer to the waiting subject. */
class RxPermissionsFragment : Fragment() {

    private val pending = HashMap<Int, PublishSubject<Permission>>()
    private var nextCode = 1

    fun request(permissions: Array<String>, answers: PublishSubject<Permission>) {
        val code = nextCode++
        pending[code] = answers
        requestPermissions(permissions, code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val answers = pending.remove(requestCode) ?: return
        for (i in permissions.indices) {
            val granted = grantResults[i] == PackageManager.PERMISSION_GRANTED
            answers.onNext(Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])))
        }
        answers.onComplete()
    }
}
