// Stand-in for an outside library.
package huynguyen.hlibs.android.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object Ui {
    fun r(runnable: Runnable) = Handler(Looper.getMainLooper()).post(runnable)

    fun showToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    fun Toast(context: Context, text: String) = showToast(context, text)
}
