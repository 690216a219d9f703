// Stand-in for an outside library.
package huynguyen.hlibs.android.update

import android.app.Activity
import android.app.AlertDialog
import huynguyen.hlibs.android.Web
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.inet.Browser
import org.json.JSONObject

object GetUpdate {
    class Build {
        var updateVersion = ""
        private var json = JSONObject()

        fun updateCheck(activity: Activity, callback: (Boolean, JSONObject) -> Unit) {
            val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName!!
            Web("https://update.example/check").POST(arrayOf(arrayOf("package", activity.packageName))) {
                Ui.r {
                    json = runCatching { JSONObject(it) }.getOrDefault(JSONObject())
                    updateVersion = json.optString("version")
                    callback(number(updateVersion) > number(installed), json)
                }
            }
        }

        private fun number(version: String) =
            "$version.0.0.0".split('.').take(4).fold(0L) { a, n -> a * 10000 + (n.toIntOrNull() ?: 0) }

        fun show(activity: Activity, name: String, version: String) {
            AlertDialog.Builder(activity).setTitle(name).setMessage(version).setPositiveButton("Tải về") { _, _ ->
                Browser.startTab(activity, json.optString("url"))
            }.show()
        }
    }
}
