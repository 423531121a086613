/*
 * Asks the update server for the latest version, JSON {versionCode, versionName, notes, url}, and
 * offers a newer one in a dialog whose button opens its address. Failures are silent.
 */
package com.android.aluaide

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.android.aluaide.core.http.ApiClient
import com.android.aluaide.core.util.AppInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

object AppUpdater {
    @JvmStatic
    fun check(activity: Activity, url: String) {
        // OkHttp calls back on its own background thread, which is why the dialog is moved to the
        // UI thread below.
        ApiClient.getClient().newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            // A network failure is ignored, and the user sees nothing.
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                // A missing body makes the !! throw inside runCatching, so a missing body,
                // unreadable text or invalid JSON all end in null and a quiet return.
                val latest = runCatching { JSONObject(response.body!!.string()) }.getOrNull() ?: return
                // A missing or non-numeric versionCode reads as 0. Only a code strictly greater
                // than the installed one goes on, so an equal version is not offered.
                if (latest.optInt("versionCode") <= AppInfo.getVersionCode(activity)) return
                activity.runOnUiThread {
                    // The request may finish after the activity has begun closing, and then no
                    // dialog is shown on it.
                    if (activity.isFinishing) return@runOnUiThread
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(latest.optString("versionName"))
                        .setMessage(latest.optString("notes"))
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.optString("url"))))
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
        })
    }
}
