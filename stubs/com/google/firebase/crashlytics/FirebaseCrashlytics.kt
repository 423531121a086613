/*
 * Stand-in for Firebase Crashlytics (not served): records whether collection is on; sends nothing.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics internal constructor() {
    var collectionEnabled = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        internal val instance = FirebaseCrashlytics()
    }
}
