/*
 * Robolectric tests run MainActivity against the stubs: system properties route every Web POST to
 * a local GatewayServer and supply the FirebaseMessaging token. Settings, permissions and
 * properties are prepared before start(), which builds the activity and settles. settle() must
 * also follow any action that reaches the server or schedules delayed work, since replies arrive
 * on another thread and post back to the main looper.
 */
package com.zalroria.sms_remote

import android.Manifest.permission.*
import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import androidx.appcompat.widget.Toolbar
import com.google.android.material.R.id.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import server.GatewayServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    /**
     * System properties outlive each test, so resetting both here undoes any test that cleared or
     * redirected them.
     */
    @Before
    fun setUp() {
        // A new server on a free loopback port names 1.0.7 as newest, and the Web stub swaps each
        // URL's scheme and host for this base.
        System.setProperty("web.base", GatewayServer("1.0.7").base)
        System.setProperty("fcm.token", "f")
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS, SEND_SMS)
    }

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    /**
     * Each of 30 rounds sleeps 50 ms of real time for the Web stub's thread and advances the main
     * looper by 50 ms. That is about 1.5 s in all, enough to pass LazyTextWatcher's 500 ms delay.
     */
    private fun settle() = repeat(30) { Thread.sleep(50); shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun <T : View> view(id: Int): T = activity.requireViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun click(id: Int) = view<View>(id).performClick()

    private fun opened() = shadowOf(activity).nextStartedActivity

    @Test
    fun firstScreen() {
        ConfigManage(app).apply { smsc = "1"; isAllow = true }
        start()
        assertEquals("Phiên bản: 1.0.7", text(textinput_helper_text))
        assertEquals("1", text(R.id.textSmsc))
        assertTrue(view<Switch>(R.id.switchAllow).isChecked)
    }

    @Test
    fun registrationShowsKeyButtons() {
        start()
        assertTrue(view<View>(R.id.fabServerNotify).isShown && view<View>(R.id.buttonCopy).isShown)
    }

    @Test
    fun registrationFailures() {
        // Connecting to port 1 on loopback fails, so the Web stub hands its callback null.
        System.setProperty("web.base", "http://127.0.0.1:1")
        start()
        assertEquals("Không thể đăng kí thông tin! Xin kiểm tra lại kết nối", getTextOfLatestToast())
        // The stub keeps everything after the base, so requests hit /x/ paths that GatewayServer
        // answers with status 200 and a Bad request body.
        System.setProperty("web.base", GatewayServer("").base + "/x")
        start()
        assertFalse(view<View>(R.id.buttonCopy).isShown)
        // The /x base stays set, and the FirebaseMessaging stub now gives a null token.
        System.clearProperty("fcm.token")
        start()
        click(snackbar_action)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fabTogglesKeyAndQrCode() {
        start()
        click(R.id.fabServerNotify)
        assertEquals(MainActivity.smsKey, text(R.id.editTextToken))
        assertEquals(256, view<ImageView>(R.id.imageQR).drawable.intrinsicWidth)
        click(R.id.fabServerNotify)
        assertFalse(view<View>(R.id.imageQR).isShown)
    }

    @Test
    fun copyPutsKeyOnClipboard() {
        start()
        click(R.id.buttonCopy)
        assertEquals(MainActivity.smsKey, app.getSystemService(ClipboardManager::class.java)!!.text)
    }

    @Test
    fun newerVersionSnackbarGoesOnTapOrOffersTheUpdate() {
        // GetUpdate's stub folds 1.0.10 to 1000000100000, above 1000000070000 for 1.0.7, even
        // though 1.0.10 sorts lower as text.
        System.setProperty("web.base", GatewayServer("1.0.10").base)
        start()
        (view<View>(snackbar_text).parent.parent as View).performClick()
        settle()
        assertNull(activity.findViewById<View>(snackbar_text))
        start()
        click(snackbar_action)
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        settle()
        // GatewayServer's /check reply points url at base/download/<package>.apk, which the
        // download button of the stub's dialog opens.
        assertTrue(opened().dataString!!.endsWith("/download/com.zalroria.sms_remote.apk"))
    }

    @Test
    fun smscIsStoredOnceTypingPauses() {
        start()
        view<TextView>(R.id.textSmsc).text = "2"
        settle()
        assertEquals("2", ConfigManage(app).smsc)
    }

    @Test
    fun allowSwitchStoresStateAndSetsText() {
        start()
        click(R.id.switchAllow)
        assertTrue(ConfigManage(app).isAllow)
        assertEquals("Đang bật", text(R.id.switchAllow))
    }

    @Test
    fun searchOpensSmscPage() {
        start()
        click(R.id.buttonSearch)
        assertEquals("https://www.google.com/search?q=find+smsc+number", opened().dataString)
    }

    @Test
    fun appBarCollapsesToOneUiHeightAndNavigationFinishes() {
        shadowOf(app.packageManager).setSystemFeature("com.samsung.feature.samsung_experience_mobile", true)
        start()
        assertEquals(56 - 260, view<View>(R.id.appbar).top)
        view<Toolbar>(R.id.toolbar).getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuOpensSmsApp() {
        start()
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_open_sms, 0)
        assertEquals("vnd.android-dir/mms-sms", opened().type)
    }

    @Test
    fun startAsksForMissingPermissions() {
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        start()
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }
}
