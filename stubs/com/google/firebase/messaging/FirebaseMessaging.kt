// Stand-in for Firebase Cloud Messaging.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Tasks

object FirebaseMessaging {
    fun getInstance() = this

    /**
     * The token comes from the fcm.token system property instead of the messaging service, and
     * clearing the property yields a null result.
     */
    val token get() = Tasks.forResult<String>(System.getProperty("fcm.token"))
}
