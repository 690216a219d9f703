// Stand-in for an outside library.
package huynguyen.hlibs.android.systems

import android.content.Context

object Systems {
    fun isAppInstalled(packageName: String, context: Context) =
        runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    fun exec_package(context: Context, packageName: String) =
        context.packageManager.getLaunchIntentForPackage(packageName)?.let { context.startActivity(it) }
}
