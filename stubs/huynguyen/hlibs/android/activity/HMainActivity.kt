// Stand-in for an outside library.
package huynguyen.hlibs.android.activity

import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.appcompat.app.AppCompatActivity

open class HMainActivity : AppCompatActivity() {

    fun setPermissions(permissions: Array<String>, callback: () -> Unit) {
        val missing = permissions.filter { checkSelfPermission(it) != PERMISSION_GRANTED }
        if (missing.isEmpty()) callback() else requestPermissions(missing.toTypedArray(), 1)
    }

    fun isEnableOneUI() = packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile")
}
