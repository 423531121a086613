/*
 * Edits a project's app configuration (name, package, version, theme, icon and permissions) inside
 * the editor activity. onCreate takes the ProjectInfo from the activity-scoped EditorViewModel and
 * keeps its AppConfig in config. onViewCreated then binds the form and fills it from that object.
 * Form text reaches config only when the save menu item is chosen, while a theme pick writes to it
 * at once; the whole object is serialized with Gson to jsonFile on save and in onDestroy. A new icon
 * comes back through onActivityResult, is copied onto the project icon file and reloaded, and
 * permission editing is handed to PermEditorActivity through the "app_json" extra.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.android.aluaide.R
import com.android.aluaide.core.config.AppConfig
import com.android.aluaide.core.util.FileUtil
import com.android.aluaide.common.util.ContentValidator
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.data.DataUtil
import com.android.aluaide.editor.bean.EditorLabel
import com.android.aluaide.editor.ui.activity.EditorActivity
import com.android.aluaide.editor.ui.fragment.BaseEditorFragment
import com.android.aluaide.editor.storage.FileSizeLimit
import com.android.aluaide.editor.viewmodel.EditorViewModel
import com.android.aluaide.helper.CacheHelper
import com.android.aluaide.util.FileChooser
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.permpanel.PermEditorActivity
import com.android.aluaide.permpanel.PermPanel
import com.android.aluaide.permpanel.PermStore
import com.android.aluaide.project.ProjectInfo
import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder
import com.android.aluaide.ui.dialog.CheckListDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.android.aluaide.devutil.design.IconDesignerActivity

import java.io.File
import java.io.FilenameFilter
import java.util.ArrayList

class AppConfigEditorFragment : BaseEditorFragment() {

    /**
     * Set in onCreate from EditorViewModel.project; supplies the config, the icon file and the
     * app JSON path used by the permission editor.
     */
    var projectInfo: ProjectInfo? = null

    /**
     * The cast throws ClassCastException if the fragment is hosted by any other activity type, so
     * this fragment only works inside EditorActivity.
     */
    private val editorActivity: EditorActivity get() = requireActivity() as EditorActivity

    private var appNameEdit: EditText? = null
    private var packageNameEdit: EditText? = null
    private var versionNameEdit: EditText? = null
    private var versionCodeEdit: EditText? = null
    private var themeSelectView: View? = null
    private var themeTextView: TextView? = null
    /**
     * Assigned in bindViews; loadIcon touches it, so loadIcon must not run before bindViews or the
     * lateinit access throws.
     */
    private lateinit var iconImageView: ImageView

    /**
     * Holds the theme file name read from config in fillFields; a later pick in showThemePicker
     * writes to config.theme, not to this field.
     */
    private var theme: String? = null
    /**
     * Shared by every step: filled in onCreate, read by fillFields, written by applyFormToConfig
     * and the theme picker, and serialized in saveConfigFile.
     */
    private var config: AppConfig? = null
    /**
     * Target of the Gson write in onDestroy; while it stays null nothing is saved.
     */
    private var jsonFile: File? = null
    /**
     * Directory scanned by showThemePicker; it must be set through setThemeDir before the picker
     * opens, because the picker dereferences it with !!.
     */
    private var themeDir: File? = null
    /**
     * Cached labels built by loadPermissionList, one per entry of permissionNames and in the same
     * order; setting it to null forces a rebuild.
     */
    private var permissions: ArrayList<EditorLabel>? = null

    /**
     * Short names without the "android.permission." prefix, which loadPermissionList adds when it
     * looks them up. The list is mutable because entries are appended at runtime, and list
     * positions double as indexes into permissions.
     */
    private val permissionNames =
        arrayListOf(
            "INTERNET","ACCESS_NETWORK_STATE","CHANGE_NETWORK_STATE",
            "ACCESS_WIFI_STATE","CHANGE_WIFI_STATE","CHANGE_WIFI_MULTICAST_STATE",
            "NEARBY_WIFI_DEVICES","BLUETOOTH","BLUETOOTH_ADMIN","BLUETOOTH_SCAN",
            "BLUETOOTH_CONNECT","BLUETOOTH_ADVERTISE","NFC","TRANSMIT_IR",
            "UWB_RANGING","ACCESS_LOCATION_EXTRA_COMMANDS",
            "READ_EXTERNAL_STORAGE","WRITE_EXTERNAL_STORAGE","MANAGE_EXTERNAL_STORAGE",
            "READ_MEDIA_IMAGES","READ_MEDIA_VIDEO","READ_MEDIA_AUDIO",
            "READ_MEDIA_VISUAL_USER_SELECTED","ACCESS_MEDIA_LOCATION",
            "ACCESS_FINE_LOCATION","ACCESS_COARSE_LOCATION","ACCESS_BACKGROUND_LOCATION",
            "CAMERA","RECORD_AUDIO","MODIFY_AUDIO_SETTINGS",
            "READ_CONTACTS","WRITE_CONTACTS","GET_ACCOUNTS",
            "READ_CALENDAR","WRITE_CALENDAR",
            "READ_PHONE_STATE","READ_PHONE_NUMBERS","CALL_PHONE","ANSWER_PHONE_CALLS",
            "READ_CALL_LOG","WRITE_CALL_LOG","ADD_VOICEMAIL","USE_SIP","PROCESS_OUTGOING_CALLS",
            "ACCEPT_HANDOVER","MANAGE_OWN_CALLS","READ_VOICEMAIL","WRITE_VOICEMAIL",
            "SEND_SMS","RECEIVE_SMS","READ_SMS","RECEIVE_MMS","RECEIVE_WAP_PUSH","READ_CELL_BROADCASTS",
            "BODY_SENSORS","BODY_SENSORS_BACKGROUND","ACTIVITY_RECOGNITION","HIGH_SAMPLING_RATE_SENSORS",
            "USE_BIOMETRIC","USE_FINGERPRINT",
            "POST_NOTIFICATIONS","FOREGROUND_SERVICE","FOREGROUND_SERVICE_CAMERA",
            "FOREGROUND_SERVICE_CONNECTED_DEVICE","FOREGROUND_SERVICE_DATA_SYNC",
            "FOREGROUND_SERVICE_FILE_MANAGEMENT","FOREGROUND_SERVICE_HEALTH",
            "FOREGROUND_SERVICE_LOCATION","FOREGROUND_SERVICE_MEDIA_PLAYBACK",
            "FOREGROUND_SERVICE_MEDIA_PROCESSING","FOREGROUND_SERVICE_MEDIA_PROJECTION",
            "FOREGROUND_SERVICE_MICROPHONE","FOREGROUND_SERVICE_PHONE_CALL",
            "FOREGROUND_SERVICE_REMOTE_MESSAGING","FOREGROUND_SERVICE_SHORT_SERVICE",
            "FOREGROUND_SERVICE_SPECIAL_USE","FOREGROUND_SERVICE_SYSTEM_EXEMPTED",
            "SYSTEM_ALERT_WINDOW","WRITE_SETTINGS","VIBRATE","WAKE_LOCK","RECEIVE_BOOT_COMPLETED",
            "EXPAND_STATUS_BAR","SET_WALLPAPER","SET_WALLPAPER_HINTS","DISABLE_KEYGUARD",
            "KILL_BACKGROUND_PROCESSES","REORDER_TASKS","GET_TASKS",
            "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS","REQUEST_INSTALL_PACKAGES",
            "REQUEST_DELETE_PACKAGES","QUERY_ALL_PACKAGES","PACKAGE_USAGE_STATS",
            "ACCESS_NOTIFICATION_POLICY","SCHEDULE_EXACT_ALARM","USE_EXACT_ALARM","SET_ALARM",
            "FLASHLIGHT","BROADCAST_STICKY","DETECT_SCREEN_CAPTURE",
            "INSTALL_SHORTCUT","UNINSTALL_SHORTCUT","READ_SYNC_SETTINGS","WRITE_SYNC_SETTINGS",
            "READ_SYNC_STATS","AUTHENTICATE_ACCOUNTS","MANAGE_ACCOUNTS","USE_CREDENTIALS",
            "ACCESS_ALL_DOWNLOADS","ACCESS_BLUETOOTH_SHARE","ACCESS_CACHE_FILESYSTEM",
            "ACCESS_CHECKIN_PROPERTIES","ACCESS_CONTENT_PROVIDERS_EXTERNALLY",
            "ACCESS_DOWNLOAD_MANAGER_ADVANCED","ACCESS_DRM_CERTIFICATES","ACCESS_EPHEMERAL_APPS",
            "ACCESS_FM_RADIO","ACCESS_INPUT_FLINGER","ACCESS_KEYGUARD_SECURE_STORAGE",
            "ACCESS_MOCK_LOCATION","ACCESS_MTP","ACCESS_NETWORK_CONDITIONS",
            "ACCESS_NOTIFICATIONS","ACCESS_PDB_STATE","ACCESS_SURFACE_FLINGER",
            "ACCESS_VOICE_INTERACTION_SERVICE","ACCESS_VR_MANAGER","ACCESS_WIMAX_STATE",
            "ACCOUNT_MANAGER","ALLOW_ANY_CODEC_FOR_PLAYBACK","ASEC_ACCESS","ASEC_CREATE",
            "ASEC_DESTROY","ASEC_MOUNT_UNMOUNT","ASEC_RENAME","BACKUP","BATTERY_STATS",
            "BIND_ACCESSIBILITY_SERVICE","BIND_APPWIDGET","BIND_CARRIER_MESSAGING_SERVICE",
            "BIND_CARRIER_SERVICES","BIND_CHOOSER_TARGET_SERVICE","BIND_CONDITION_PROVIDER_SERVICE",
            "BIND_CONNECTION_SERVICE","BIND_DEVICE_ADMIN","BIND_DIRECTORY_SEARCH",
            "BIND_DREAM_SERVICE","BIND_INCALL_SERVICE","BIND_INPUT_METHOD",
            "BIND_INTENT_FILTER_VERIFIER","BIND_JOB_SERVICE","BIND_KEYGUARD_APPWIDGET",
            "BIND_MIDI_DEVICE_SERVICE","BIND_NFC_SERVICE","BIND_NOTIFICATION_LISTENER_SERVICE",
            "BIND_NOTIFICATION_RANKER_SERVICE","BIND_PACKAGE_VERIFIER",
            "BIND_PRINT_RECOMMENDATION_SERVICE","BIND_PRINT_SERVICE","BIND_PRINT_SPOOLER_SERVICE",
            "BIND_QUICK_SETTINGS_TILE","BIND_REMOTEVIEWS","BIND_REMOTE_DISPLAY",
            "BIND_ROUTE_PROVIDER","BIND_RUNTIME_PERMISSION_PRESENTER_SERVICE",
            "BIND_SCREENING_SERVICE","BIND_TELECOM_CONNECTION_SERVICE","BIND_TEXT_SERVICE",
            "BIND_TRUST_AGENT","BIND_TV_INPUT","BIND_TV_REMOTE_SERVICE","BIND_VOICE_INTERACTION",
            "BIND_VPN_SERVICE","BIND_VR_LISTENER_SERVICE","BIND_WALLPAPER",
            "BLUETOOTH_MAP","BLUETOOTH_PRIVILEGED","BLUETOOTH_STACK","BRICK","BROADCAST_CALLLOG_INFO",
            "BROADCAST_NETWORK_PRIVILEGED","BROADCAST_PACKAGE_REMOVED",
            "BROADCAST_PHONE_ACCOUNT_REGISTRATION","BROADCAST_SMS","BROADCAST_WAP_PUSH",
            "CACHE_CONTENT","CALL_PRIVILEGED","CAMERA_DISABLE_TRANSMIT_LED","CAMERA_SEND_SYSTEM_EVENTS",
            "CAPTURE_AUDIO_HOTWORD","CAPTURE_AUDIO_OUTPUT","CAPTURE_SECURE_VIDEO_OUTPUT",
            "CAPTURE_TV_INPUT","CAPTURE_VIDEO_OUTPUT","CARRIER_FILTER_SMS","CHANGE_APP_IDLE_STATE",
            "CHANGE_BACKGROUND_DATA_SETTING","CHANGE_COMPONENT_ENABLED_STATE","CHANGE_CONFIGURATION",
            "CHANGE_DEVICE_IDLE_TEMP_WHITELIST","CHANGE_WIMAX_STATE","CLEAR_APP_CACHE",
            "CLEAR_APP_GRANTED_URI_PERMISSIONS","CLEAR_APP_USER_DATA","CONFIGURE_DISPLAY_COLOR_TRANSFORM",
            "CONFIGURE_WIFI_DISPLAY","CONFIRM_FULL_BACKUP","CONNECTIVITY_INTERNAL","CONTROL_INCALL_EXPERIENCE",
            "CONTROL_KEYGUARD","CONTROL_LOCATION_UPDATES","CONTROL_VPN","CONTROL_WIFI_DISPLAY",
            "COPY_PROTECTED_DATA","CREATE_USERS","CRYPT_KEEPER","DELETE_CACHE_FILES",
            "DELETE_PACKAGES","DEVICE_POWER","DIAGNOSTIC","DISPATCH_NFC_MESSAGE","DISPATCH_PROVISIONING_MESSAGE",
            "DOWNLOAD_CACHE_NON_PURGEABLE","DUMP","DVB_DEVICE","FACTORY_TEST","FILTER_EVENTS","FORCE_BACK",
            "FORCE_STOP_PACKAGES","FRAME_STATS","FREEZE_SCREEN","GET_ACCOUNTS_PRIVILEGED",
            "GET_APP_GRANTED_URI_PERMISSIONS","GET_APP_OPS_STATS","GET_DETAILED_TASKS",
            "GET_INTENT_SENDER_INTENT","GET_PACKAGE_IMPORTANCE","GET_PACKAGE_SIZE","GET_PASSWORD",
            "GET_PROCESS_STATE_AND_OOM_SCORE","GET_TOP_ACTIVITY_INFO","GLOBAL_SEARCH","GLOBAL_SEARCH_CONTROL",
            "GRANT_RUNTIME_PERMISSIONS","HARDWARE_TEST","HDMI_CEC","INJECT_EVENTS",
            "INSTALL_GRANT_RUNTIME_PERMISSIONS","INSTALL_LOCATION_PROVIDER","INSTALL_PACKAGES",
            "INTENT_FILTER_VERIFICATION_AGENT","INTERACT_ACROSS_USERS","INTERACT_ACROSS_USERS_FULL",
            "INTERNAL_SYSTEM_WINDOW","INVOKE_CARRIER_SETUP","KILL_UID","LAUNCH_TRUST_AGENT_SETTINGS",
            "LOCAL_MAC_ADDRESS","LOCATION_HARDWARE","LOOP_RADIO","MANAGE_ACTIVITY_STACKS",
            "MANAGE_APP_OPS_RESTRICTIONS","MANAGE_APP_TOKENS","MANAGE_CA_CERTIFICATES",
            "MANAGE_DEVICE_ADMINS","MANAGE_DOCUMENTS","MANAGE_FINGERPRINT","MANAGE_MEDIA_PROJECTION",
            "MANAGE_NETWORK_POLICY","MANAGE_NOTIFICATIONS","MANAGE_PROFILE_AND_DEVICE_OWNERS",
            "MANAGE_SOUND_TRIGGER","MANAGE_USB","MANAGE_USERS","MANAGE_VOICE_KEYPHRASES","MASTER_CLEAR",
            "MEDIA_CONTENT_CONTROL","MODIFY_APPWIDGET_BIND_PERMISSIONS","MODIFY_AUDIO_ROUTING",
            "MODIFY_CELL_BROADCASTS","MODIFY_DAY_NIGHT_MODE","MODIFY_NETWORK_ACCOUNTING",
            "MODIFY_PARENTAL_CONTROLS","MODIFY_PHONE_STATE","MOUNT_FORMAT_FILESYSTEMS",
            "MOUNT_UNMOUNT_FILESYSTEMS","MOVE_PACKAGE","NET_ADMIN","NET_TUNNELING","NFC_HANDOVER_STATUS",
            "NOTIFY_PENDING_SYSTEM_UPDATE","OBSERVE_GRANT_REVOKE_PERMISSIONS","OEM_UNLOCK_STATE",
            "OVERRIDE_WIFI_CONFIG","PACKAGE_VERIFICATION_AGENT","PACKET_KEEPALIVE_OFFLOAD","PEERS_MAC_ADDRESS",
            "PERFORM_CDMA_PROVISIONING","PERFORM_SIM_ACTIVATION","PERSISTENT_ACTIVITY","PROCESS_CALLLOG_INFO",
            "PROCESS_PHONE_ACCOUNT_REGISTRATION","PROVIDE_TRUST_AGENT","QUERY_DO_NOT_ASK_CREDENTIALS_ON_BOOT",
            "READ_BLOCKED_NUMBERS","READ_DREAM_STATE","READ_FRAME_BUFFER","READ_INPUT_STATE",
            "READ_INSTALL_SESSIONS","READ_LOGS","READ_NETWORK_USAGE_HISTORY","READ_OEM_UNLOCK_STATE",
            "READ_PRECISE_PHONE_STATE","READ_PRIVILEGED_PHONE_STATE","READ_PROFILE","READ_SEARCH_INDEXABLES",
            "READ_SOCIAL_STREAM","READ_USER_DICTIONARY","READ_WIFI_CREDENTIAL","REAL_GET_TASKS","REBOOT",
            "RECEIVE_BLUETOOTH_MAP","RECEIVE_DATA_ACTIVITY_CHANGE","RECEIVE_EMERGENCY_BROADCAST",
            "RECEIVE_MEDIA_RESOURCE_USAGE","RECEIVE_STK_COMMANDS","RECEIVE_WIFI_CREDENTIAL_CHANGE","RECOVERY",
            "REGISTER_CALL_PROVIDER","REGISTER_CONNECTION_MANAGER","REGISTER_SIM_SUBSCRIPTION",
            "REGISTER_WINDOW_MANAGER_LISTENERS","REMOTE_AUDIO_PLAYBACK","REMOVE_DRM_CERTIFICATES",
            "REMOVE_TASKS","RESET_FINGERPRINT_LOCKOUT","RESET_SHORTCUT_MANAGER_THROTTLING","RESTART_PACKAGES",
            "RETRIEVE_WINDOW_CONTENT","RETRIEVE_WINDOW_TOKEN","REVOKE_RUNTIME_PERMISSIONS","SCORE_NETWORKS",
            "SEND_CALL_LOG_CHANGE","SEND_DOWNLOAD_COMPLETED_INTENTS","SEND_RESPOND_VIA_MESSAGE",
            "SEND_SMS_NO_CONFIRMATION","SERIAL_PORT","SET_ACTIVITY_WATCHER","SET_ALWAYS_FINISH",
            "SET_ANIMATION_SCALE","SET_DEBUG_APP","SET_INPUT_CALIBRATION","SET_KEYBOARD_LAYOUT",
            "SET_ORIENTATION","SET_POINTER_SPEED","SET_PREFERRED_APPLICATIONS","SET_PROCESS_LIMIT",
            "SET_SCREEN_COMPATIBILITY","SET_TIME","SET_TIME_ZONE","SET_WALLPAPER_COMPONENT","SHUTDOWN",
            "SIGNAL_PERSISTENT_PROCESSES","START_ANY_ACTIVITY","START_PRINT_SERVICE_CONFIG_ACTIVITY",
            "START_TASKS_FROM_RECENTS","STATUS_BAR","STATUS_BAR_SERVICE","STOP_APP_SWITCHES",
            "STORAGE_INTERNAL","SUBSCRIBED_FEEDS_READ","SUBSCRIBED_FEEDS_WRITE","SUBSTITUTE_NOTIFICATION_APP_NAME",
            "TABLET_MODE","TEMPORARY_ENABLE_ACCESSIBILITY","TETHER_PRIVILEGED","TRUST_LISTENER","TV_INPUT_HARDWARE",
            "TV_VIRTUAL_REMOTE_CONTROLLER","UPDATE_APP_OPS_STATS","UPDATE_CONFIG","UPDATE_DEVICE_STATS",
            "UPDATE_LOCK","UPDATE_LOCK_TASK_PACKAGES","USER_ACTIVITY","WRITE_APN_SETTINGS","WRITE_BLOCKED_NUMBERS",
            "WRITE_DREAM_STATE","WRITE_GSERVICES","WRITE_MEDIA_STORAGE","WRITE_PROFILE","WRITE_SECURE_SETTINGS",
            "WRITE_SMS","WRITE_SOCIAL_STREAM","WRITE_USER_DICTIONARY"
        )

    companion object {
        // Plain factory; the caller supplies the JSON file and theme directory afterwards through
        // setJsonFile and setThemeDir.
        fun create(): AppConfigEditorFragment = AppConfigEditorFragment()
    }

    /**
     * Builds the label list only once per reset, then appends any raw user permissions each call.
     * The returned list can therefore grow between calls but never holds the same short name
     * twice.
     */
    private fun loadPermissionList(): ArrayList<EditorLabel>? {
        // A lookup that fails, such as a name the device does not know, is swallowed, so that
        // entry keeps only its summary and has no title.
        if (permissions == null) {
            val act = requireActivity()
            val pm: PackageManager = act.packageManager
            permissions = ArrayList()
            for (nm in permissionNames) {
                val item = EditorLabel()
                item.summary = nm
                try {
                    // The prefix turns a short name into the full platform name, for example
                    // "CAMERA" becomes "android.permission.CAMERA", before PackageManager resolves
                    // it.
                    val permInfo: PermissionInfo? = pm.getPermissionInfo("android.permission." + nm, 0)
                    if (permInfo != null) {
                        val label = permInfo.loadLabel(pm).toString()
                        // A blank label is ignored so that the title stays unset instead of empty,
                        // and the display can fall back to the summary.
                        if (label.isNotBlank()) {
                            item.title = label
                        }
                    }
                } catch (_: Exception) {
                }
                // Added whether or not the lookup worked, which keeps permissions aligned index
                // for index with permissionNames.
                permissions?.add(item)
            }
        }
        // Raw "<...>" user permissions are listed under their short name once
        val u = config?.userPermission
        // Only entries starting with "<" are handled here. Each one adds its short name to
        // permissionNames and a label holding the raw string to permissions in the same step,
        // which keeps the two lists aligned. After a reset, those short names are already in
        // permissionNames, so the main loop labels them and this branch skips them.
        u?.let {
            for (s in it) {
                if (s.startsWith("<")) {
                    val shortName = PermPanel.shortName(s)
                    if (!permissionNames.contains(shortName)) {
                        permissionNames.add(shortName)
                        permissions?.add(EditorLabel().apply { summary = s })
                    }
                }
            }
        }
        return permissions
    }

    /**
     * Called from onViewCreated, so requireView() is available and config has already been set in
     * onCreate.
     */
    private fun bindViews() {
        val view: View = requireView()

        appNameEdit = view.findViewById(R.id.app_name)
        packageNameEdit = view.findViewById(R.id.app_package_name)
        versionCodeEdit = view.findViewById(R.id.app_version_code)
        versionNameEdit = view.findViewById(R.id.app_version_name)
        themeSelectView = view.findViewById(R.id.theme_select)
        themeTextView = view.findViewById(R.id.theme_tvw)

        themeSelectView?.setOnClickListener { v -> showThemePicker(v) }

        // Fills the form before the click handlers are wired; fillFields dereferences config with
        // !!, so a project without an AppConfig fails here.
        fillFields()

        // Binds the current AppConfig into PermStore before opening the editor, so the editor can
        // see the in-memory object as well as the JSON path. If projectInfo is null, path stays
        // null and the activity still starts without a file. Any failure is only logged under the
        // "fa2" tag.
        view.findViewById<View>(R.id.permission).setOnClickListener { v ->
            Log.d("fa2", "click-permission")
            try {
                val g: ProjectInfo? = projectInfo
                Log.d("fa2",  "g=$g")
                var path: String? = null
                g?.let {
                    PermStore.bind(it.appConfig)
                    path = it.appJsonFile?.absolutePath
                }
                Log.d("fa2", "path=${path}")
                val ctx: Context = requireContext()
                val it = Intent(ctx, PermEditorActivity::class.java)
                it.putExtra("app_json", path)
                ctx.startActivity(it)
            } catch (e: Throwable) {
                Log.d("fa2", Log.getStackTraceString(e))
            }
        }

        // The icon view is looked up by an id from the androidx.media resources rather than the
        // app's own R.
        iconImageView = view.findViewById(androidx.media.R.id.icon)
        // Offers two sources. Position 1 (gallery) opens FileChooser with request code 2, and any
        // other position opens the icon designer with request code 3; onActivityResult tells them
        // apart by those codes.
        view.findViewById<View>(R.id.icon_parent).setOnClickListener { v ->
            val dialog = CheckListDialog(requireActivity())
            dialog.setTitleRes(R.string.title_from_where)
            dialog.setItems(java.util.ArrayList(
                mutableListOf(getString(R.string.title_icon_designer), getString(R.string.gallery))))
            dialog.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
                override fun onItemClick(
                    adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
                    view: View,
                    i: Int
                ) {
                    dialog.dismiss()
                    if (i == 1) {
                        FileChooser.pickImage(this@AppConfigEditorFragment, 2, 1)
                    } else {
                        val intent = Intent()
                        intent.setClass(requireContext(), IconDesignerActivity::class.java)
                        startActivityForResult(intent, 3)
                    }
                }
            })
            dialog.show()
        }
        loadIcon()
    }

    /**
     * Shows the project icon when its file exists and otherwise the bundled default drawable.
     */
    private fun loadIcon() {
        val icon: File? = projectInfo?.iconFile
        if (icon?.exists() == true) {
            // Both Glide caches are bypassed because a new icon is copied over the same file path,
            // and a cached bitmap for that path would keep showing the old image.
            val options = Glide.with(requireActivity())
                .load(icon)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
            options.into(iconImageView)
            CacheHelper.invalidate(requireContext())
        } else {
            iconImageView.setImageResource(R.drawable.icon)
        }
    }

    /**
     * Copies the form into config in memory only; the save menu item and onDestroy then write the
     * file through saveConfigFile. When the version code text is empty or not a valid Int, the
     * previous version code is kept.
     */
    private fun applyFormToConfig() {
        config!!.name = appNameEdit!!.text.toString()
        config!!.packageName = packageNameEdit!!.text.toString()
        config!!.versionName = versionNameEdit!!.text.toString()
        config!!.versionCode = versionCodeEdit!!.text.toString().toIntOrNull() ?: config!!.versionCode
    }

    /**
     * Serializes the whole AppConfig with Gson and overwrites jsonFile; it does nothing when
     * jsonFile was never set.
     */
    private fun saveConfigFile() {
        val file = jsonFile
        if (file != null) {
            val json = Gson().toJson(config)
            if (json != null) {
                FileUtil.write(file, json)
            }
        }
    }

    /**
     * Loads config into the form. The theme label drops the theme extension, while theme keeps the
     * full file name that config stores.
     */
    private fun fillFields() {
        appNameEdit!!.setText(config!!.name)
        packageNameEdit!!.setText(config!!.packageName)
        versionNameEdit!!.setText(config!!.versionName)
        versionCodeEdit!!.setText(config!!.versionCode.toString())
        theme = config!!.theme
        themeTextView!!.setText(theme?.replace(FileSizeLimit.EXTENSION, ""))
    }

    /**
     * Accepts only file names ending with the theme extension, so the picker lists theme files
     * alone.
     */
    private object ThemeFileFilter : FilenameFilter {
        override fun accept(dir: File?, name: String) =
            name.endsWith(FileSizeLimit.EXTENSION)
    }

    /**
     * Marks the current theme as checked by matching file names exactly. For example, with names
     * ["a<ext>", "b<ext>"] and config.theme "b<ext>", checkIndex becomes 1; if no name matches, it
     * stays -1 and nothing is checked.
     */
    fun showThemePicker(view: View?) {
        val names = themeDir!!.list(ThemeFileFilter)
        val current: String? = config!!.theme
        var checkIndex = -1
        for (i in names.indices) {
            if (names[i] == current) {
                checkIndex = i
                break
            }
        }
        // Rows show names without the extension, but the click handler indexes the unstripped
        // names array, so config keeps the full file name.
        val dialog = object : CheckListDialog(requireActivity()) {
            override fun bindItem(holder: GeneralCheckViewHolder, name: String) {
                super.bindItem(holder, name.replace(FileSizeLimit.EXTENSION, ""))
            }
        }
        dialog.setTitleRes(R.string.select_theme)
        dialog.setItems(DataUtil.toList(names), checkIndex)
        // Writes the choice into config at once, so it is saved in onDestroy even if the save menu
        // item is never used.
        dialog.setOnItemClickListener { _, _, i ->
            val theme = names[i]
            config!!.theme = theme
            themeTextView!!.setText(theme.replace(FileSizeLimit.EXTENSION, ""))
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Handles the two icon sources started in bindViews. Only a result of -1 (Activity.RESULT_OK)
     * with data is used, and unknown request codes leave selectedFile null so nothing happens.
     */
    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        if (i2 == -1 && intent != null) {
            var selectedFile: File? = null
            when (i) {
                2 -> {
                    // Uses only the first selected path; FileChooser was opened with 1 as its last
                    // argument.
                    selectedFile = FileUtil2.fromPath(
                        FileChooser.getSelectedPaths(intent)[0]
                    )
                }
                3 -> {
                    val path = with(IconDesignerActivity) { intent.dataPath }
                    if (path != null) {
                        selectedFile = FileUtil2.fromPath(path)
                    }
                }
            }
            // The icon is reloaded only when the chosen file really exists, after it has been
            // handed to the copy call together with the project icon file.
            if (selectedFile?.exists() == true) {
                org.apache.commons.io.FileUtils.copyFile(selectedFile, projectInfo?.iconFile)
                loadIcon()
            }
        }
    }

    /**
     * Runs before onViewCreated, so config is set by the time bindViews and fillFields need it.
     * projectInfo!! throws if the EditorViewModel has no project yet.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        getEditorHost().setProgressVisible(false)
        val vm = ViewModelProvider(requireActivity())[EditorViewModel::class.java]
        projectInfo = vm.project.value
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)
        config = projectInfo!!.appConfig
        editorActivity.supportActionBar!!.setSubtitle(R.string.manifest)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.editor_manifest_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_app_config_editor, viewGroup, false)
    }

    /**
     * Writes the config once more when the screen goes. Form edits that were never applied through
     * the save menu item are not part of what is written here.
     */
    override fun onDestroy() {
        super.onDestroy()
        saveConfigFile()
    }

    /**
     * Returning false leaves every key event unhandled, so it passes on to other handlers.
     */
    override fun onKeyEvent(i: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Save applies the form, writes jsonFile and shows a toast; the call to super still runs, so
     * the event is not consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            applyFormToConfig()
            saveConfigFile()
            ToastUtil.show(requireActivity(), R.string.save_success)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        bindViews()
    }

    /**
     * This editor has no pager, so the base class receives null.
     */
    override fun getViewPager(): ViewPager? { return null }

    /**
     * A null argument is ignored and an earlier value is kept; the same holds for setThemeDir.
     */
    fun setJsonFile(file: File?) { file?.let { jsonFile = it } }

    fun setThemeDir(file: File?) { file?.let { themeDir = it } }

    // Shows each permission with its system label
    private class PermissionListDialog(
        private val fragment: AppConfigEditorFragment,
        private val labels: ArrayList<EditorLabel>?,
        activity: Activity
    ) : CheckListDialog(activity) {

        /**
         * Looks up the label at the position of name in permissionNames, which relies on labels
         * being built in that same order. A name that is not in the list gives index -1, and the
         * lookup then throws.
         */
        override fun bindItem(holder: GeneralCheckViewHolder?, name: String?) {
            super.bindItem(holder, name)
            labels?.let {
                val label = it[fragment.permissionNames.indexOf(name)]
                holder?.setText(R.id.name, ContentValidator.formatLabel(label.title, label.summary))
            }
        }
    }

    private class AddPermissionClickListener(
        private val fragment: AppConfigEditorFragment,
        private val editText: EditText?,
        private val checkListDialog: CheckListDialog
    ) : DialogInterface.OnClickListener {

        /**
         * Trims the typed text and ignores it when empty. A name without a dot gets the platform
         * prefix, so "CAMERA" becomes "android.permission.CAMERA", while "com.example.X" is kept
         * as typed. The short name is added to permissionNames and the full name to
         * config.userPermission only when absent, and to config only when that list already exists.
         */
        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
            val editText1 = editText ?: return
            var name = editText1.text.toString().trim()
            if (name.isEmpty()) return
            if (!name.contains(".")) {
                name = "android.permission." + name
            }
            val permissionNames = fragment.permissionNames
            val shortName = name.removePrefix("android.permission.")
            if (!permissionNames.contains(shortName)) {
                permissionNames.add(shortName)
            }
            fragment.config?.let { cfg ->
                val up = cfg.userPermission
                if (up != null && !up.contains(name)) {
                    up.add(name)
                }
            }
            // Dismisses the add dialog before resetting the cache, so the permission editor opens
            // with no dialog left on screen.
            dialogInterface?.dismiss()
            resetPermissions(fragment)
        }

        companion object {
            /**
             * Clearing permissions makes the next loadPermissionList call rebuild every label,
             * including the newly added name.
             */
            private fun resetPermissions(fragment: AppConfigEditorFragment) {
                fragment.permissions = null
                fragment.launchPermissionEditor()
            }
        }
    }

    /**
     * Quietly does nothing when there is no project or app JSON file. Unlike the permission click
     * handler, it does not bind PermStore before starting PermEditorActivity.
     */
    private fun launchPermissionEditor() {
        val files = projectInfo ?: return
        val permJson = files.appJsonFile ?: return
        val absPath = permJson.absolutePath
        val ctx = requireActivity()
        Intent(ctx, PermEditorActivity::class.java).also { i ->
            i.putExtra("app_json", absPath)
            ctx.startActivity(i)
        }
    }
}
