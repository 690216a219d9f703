// Stand-in for an outside library.
package huynguyen.hlibs.android.simple

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import huynguyen.hlibs.java.A

class LazyTextWatcher(private val callback: A<String?>) : TextWatcher {
    private val handler = Handler(Looper.getMainLooper())

    override fun afterTextChanged(s: Editable?) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ callback.a(s?.toString()) }, 500)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
