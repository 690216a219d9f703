// Stand-in for an outside library.
package huynguyen.hlibs.android.inet

import android.content.Context
import android.content.Intent
import android.net.Uri

object Browser {
    fun startTab(context: Context, url: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
