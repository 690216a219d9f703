/*
 * Registers this device with a remote endpoint using its Firebase messaging token and a locally
 * stored key, then shows the SMS key from the reply as text, as a QR code and through a copy
 * button. onCreate sets everything up in order: it asks for permissions, fetches the token and
 * posts it. The reply fills the shared smsKey and reveals the key controls. Listeners then save
 * the SMSC number and the allow switch through ConfigManage. toggleStatusText must run after every
 * change to isAllow so the labels match it, and checkUpdate runs last to offer an update snackbar.
 */
package com.zalroria.sms_remote

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.zalroria.sms_remote.databinding.ActivityMainBinding
import huynguyen.hlibs.android.Web
import huynguyen.hlibs.android.activity.HMainActivity
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.inet.Browser
import huynguyen.hlibs.android.simple.LazyTextWatcher
import huynguyen.hlibs.android.systems.Systems
import huynguyen.hlibs.android.update.GetUpdate
import huynguyen.hlibs.java.A
import org.json.JSONObject
import zalroria.qrhelper.QR

class MainActivity : HMainActivity() {

    /**
     * Assigned at the start of onCreate, before any listener or toggleStatusText can read it.
     */
    private lateinit var bindingLayout: ActivityMainBinding

    companion object {
        /**
         * Shared across the process and left unchanged until a registration reply contains "key".
         * The notify and copy buttons are made visible only at that point.
         */
        var smsKey: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.bindingLayout = ActivityMainBinding.inflate(layoutInflater)
        // The result callback is empty, so setup continues whether or not the user grants either
        // permission.
        setPermissions(
            arrayOf(
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.SEND_SMS
            )
        ) {}
        val manage = ConfigManage(this)
        setContentView(bindingLayout.root)
        val activity = this
        val binding = this.bindingLayout
        // Runs only when the token task succeeds. On failure the task is just logged, so the
        // registration and the toolbar setup below never happen.
        getFireBaseToken {

            // A null token arrives here as an empty string. That case shows a snackbar whose
            // action closes the screen.
            if (it != "") {

                // Register this device with the server to obtain the SMS key
                val request = Web("https://api.smsgateway.example/device_reg")
                // Sends the Firebase token, the local key from ConfigManage and "brand model". A
                // null brand leaves the device string starting with a space.
                request.POST(
                    arrayOf(
                        arrayOf("firebase", it),
                        arrayOf("token", manage.localKeyConf),
                        arrayOf("device", (Build.BRAND ?: "") + " " + Build.MODEL)
                    )
                ) {
                    Ui.r {
                        val jsonResponse: String = it ?: ""
                        if (jsonResponse != "") {
                            // Malformed JSON falls back to an empty object, so has("key") is false
                            // and nothing changes. No toast is shown either, because only an empty
                            // reply raises one.
                            val jsonObject = runCatching { JSONObject(jsonResponse) }.getOrDefault(JSONObject())
                            if (jsonObject.has("key")) {
                                smsKey = jsonObject.optString("key")
                                binding.fabServerNotify.visibility = View.VISIBLE
                                binding.buttonCopy.visibility = View.VISIBLE
                            }
                        } else {
                            Ui.showToast(
                                activity,
                                "Không thể đăng kí thông tin! Xin kiểm tra lại kết nối"
                            )
                        }
                    }
                }
            } else {
                Snackbar.make(
                    activity,
                    binding.layoutMain,
                    "Thiết bị của bạn không hỗ trợ dịch vụ Google!",
                    Snackbar.LENGTH_LONG
                ).setAction("Đóng") {
                    activity.finish()
                }.show()
            }

            // The action bar is configured inside the token callback, so it is set only after a
            // token has been obtained.
            setSupportActionBar(binding.toolbar)
            supportActionBar!!.setHomeButtonEnabled(true)
            binding.appbar.setExpanded(false, true)
            binding.toolbar.setNavigationOnClickListener { finish() }

            val layoutParams = binding.collapsingLayout.layoutParams

            // The collapsing header height is converted from dp to pixels. For example, at density
            // 3.0 it becomes 780 px with OneUI enabled and 156 px without.
            if (isEnableOneUI()) {
                layoutParams.height =
                    (260 * Resources.getSystem().displayMetrics.density).toInt()
            } else
                layoutParams.height =
                    (52 * Resources.getSystem().displayMetrics.density).toInt()
            binding.collapsingLayout.layoutParams = layoutParams

            // Returns true for every item, so all clicks are consumed, but only action_open_sms
            // does anything.
            binding.toolbar.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.action_open_sms) {
                    try {
                        // Opens the default SMS app through the legacy mms-sms type. If no
                        // activity matches, startActivity throws and the fallback launches the
                        // named messaging package, or does nothing if that package is not
                        // installed.
                        val smsIntent = Intent(Intent.ACTION_MAIN)
                        smsIntent.addCategory(Intent.CATEGORY_DEFAULT)
                        smsIntent.type = "vnd.android-dir/mms-sms"
                        activity.startActivity(smsIntent)
                    } catch (ex: Exception) {
                        if (Systems.isAppInstalled("com.google.android.apps.messaging", activity)) {
                            Systems.exec_package(activity, "com.google.android.apps.messaging")
                        }
                    }
                }
                true
            }

        }

        bindingLayout.textHelperText.setHelperText("Phiên bản: 1.0.7")
        // A null SMSC in the config shows as an empty field.
        bindingLayout.textSmsc.setText(if (manage.smsc == null) "" else manage.smsc)
        // Saves every edit back to the config, storing null text as an empty string.
        bindingLayout.textSmsc.addTextChangedListener(LazyTextWatcher { manage.smsc = it ?: "" })
        // Toggle between showing the key with its QR code and hiding it
        bindingLayout.fabServerNotify.setOnClickListener {
            // "***" marks the masked state. Any other content, including whatever the field starts
            // with, counts as shown, so a click masks it. Unmasking renders a 256-size QR of the
            // key.
            if (bindingLayout.editTextToken.text.toString() == "***") {
                bindingLayout.editTextToken.setText(smsKey)
                bindingLayout.imageQR.setImageBitmap(QR.createQR(smsKey, 256))
                bindingLayout.imageQR.visibility = View.VISIBLE
            } else {
                bindingLayout.editTextToken.setText("***")
                bindingLayout.imageQR.setImageBitmap(null)
                bindingLayout.imageQR.visibility = View.GONE
            }
        }
        // The saved value is applied before the listener is attached, so restoring state does not
        // write back. The labels are therefore refreshed by an explicit call.
        bindingLayout.switchAllow.isChecked = manage.isAllow
        toggleStatusText(manage)
        bindingLayout.switchAllow.setOnCheckedChangeListener { _, isChecked ->
            manage.isAllow = isChecked
            toggleStatusText(manage)
        }

        // Copies the current smsKey as plain text under the label "Key".
        bindingLayout.buttonCopy.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Key", smsKey)
            clipboard.setPrimaryClip(clip)
            Ui.Toast(this, "Khoá đã được chép vào bảng tạm!")
        }
        bindingLayout.buttonSearch.setOnClickListener {
            Browser.startTab(this, "https://www.google.com/search?q=find+smsc+number")
        }
        // An empty title keeps the collapsing toolbar from showing any text.
        title = ""
        checkUpdate()
    }

    /**
     * Sets the switch label and the summary text from isAllow, so both always reflect the current
     * config.
     */
    fun toggleStatusText(configManage: ConfigManage) {
        bindingLayout.switchAllow.text = if (configManage.isAllow) "Đang bật" else "Đang tắt"
        bindingLayout.textTitleCompact.text =
            if (configManage.isAllow) "Đang cho phép gởi SMS qua API key, để kiểm tra lịch sử tin nhắn, vui lòng mở ứng dụng SMS mặc định" else "Đang tắt, mọi lệnh điều khiển sẽ chỉ hiện cảnh báo, và không gởi SMS đi"
    }

    private fun checkUpdate() {
        val update = GetUpdate.Build()
        val activity = this
        // Acts only when an update is found. The snackbar stays until the user taps its body, and
        // its action opens the update dialog for the version found.
        update.updateCheck(this) { found, jsonObject ->
            if (found) {
                val snack = Snackbar.make(
                    bindingLayout.layoutMain,
                    "Bản cập nhật mới " + activity.getString(R.string.app_name) + "(" + update.updateVersion + ")",
                    BaseTransientBottomBar.LENGTH_INDEFINITE
                )
                snack.view.setOnClickListener { snack.dismiss() }
                snack.setAction("Cập nhật") {
                    update.show(
                        activity,
                        activity.getString(R.string.app_name),
                        update.updateVersion
                    )
                }
                snack.show()
            }
        }
    }

    /**
     * Passes the token to callback, or an empty string if the result is null. On an unsuccessful
     * task it only logs the exception, so the caller's code does not run.
     */
    private fun getFireBaseToken(callback: A<String>) {
        val activity = this
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(activity.packageName, "${task.exception}")
                    return@addOnCompleteListener
                }
                callback.a(task.result ?: "")
            }.addOnFailureListener {
                it.printStackTrace()
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Returns true for every item. Only the home button closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}
