/*
 * Keeps a fixed table of permission entries and filters it by a search term. Each row of ITEMS
 * holds three strings: the short permission name, a Chinese label and a Chinese description.
 * search returns row indices, not rows, so a caller reads the text back through ITEMS[i][0..2].
 * Results always follow table order, so the order of the rows is the order in which matches come
 * back.
 */
package com.android.aluaide.permpanel;

/** 常见权限的精简字典（短名, 中文名, 描述）。 */
public final class PermDict {

    // {短名, 中文名, 描述}
    public static final String[][] ITEMS = new String[][]{
        // 危险权限
        {"CAMERA", "拍照", "使用相机拍摄照片和视频"},
        {"RECORD_AUDIO", "录音", "使用麦克风录制音频"},
        {"READ_CONTACTS", "读取联系人", "读取手机通讯录"},
        {"WRITE_CONTACTS", "修改联系人", "修改手机通讯录"},
        {"GET_ACCOUNTS", "查找设备上的账号", "获取设备上的账户列表"},
        {"READ_CALENDAR", "读取日历", "读取日历活动和详情"},
        {"WRITE_CALENDAR", "写入日历", "添加或修改日历活动"},
        {"ACCESS_FINE_LOCATION", "精确位置", "通过 GPS 获取精确位置"},
        {"ACCESS_COARSE_LOCATION", "大致位置", "通过网络获取大致位置"},
        {"ACCESS_BACKGROUND_LOCATION", "后台位置", "应用在后台时获取位置"},
        {"READ_SMS", "读取短信", "读取短信内容"},
        {"SEND_SMS", "发送短信", "发送短信"},
        {"RECEIVE_SMS", "接收短信", "接收短信"},
        {"RECEIVE_MMS", "接收彩信", "接收彩信"},
        {"RECEIVE_WAP_PUSH", "接收 WAP 推送", "接收 WAP 推送消息"},
        {"READ_PHONE_STATE", "读取电话状态", "读取设备电话状态与识别码"},
        {"READ_PHONE_NUMBERS", "读取电话号码", "读取设备电话号码"},
        {"CALL_PHONE", "拨打电话", "直接拨打电话"},
        {"ANSWER_PHONE_CALLS", "接听电话", "接听来电"},
        {"READ_CALL_LOG", "读取通话记录", "读取通话记录"},
        {"WRITE_CALL_LOG", "写入通话记录", "修改通话记录"},
        {"ADD_VOICEMAIL", "添加语音邮件", "向系统添加语音邮件"},
        {"USE_SIP", "使用 SIP", "使用 SIP 服务"},
        {"PROCESS_OUTGOING_CALLS", "处理拨出电话", "拦截或处理拨出电话"},
        {"BODY_SENSORS", "身体传感器", "读取心率等身体传感器数据"},
        {"BODY_SENSORS_BACKGROUND", "后台身体传感器", "后台读取身体传感器"},
        {"ACTIVITY_RECOGNITION", "活动识别", "识别步行、跑步等活动状态"},
        {"READ_EXTERNAL_STORAGE", "读取存储", "读取外部存储文件"},
        {"WRITE_EXTERNAL_STORAGE", "写入存储", "写入外部存储文件"},
        {"MANAGE_EXTERNAL_STORAGE", "管理所有文件", "访问所有文件（Android 11+）"},
        {"ACCESS_MEDIA_LOCATION", "访问媒体位置", "读取照片中的位置信息"},
        {"READ_MEDIA_IMAGES", "读取图片", "读取相册图片（Android 13+）"},
        {"READ_MEDIA_VIDEO", "读取视频", "读取相册视频（Android 13+）"},
        {"READ_MEDIA_AUDIO", "读取音频", "读取音频文件（Android 13+）"},
        {"READ_MEDIA_VISUAL_USER_SELECTED", "用户选择的媒体", "仅访问用户选中的图片视频"},
        {"POST_NOTIFICATIONS", "发送通知", "显示通知（Android 13+）"},
        {"BLUETOOTH_SCAN", "扫描蓝牙", "扫描附近蓝牙设备（Android 12+）"},
        {"BLUETOOTH_CONNECT", "连接蓝牙", "连接配对蓝牙设备（Android 12+）"},
        {"BLUETOOTH_ADVERTISE", "广播蓝牙", "向附近蓝牙设备广播（Android 12+）"},
        {"NEARBY_WIFI_DEVICES", "附近 WiFi 设备", "发现附近 WiFi 设备（Android 13+）"},
        {"UWB_RANGING", "UWB 测距", "使用超宽带测距"},

        // 普通网络类
        {"INTERNET", "网络访问", "拥有完全的网络访问权限"},
        {"ACCESS_NETWORK_STATE", "查看网络连接", "查看网络连接状态"},
        {"ACCESS_WIFI_STATE", "查看 WLAN 连接", "查看 WiFi 状态"},
        {"CHANGE_WIFI_STATE", "修改 WLAN 连接", "开关和修改 WiFi 状态"},
        {"CHANGE_NETWORK_STATE", "修改网络连接", "修改网络连接状态"},
        {"CHANGE_WIFI_MULTICAST_STATE", "修改 WLAN 组播", "接收 WiFi 组播"},
        {"ACCESS_LOCATION_EXTRA_COMMANDS", "位置额外命令", "发送位置相关额外命令"},

        // 系统 / 其他
        {"REQUEST_INSTALL_PACKAGES", "请求安装文件包", "允许安装其他应用"},
        {"REQUEST_DELETE_PACKAGES", "请求卸载文件包", "允许卸载其他应用"},
        {"QUERY_ALL_PACKAGES", "查询所有应用", "查询设备上所有已安装应用"},
        {"SYSTEM_ALERT_WINDOW", "悬浮窗", "在其他应用上层显示"},
        {"WRITE_SETTINGS", "修改系统设置", "读写系统设置"},
        {"WRITE_SECURE_SETTINGS", "写入安全设置", "读写安全系统设置"},
        {"VIBRATE", "振动", "控制振动器"},
        {"WAKE_LOCK", "唤醒锁定", "阻止设备休眠"},
        {"FOREGROUND_SERVICE", "前台服务", "运行前台服务"},
        {"FOREGROUND_SERVICE_LOCATION", "前台服务-位置", "位置类型前台服务"},
        {"FOREGROUND_SERVICE_CAMERA", "前台服务-相机", "相机类型前台服务"},
        {"FOREGROUND_SERVICE_MICROPHONE", "前台服务-麦克风", "麦克风类型前台服务"},
        {"FOREGROUND_SERVICE_MEDIA_PLAYBACK", "前台服务-媒体播放", "媒体播放类型前台服务"},
        {"FOREGROUND_SERVICE_MEDIA_PROJECTION", "前台服务-屏幕录制", "屏幕录制类型前台服务"},
        {"FOREGROUND_SERVICE_DATA_SYNC", "前台服务-数据同步", "数据同步类型前台服务"},
        {"FOREGROUND_SERVICE_CONNECTED_DEVICE", "前台服务-连接设备", "连接设备类型前台服务"},
        {"RECEIVE_BOOT_COMPLETED", "开机自启", "开机后自动运行"},
        {"USE_FULL_SCREEN_INTENT", "全屏通知", "显示全屏通知"},
        {"SCHEDULE_EXACT_ALARM", "精确闹钟", "安排精确闹钟（Android 12+）"},
        {"USE_EXACT_ALARM", "使用精确闹钟", "使用精确闹钟（Android 13+）"},
        {"SET_ALARM", "设置闹钟", "设置系统闹钟"},
        {"FLASHLIGHT", "闪光灯", "控制闪光灯"},
        {"NFC", "NFC", "使用 NFC 功能"},
        {"BLUETOOTH", "蓝牙", "使用蓝牙（旧版）"},
        {"BLUETOOTH_ADMIN", "蓝牙管理", "管理蓝牙（旧版）"},
        {"INSTALL_SHORTCUT", "安装快捷方式", "在桌面创建快捷方式"},
        {"UNINSTALL_SHORTCUT", "卸载快捷方式", "删除桌面快捷方式"},
        {"EXPAND_STATUS_BAR", "展开状态栏", "展开或收起状态栏"},
        {"DISABLE_KEYGUARD", "禁用锁屏", "临时禁用锁屏"},
        {"KILL_BACKGROUND_PROCESSES", "结束后台进程", "结束后台应用进程"},
        {"GET_TASKS", "获取任务", "获取当前任务信息"},
        {"REORDER_TASKS", "重排任务", "调整任务顺序"},
        {"MODIFY_AUDIO_SETTINGS", "修改音频设置", "修改全局音频设置"},
        {"CAPTURE_AUDIO_OUTPUT", "捕获音频输出", "捕获音频输出（系统权限）"},
        {"CAPTURE_VIDEO_OUTPUT", "捕获视频输出", "捕获视频输出（系统权限）"},
        {"BIND_ACCESSIBILITY_SERVICE", "绑定无障碍服务", "提供无障碍服务"},
        {"BIND_NOTIFICATION_LISTENER_SERVICE", "绑定通知监听", "监听系统通知"},
        {"BIND_VPN_SERVICE", "绑定 VPN 服务", "提供 VPN 服务"},
        {"BIND_DEVICE_ADMIN", "绑定设备管理", "提供设备管理服务"},
        {"BIND_JOB_SERVICE", "绑定 Job 服务", "提供 JobScheduler 服务"},
        {"BIND_INPUT_METHOD", "绑定输入法", "提供输入法服务"},
        {"BIND_WALLPAPER", "绑定壁纸", "提供动态壁纸"},
        {"MANAGE_MEDIA", "管理媒体", "管理媒体文件"},
        {"ACCESS_NOTIFICATION_POLICY", "访问通知策略", "读写勿扰模式"},
        {"MODIFY_PHONE_STATE", "修改电话状态", "修改电话状态（系统权限）"},
        {"REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "忽略电池优化", "请求加入电池优化白名单"},
        {"PACKAGE_USAGE_STATS", "使用情况统计", "读取应用使用统计"},
        {"READ_LOGS", "读取日志", "读取系统日志（系统权限）"},
        {"SET_WALLPAPER", "设置壁纸", "设置桌面壁纸"},
        {"SET_WALLPAPER_HINTS", "壁纸提示", "设置壁纸尺寸提示"},
        {"TRANSMIT_IR", "红外发射", "使用红外发射器"},
        {"BROADCAST_STICKY", "粘性广播", "发送粘性广播"},
        {"CHANGE_CONFIGURATION", "修改配置", "修改系统配置"},
        {"CLEAR_APP_CACHE", "清除应用缓存", "清除应用缓存"},
        {"DELETE_CACHE_FILES", "删除缓存文件", "删除缓存文件"},
        {"GET_PACKAGE_SIZE", "获取包大小", "获取应用占用空间"},
        {"INTERACT_ACROSS_USERS", "跨用户交互", "跨用户交互"},
        {"INTERACT_ACROSS_USERS_FULL", "跨用户完全交互", "跨用户完全交互"},
        {"MANAGE_ACCOUNTS", "管理账户", "管理账户列表"},
        {"READ_SYNC_SETTINGS", "读取同步设置", "读取同步设置"},
        {"WRITE_SYNC_SETTINGS", "写入同步设置", "修改同步设置"},
        {"READ_SYNC_STATS", "读取同步统计", "读取同步统计信息"},
        {"SET_TIME", "设置时间", "设置系统时间（系统权限）"},
        {"SET_TIME_ZONE", "设置时区", "设置系统时区（系统权限）"},
        {"STATUS_BAR", "状态栏", "控制系统状态栏（系统权限）"},
        {"REBOOT", "重启", "重启设备（系统权限）"},
        {"DUMP", "转储", "转储系统状态（系统权限）"},
        {"WRITE_APN_SETTINGS", "写入 APN", "修改 APN 设置"},
        {"RECEIVE_USER_PRESENT", "解锁通知", "接收用户解锁广播"},
        {"MOUNT_UNMOUNT_FILESYSTEMS", "挂载文件系统", "挂载卸载文件系统（系统权限）"},
        {"MOUNT_FORMAT_FILESYSTEMS", "格式化文件系统", "格式化文件系统（系统权限）"},
        {"DEVICE_POWER", "电源管理", "管理设备电源（系统权限）"},
    };

    /**
     * The private constructor stops instances from being made; every member is static and is used
     * through the class name.
     */
    private PermDict() {}

    /** 按搜索词返回匹配项的下标（短名或中文名包含即命中），空串或 null 返回全部。 */
    public static int[] search(String query) {
        // A null query becomes empty, so a null query and a whitespace-only query both take the
        // match-all branch below. q is the trimmed, upper-cased form and is used only against the
        // short names.
        String q = (query == null ? "" : query).trim().toUpperCase();
        // A query that trims to nothing matches everything. For example, null, "" or "   " each
        // yield {0, 1, ..., ITEMS.length - 1}.
        if (q.length() == 0) {
            int[] all = new int[ITEMS.length];
            // Each call fills a new array, so a caller may change the result without touching any
            // shared state.
            for (int i = 0; i < all.length; i++) all[i] = i;
            return all;
        }
        // buf is sized for the worst case, where every row matches. n counts the matches and
        // doubles as the next write position, so it can never pass ITEMS.length.
        int[] buf = new int[ITEMS.length];
        int n = 0;
        // Each index is visited once, in ascending order. A row that matches on both columns is
        // therefore still added only once.
        for (int i = 0; i < ITEMS.length; i++) {
            String[] it = ITEMS[i];
            // Only columns 0 and 1 are searched; the description is never matched. The short name
            // is compared without regard to case, but the label is compared with the original
            // trimmed query, so that test is case-sensitive. query cannot be null here, because a
            // null query returned earlier. For example, " wifi " gives q "WIFI", which hits the
            // short names at indices 39, 43, 44 and 46. Its lowercase form "wifi" never matches
            // the label "附近 WiFi 设备", yet index 39 still comes in through its short name. "短信"
            // hits only through the labels, at indices 10, 11 and 12.
            if (it[0].toUpperCase().contains(q) || it[1].contains(query.trim())) {
                buf[n++] = i;
            }
        }
        // The array is trimmed to exactly n entries, so the result length equals the number of
        // matches. When nothing matches, n is 0 and the result is an empty array, never null.
        int[] out = new int[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }
}
