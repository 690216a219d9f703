// Stand-in for Firebase Cloud Messaging: the token is the property fcm.token, null without Google services.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Tasks

object FirebaseMessaging {
    fun getInstance() = this

    val token get() = Tasks.forResult<String>(System.getProperty("fcm.token"))
}
