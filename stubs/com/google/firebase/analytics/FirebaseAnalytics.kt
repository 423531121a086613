/*
 * Stand-in for Firebase Analytics (not served): records whether collection is on; sends nothing.
 */
package com.google.firebase.analytics

class FirebaseAnalytics internal constructor() {
    var collectionEnabled = false
        private set

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
