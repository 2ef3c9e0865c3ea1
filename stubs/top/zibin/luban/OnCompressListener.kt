// Stand-in for Luban 1.1.x (top.zibin.luban.OnCompressListener): the compression callbacks, all on the main thread.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}
