/*
 * Stores the app's settings in the private "config" SharedPreferences, reading each property fresh
 * from them and saving changes with asynchronous apply().
 */
package com.zalroria.sms_remote

import android.content.Context
import java.util.UUID

class ConfigManage(context: Context) {
    private val preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE)

    var smsc: String?
        get() = preferences.getString("smsc", null)
        set(value) = preferences.edit().putString("smsc", value).apply()

    var isAllow: Boolean
        get() = preferences.getBoolean("allow", false)
        set(value) = preferences.edit().putBoolean("allow", value).apply()

    /**
     * The first read generates and stores a random UUID, and later reads return that saved value.
     */
    val localKeyConf: String
        get() = preferences.getString("localKey", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("localKey", it).apply() }
}
