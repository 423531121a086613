/*
 * Colours Lua source for the sora editor by lexing the whole text again on every analysis pass,
 * one line at a time. A line is scanned left to right, and each comment, string, number, keyword,
 * builtin or call name becomes a styled span. The lexer mode, the open quote character and the
 * long-bracket level live outside the line loop. An unclosed string or comment therefore carries
 * over and styles the following lines until its closing delimiter appears.
 */
package com.android.luaeditor;

import android.os.Bundle;
import io.github.rosemoe.sora.lang.Language;
import io.github.rosemoe.sora.lang.QuickQuoteHandler;
import io.github.rosemoe.sora.lang.analysis.AnalyzeManager;
import io.github.rosemoe.sora.lang.analysis.SimpleAnalyzeManager;
import io.github.rosemoe.sora.lang.completion.CompletionItem;
import io.github.rosemoe.sora.lang.completion.CompletionPublisher;
import io.github.rosemoe.sora.lang.completion.SimpleCompletionItem;
import io.github.rosemoe.sora.lang.format.Formatter;
import io.github.rosemoe.sora.lang.smartEnter.NewlineHandler;
import io.github.rosemoe.sora.lang.styling.MappedSpans;
import io.github.rosemoe.sora.lang.styling.SpanFactory;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.lang.styling.TextStyle;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.text.Content;
import io.github.rosemoe.sora.text.ContentReference;
import io.github.rosemoe.sora.text.TextRange;
import io.github.rosemoe.sora.widget.SymbolPairMatch;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

/**
 * Langage Lua pour l'éditeur. Fournit la coloration syntaxique (mots‑clés,
 * fonctions natives, nombres, chaînes, commentaires).
 */
public class LuaSyntaxHighlighter implements Language {

    // Types de style supplémentaires
    public static final int COLOR_NUMBER = 100;
    /**
     * Implements the sora Language for Lua through three separate services: styling through the
     * SimpleAnalyzeManager in analyzeManager, completion through requireAutoComplete, and
     * indentation through getIndentAdvance. The static KEYWORDS and BUILTINS sets are filled once
     * in the static block and feed both styling and completion. The per-instance extraNames set,
     * filled by addNames, feeds completion alone. The lexer's helpers take a line and a start
     * index and return either the index just past a construct or a bracket level, with -1 when
     * there is none. The formatter hands content back unchanged, and no quick-quote or newline
     * handlers are supplied.
     */
    public static final int COLOR_BUILTIN = 101;
    /**
     * COLOR_NUMBER, COLOR_BUILTIN and COLOR_FUNCTION hold the same values as the ids given to
     * makeStyle for STYLE_NUMBER, STYLE_BUILTIN and STYLE_FUNCTION, so code outside this class can
     * refer to those colour ids by name.
     */
    public static final int COLOR_FUNCTION = 102;

    // États du lexeur, persistants d'une ligne à l'autre
    private enum Mode {
        /**
         * No construct is left open, so the next line is scanned from its first column.
         */
        NORMAL,
        /**
         * Set when a quoted string reaches the line end unclosed; stringChar then holds its quote,
         * and the next line resumes the quote search at column 0.
         */
        SHORT_STRING,   // chaîne délimitée par " ou '
        /**
         * Set when a long bracket opened outside a comment is still open at the line end;
         * longLevel holds its '=' count so only a close of that level ends it, and every line in
         * between is styled STYLE_LITERAL.
         */
        LONG_STRING,    // [[ ... ]]
        /**
         * Same carry-over as LONG_STRING, but entered from '--' followed by a long bracket, and
         * the covered lines get STYLE_COMMENT instead.
         */
        LONG_COMMENT    // --[[ ... ]]
    }

    /**
     * Words are checked against this set before BUILTINS, so a word present in both sets gets the
     * keyword style.
     */
    private static final Set<String> KEYWORDS = new HashSet<>();
    /**
     * The lexer looks a word up here only after KEYWORDS. A scanned word stops at '.', so entries
     * such as "string.format" can only match in completion, never in styling. requireAutoComplete
     * offers every entry that starts with the typed prefix, and collectDocWords drops document
     * identifiers found here.
     */
    private static final Set<String> BUILTINS = new HashSet<>();

    /**
     * Matched in getIndentAdvance against the trimmed line; a line ending in one of these words
     * adds 4 to the advance.
     */
    private static final Pattern LINE_END_OPEN;
    /**
     * Matched against the same trimmed line; a line starting with one of these words sets the
     * advance to -4 before the opening test runs.
     */
    private static final Pattern LINE_START_CLOSE;

    // Styles de syntaxe
    private static final long STYLE_NORMAL;
    /**
     * Used for '--' comments running to the line end and for long comments, including every whole
     * line that a long comment covers.
     */
    private static final long STYLE_COMMENT;
    /**
     * Shared by quoted strings and long-bracket strings, so the two kinds look the same; lines a
     * string is carried over onto get it too.
     */
    private static final long STYLE_LITERAL;
    /**
     * Applied when a whole scanned word is in KEYWORDS; the set test is case-sensitive, so "End"
     * or "IF" gets no keyword style.
     */
    private static final long STYLE_KEYWORD;
    /**
     * Applied to the span scanNumber returns, for decimal and hexadecimal literals alike.
     */
    private static final long STYLE_NUMBER;
    /**
     * Applied when the word is in BUILTINS but not in KEYWORDS, whether or not '(' follows it.
     */
    private static final long STYLE_BUILTIN;
    /**
     * Applied only to a word in neither set that is followed at once by '(': in "foo(1)" foo gets
     * it, in "foo (1)" it does not.
     */
    private static final long STYLE_FUNCTION;

    /**
     * Names from addNames, used only by requireAutoComplete; the lexer never reads this set. Being
     * a CopyOnWriteArraySet, it drops duplicates. requireAutoComplete loops over a snapshot, so an
     * addNames call running at the same time does not disturb that loop.
     */
    private final CopyOnWriteArraySet<String> extraNames = new CopyOnWriteArraySet<>();
    /**
     * Filled in the constructor and handed out as this same object by getSymbolPairs.
     */
    private final SymbolPairMatch symbolPairs = new SymbolPairMatch();

    static {
        // lua 保留关键字
        String[] keywords = new String[]{"and", "break", "do", "else",
                "elseif", "end", "false", "for", "function", "goto", "if",
                "in", "local", "nil", "not", "or", "repeat", "return",
                "then", "true", "until", "while"};
        // Filled once when the class loads; afterwards the set is only read, by the lexer, by
        // completion and by the document-word filter.
        for (String s : keywords) {
            KEYWORDS.add(s);
        }

        // lua 内置库、常用函数、类。
        final String[] builtins = new String[]{"", "_ENV", "assert", "collectgarbage", "dofile", "error",
                "getmetatable", "ipairs", "load", "loadfile", "loadstring", "next", "pairs", "pcall", "print",
                "rawequal", "rawget", "rawlen", "rawset", "require", "select", "setmetatable", "tonumber",
                "tostring", "type", "warn", "xpcall", "coroutine", "string", "table", "math", "", "", "debug",
                "utf8", "package", "bit32",
                // androlua特定的函数、类等。
                "import", "importall", "loadlayout", "loadbitmap", "loadmenu",
                "activity", "this", "context", "service", "application", "LuaActivity", "LuaAdapter",
                "Activity", "Intent", "Bundle", "Context", "View", "ViewGroup", "TextView",
                "EditText", "Button", "ImageView", "ListView", "LinearLayout", "RelativeLayout",
                "FrameLayout", "Toast", "AlertDialog", "Handler", "Bitmap", "Canvas", "Paint",
                "Uri", "Log", "SharedPreferences", "BaseAdapter", "ArrayAdapter", "RecyclerView",
                "WebView", "findViewById", "setContentView", "startActivity", "finish", "getString",
                "getIntent", "setOnClickListener", "dismiss", "dump",
                "cjson", "socket", "http", "zip", "crypt",
                "__add", "__band", "__bnot", "", "",
                "__call", "__close", "__concat", "__div", "", "", "__idiv",
                "__index", "", "__len", "", "__mod",
                "__mul", "__newindex", "__pow", "", "",
                "__sub", "__tostring", "",
                "call", "compile", "coroutine.create", "coroutine.isyieldable", "coroutine.resume",
                "coroutine.running", "coroutine.status", "coroutine.wrap", "coroutine.yield", "debug.debug",
                "debug.gethook", "debug.getinfo", "debug.getlocal", "debug.getmetatable", "debug.getregistry",
                "debug.getupvalue", "debug.getuservalue", "debug.sethook", "debug.setlocal", "debug.setmetatable",
                "debug.setupvalue", "debug.setuservalue", "debug.traceback", "debug.upvalueid", "debug.upvaluejoin",
                "each", "enum", "findtable", "io.close", "io.flush", "io.info", "io.input", "io.isdir", "io.lines",
                "", "", "io.open", "io.output", "io.popen", "io.read", "io.readall",
                "io.stderr", "io.stdin", "io.stdout", "io.tmpfile", "io.type", "io.write", "luajava", "luajava.astable",
                "luajava.bindClass", "luajava.clear", "luajava.coding", "luajava.createArray", "luajava.createProxy",
                "luajava.getContext", "luajava.instanceof", "luajava.loadLib", "luajava.loaded", "luajava.luapath",
                "luajava.new", "luajava.newArray", "luajava.newInstance", "luajava.override", "luajava.package",
                "luajava.tostring", "math.abs", "math.acos", "math.asin", "math.atan", "math.atan2",
                "math.ceil", "math.cos", "math.cosh", "", "math.exp", "math.floor", "math.fmod",
                "math.frexp", "math.huge", "math.ldexp", "math.log", "math.log10", "math.max", "math.maxinteger",
                "math.min", "math.mininteger", "math.modf", "math.pi", "math.pow", "", "math.random",
                "math.randomseed", "math.sin", "math.sinh", "math.sqrt", "math.tan", "math.tanh", "math.tointeger",
                "math.type", "", "module", "onActivityResult", "onDestroy", "onDrawerItemClick",
                "onError", "onFloatingActionButtonClick", "onHomeButtonClick", "onKeyDown", "onKeyLongPress",
                "onKeyShortcut", "", "onMenuItemClick", "onPause", "onRequestPermissionsResult",
                "onRestart", "onResume", "onSearchEvent", "onStart", "onStop", "onTouchEvent", "os.clock",
                "os.date", "os.difftime", "os.execute", "os.exit", "os.getenv", "os.remove", "os.rename",
                "os.setlocale", "os.time", "os.tmpname", "package.config", "package.cpath", "package.loaded",
                "package.loaders", "package.loadlib", "package.path", "package.preload", "package.searchers",
                "package.searchpath", "package.seeall", "self", "set", "shouldShowRequestPermissionRationale",
                "string.byte", "string.char", "string.dump", "string.find", "string.format", "string.gfind", "string.gmatch",
                "string.gsub", "string.len", "string.lower", "string.match", "string.pack", "string.packsize",
                "string.rep", "string.reverse", "string.sub", "string.unpack", "string.upper", "table.clear",
                "table.clone", "table.concat", "table.const", "table.find", "table.foreach", "table.foreachi",
                "table.gfind", "table.insert", "table.maxn", "table.move", "table.pack", "table.remove", "table.size",
                "table.sort", "table.unpack", "task", "thread", "timer", "tointeger",
                "unpack", "utf8.byte", "utf8.char", "utf8.charpattern", "utf8.charpos", "utf8.codepoint", "utf8.codes",
                "utf8.escape", "utf8.find", "utf8.fold", "utf8.gfind", "utf8.gmatch", "utf8.gsub", "utf8.insert",
                "utf8.len", "utf8.lower", "utf8.match", "utf8.ncasecmp", "utf8.next", "utf8.offset", "utf8.remove",
                "utf8.reverse", "utf8.sub", "utf8.title", "utf8.upper", "utf8.width", "utf8.widthindex",
                // 系统提供的常用类
                "AEADBadTagException", "AbsListView", "AbsSavedState", "AbsSeekBar", "AbsSpinner", "AbsoluteLayout",
                "AbsoluteSizeSpan", "AbstractAccountAuthenticator", "AbstractChronology", "AbstractCollection",
                "AbstractCursor", "AbstractExecutorService", "AbstractInputMethodService", "AbstractInterruptibleChannel",
                "AbstractList", "AbstractMap", "AbstractMethodError", "AbstractOwnableSynchronizer", "AbstractPreferences",
                "AbstractQueue", "AbstractQueuedLongSynchronizer", "AbstractQueuedSynchronizer", "AbstractSelectableChannel",
                "AbstractSelectionKey", "AbstractSelector", "AbstractSequentialList", "AbstractSet", "AbstractThreadedSyncAdapter",
                "AbstractVerifier", "AbstractWindowedCursor", "AccelerateDecelerateInterpolator", "AccelerateInterpolator",
                "AcceptPendingException", "AccessControlContext", "AccessControlException", "AccessControlProfile",
                "AccessControlProfileId", "AccessController", "AccessDeniedException", "AccessMode",
                "AccessNetworkConstants", "AccessibilityButtonController", "AccessibilityEvent", "AccessibilityEventSource",
                "AccessibilityGestureEvent", "AccessibilityManager", "AccessibilityNodeInfo", "AccessibilityNodeProvider",
                "AccessibilityRecord", "AccessibilityRequestPreparer", "AccessibilityService", "AccessibilityServiceInfo",
                "AccessibilityWindowInfo", "AccessibleObject", "Account", "AccountAuthenticatorActivity",
                "AccountAuthenticatorResponse", "AccountManager", "AccountManagerCallback", "AccountManagerFuture",
                "AccountsException", "", "AclEntry", "AclEntryFlag", "AclEntryPermission", "AclEntryType",
                "AclFileAttributeView", "AclNotFoundException", "AcousticEchoCanceler", "ActionBar", "ActionMenuView",
                "ActionMode", "ActionProvider", "ActivityGroup", "ActivityInfo", "ActivityManager", "ActivityNotFoundException",
                "ActivityOptions", "Adapter", "AdapterView", "AdapterViewAnimator", "AdapterViewFlipper", "AdaptiveIconDrawable",
                "Address", "Adler32", "Advanceable", "AdvertiseCallback", "AdvertiseData", "AdvertiseSettings",
                "AdvertisingSet", "AdvertisingSetCallback", "AdvertisingSetParameters", "AlarmClock", "AlarmManager",
                "AlgorithmConstraints", "AlgorithmParameterGenerator", "AlgorithmParameterGeneratorSpi", "AlgorithmParameterSpec",
                "AlgorithmParameters", "AlgorithmParametersSpi", "AliasActivity", "AlignmentSpan", "AllPermission", "Allocation",
                "AllocationAdapter", "AllowAllHostnameVerifier", "AlphaAnimation", "AlphabetIndexer", "AlphabeticIndex",
                "AlreadyBoundException", "AlreadyConnectedException", "AlreadyPersonalizedException", "AlteredCharSequence",
                "AnalogClock", "AndroidCharacter", "AndroidException", "AndroidRuntimeException", "Animatable", "Animatable2",
                "AnimatedImageDrawable", "AnimatedStateListDrawable", "AnimatedVectorDrawable", "Animation", "AnimationDrawable",
                "AnimationSet", "AnimationUtils", "Animator", "AnimatorInflater", "AnimatorListenerAdapter", "AnimatorSet",
                "AnnotatedElement", "Annotation", "AnnotationFormatError", "AnnotationTypeMismatchException", "AnticipateInterpolator",
                "AnticipateOvershootInterpolator", "ApkChecksum", "ApnSetting", "AppComponentFactory", "AppOpsManager",
                "AppSearchBatchResult", "AppSearchException", "AppSearchManager", "AppSearchResult", "AppSearchSchema",
                "AppSearchSession", "AppUriAuthenticationPolicy", "AppWidgetHost", "AppWidgetHostView", "AppWidgetManager",
                "AppWidgetProvider", "AppWidgetProviderInfo", "Appendable", "Application", "ApplicationErrorReport",
                "ApplicationExitInfo", "ApplicationInfo", "ApplicationMediaCapabilities", "ArcMotion", "ArcShape",
                "ArgbEvaluator", "ArithmeticException", "Array", "ArrayBlockingQueue", "ArrayDeque",
                "ArrayIndexOutOfBoundsException", "ArrayList", "ArrayMap", "ArraySet", "ArrayStoreException", "Arrays",
                "ArrowKeyMovementMethod", "AssertionError", "AssetFileDescriptor", "AssetManager", "AssetsProvider",
                "AssistContent", "AssistStructure", "AssociationRequest", "AsyncNotedAppOp", "AsyncPlayer", "AsyncQueryHandler",
                "AsyncTask", "AsyncTaskLoader", "AsynchronousByteChannel", "AsynchronousChannel", "AsynchronousChannelGroup",
                "AsynchronousChannelProvider", "AsynchronousCloseException", "AsynchronousFileChannel",
                "AsynchronousServerSocketChannel", "AsynchronousSocketChannel", "AtomicBoolean", "AtomicFile",
                "AtomicInteger", "AtomicIntegerArray", "AtomicIntegerFieldUpdater", "AtomicLong", "AtomicLongArray",
                "AtomicLongFieldUpdater", "AtomicMarkableReference", "AtomicMoveNotSupportedException", "AtomicReference",
                "AtomicReferenceArray", "AtomicReferenceFieldUpdater", "AtomicStampedReference", "AttachCallback",
                "AttestedKeyPair", "Attr", "AttributeList", "AttributeSet", "AttributeView", "AttributedCharacterIterator",
                "AttributedString", "Attributes", "Attributes2", "Attribution", "AudioAttributes", "AudioCodec", "AudioDeviceCallback",
                "AudioDeviceInfo", "AudioEffect", "AudioFocusRequest", "AudioFormat", "AudioGroup", "AudioManager",
                "AudioMetadata", "AudioMetadataMap", "AudioMetadataReadMap", "AudioPlaybackCaptureConfiguration",
                "AudioPlaybackConfiguration", "AudioPresentation", "AudioProfile", "AudioRecord", "AudioRecordingConfiguration",
                "AudioRecordingMonitor", "AudioRouting", "AudioStream", "AudioTimestamp", "AudioTrack", "AuthPermission",
                "AuthProvider", "AuthenticationRequiredException", "Authenticator", "AuthenticatorDescription",
                "AuthenticatorException", "AutoCloseable", "AutoCompleteTextView", "AutoText", "AutoTransition", "AutofillId",
                "AutofillManager", "AutofillService", "AutofillValue", "AutomaticGainControl", "AutomaticZenRule",
                "AvailableNetworkInfo", "AwareResources", "BackendBusyException", "BackgroundColorSpan",
                "BackingStoreException", "BackupAgent", "BackupAgentHelper", "BackupDataInput",
                "BackupDataInputStream", "BackupDataOutput", "BackupHelper", "BackupManager", "BadPaddingException",
                "BadParcelableException", "BarringInfo", "Base64", "Base64DataException", "Base64InputStream",
                "Base64OutputStream", "BaseBundle", "BaseColumns", "BaseDexClassLoader", "BaseExpandableListAdapter",
                "BaseInputConnection", "BaseInterpolator", "BaseKeyListener", "BaseMovementMethod", "BaseObj",
                "BaseStream", "BasicFileAttributeView", "BasicFileAttributes", "BasicPermission", "BassBoost",
                "BatchResultCallback", "BatchUpdateException", "BatchUpdates", "BatteryManager", "BiConsumer",
                "BiFunction", "BiPredicate", "Bidi", "BidiClassifier", "BidiFormatter", "BidiRun",
                "BidirectionalTypeConverter", "BigDecimal", "BigInteger", "BinaryOperator", "BindException", "Binder",
                "BiometricManager", "BiometricPrompt", "BitSet", "BitmapDrawable", "BitmapFactory", "BitmapRegionDecoder",
                "BitmapShader", "BlackLevelPattern", "BlendMode", "BlendModeColorFilter", "Blob", "BlobHandle", "BlobStoreManager",
                "BlockedNumberContract", "BlockingDeque", "BlockingQueue", "BluetoothA2dp", "BluetoothAdapter",
                "BluetoothAssignedNumbers", "BluetoothClass", "BluetoothDevice",
                "BluetoothDeviceFilter", "BluetoothGatt", "BluetoothGattCallback", "BluetoothGattCharacteristic",
                "BluetoothGattDescriptor", "BluetoothGattServer", "BluetoothGattServerCallback",
                "BluetoothGattService", "BluetoothHeadset", "BluetoothHealth", "BluetoothHealthAppConfiguration",
                "BluetoothHealthCallback", "BluetoothHearingAid", "BluetoothHidDevice", "BluetoothHidDeviceAppQosSettings",
                "BluetoothHidDeviceAppSdpSettings", "BluetoothLeAdvertiser", "BluetoothLeAudio", "BluetoothLeDeviceFilter", "BluetoothLeScanner",
                "BluetoothManager", "BluetoothProfile", "BluetoothServerSocket", "BluetoothSocket", "BlurMaskFilter",
                "BlurShader", "Boolean", "BooleanAction", "BooleanSupplier", "BootstrapMethodError", "BoringLayout",
                "BounceInterpolator", "BreakIterator", "BroadcastReceiver", "BrokenBarrierException", "Browser",
                "BrowserCompatHostnameVerifier", "BuddhistCalendar", "Buffer", "BufferOverflowException",
                "BufferUnderflowException", "BufferedInputStream", "BufferedOutputStream", "BufferedReader",
                "BufferedWriter", "BugreportManager", "Build", "BulletSpan", "Byte", "Byte2", "Byte3", "Byte4", "ByteArrayInputStream",
                "ByteArrayOutputStream", "ByteBuffer", "ByteChannel", "ByteOrder", "", "", "",
                "CRLException", "CRLReason", "CRLSelector", "CacheRequest", "CacheResponse", "Calendar", "CalendarContract",
                "CalendarView", "Call", "CallAudioState", "CallLog", "CallRedirectionService", "CallScreeningService",
                "CallSite", "Callable", "CallableStatement", "Callback", "CallbackHandler", "CamcorderProfile", "Camera",
                "CameraAccessException", "CameraCaptureSession", "CameraCharacteristics", "CameraConstrainedHighSpeedCaptureSession",
                "CameraDevice", "CameraManager", "CameraMetadata", "CameraOfflineSession", "CameraPrewarmService",
                "CameraProfile", "CancellationException", "CancellationSignal", "CancelledKeyException", "Capability",
                "CaptioningManager", "CaptivePortal", "CaptureFailure", "CaptureRequest", "CaptureResult", "CardEmulation",
                "CarrierConfigManager", "CarrierIdentifier", "CarrierMessagingClientService", "CarrierMessagingService",
                "CarrierService", "CaseMap", "CdmaCellLocation", "CellIdentity",
                "CellIdentityCdma", "CellIdentityGsm", "CellIdentityLte", "CellIdentityNr", "CellIdentityTdscdma", "CellIdentityWcdma",
                "CellInfo", "CellInfoCdma", "CellInfoGsm", "CellInfoLte", "CellInfoNr", "", "CellInfoWcdma", "CellLocation",
                "CellSignalStrength", "CellSignalStrengthCdma", "CellSignalStrengthGsm", "CellSignalStrengthLte",
                "CellSignalStrengthNr", "CellSignalStrengthTdscdma", "CellSignalStrengthWcdma", "CertPath",
                "CertPathBuilder", "CertPathBuilderException", "CertPathBuilderResult", "CertPathBuilderSpi",
                "CertPathChecker", "CertPathParameters", "CertPathTrustManagerParameters", "CertPathValidator",
                "CertPathValidatorException", "CertPathValidatorResult", "CertPathValidatorSpi", "CertSelector",
                "CertStore", "CertStoreException", "CertStoreParameters", "CertStoreSpi", "Certificate",
                "CertificateEncodingException", "CertificateException", "CertificateExpiredException",
                "CertificateFactory", "CertificateFactorySpi", "CertificateNotYetValidException",
                "CertificateParsingException", "CertificateRevokedException", "ChangeBounds", "ChangeClipBounds",
                "ChangeImageTransform", "ChangeScroll", "ChangeTransform", "ChangedPackages", "Channel", "Channels", "CharArrayBuffer",
                "CharArrayReader", "CharArrayWriter", "CharBuffer", "CharConversionException", "CharSequence",
                "CharSequenceTransformation", "Character", "CharacterCodingException", "CharacterData", "CharacterIterator",
                "CharacterPickerDialog", "CharacterStyle", "Characteristics", "Charset", "CharsetDecoder",
                "CharsetEncoder", "CharsetProvider", "CheckBox", "CheckBoxPreference", "Checkable", "CheckedInputStream",
                "CheckedOutputStream", "CheckedTextView", "Checksum", "ChineseCalendar", "ChoiceFormat",
                "ChooserTarget", "ChooserTargetService", "Choreographer", "ChronoField", "ChronoLocalDate",
                "ChronoLocalDateTime", "ChronoPeriod", "ChronoUnit", "ChronoZonedDateTime", "Chronology",
                "Chronometer", "Cipher", "CipherInputStream", "CipherOutputStream", "CipherSpi", "CipherSuiteNotSupportedException",
                "CircularPropagation", "CivicLocationKeys", "Class", "ClassCastException",
                "ClassCircularityError", "ClassFormatError", "ClassLoader", "ClassNotFoundException",
                "CleartextNetworkViolation", "ClickableSpan", "ClientCertRequest", "ClientInfoStatus", "ClipData",
                "ClipDescription", "ClipDrawable", "ClipboardManager", "Clob", "Clock", "CloneNotSupportedException",
                "Cloneable", "CloseGuard", "Closeable", "ClosedByInterruptException", "ClosedChannelException",
                "ClosedDirectoryStreamException", "ClosedFileSystemException", "ClosedSelectorException", "ClosedSubscriberGroupInfo",
                "ClosedWatchServiceException", "CodeSigner", "CodeSource", "CoderMalfunctionError", "CoderResult",
                "CodingErrorAction", "CollapsibleActionView", "CollationElementIterator", "CollationKey", "Collator",
                "Collection", "CollectionCertStoreParameters", "Collections", "Collector", "Collectors", "Color",
                "ColorDrawable", "ColorFilter", "ColorMatrix", "ColorMatrixColorFilter", "ColorSpace",
                "ColorSpaceTransform", "ColorStateList", "ColorStateListDrawable", "CombinedVibrationEffect", "CommandAction",
                "Comment", "CommonDataSource", "CompactDecimalFormat", "CompactNotation", "CompanionDeviceManager",
                "CompanionDeviceService", "Comparable", "Comparator", "Compiler", "CompletableFuture",
                "CompletionException", "CompletionHandler", "CompletionInfo", "CompletionService", "CompletionStage",
                "ComponentCallbacks", "ComponentCallbacks2", "ComponentInfo", "ComponentName", "ComposePathEffect",
                "ComposeShader", "CompoundButton", "ConcurrentHashMap", "ConcurrentLinkedDeque",
                "ConcurrentLinkedQueue", "ConcurrentMap", "ConcurrentModificationException",
                "ConcurrentNavigableMap", "ConcurrentSkipListMap", "ConcurrentSkipListSet", "Condition",
                "ConditionProviderService", "ConditionVariable", "Conference", "Conferenceable", "Config",
                "ConfigParser", "Configuration", "ConfigurationInfo", "ConfigurationStats",
                "ConfirmationAlreadyPresentingException", "ConfirmationCallback", "ConfirmationNotAvailableException",
                "ConfirmationPrompt", "ConnectEvent", "ConnectException", "ConnectTimeoutException", "Connection",
                "ConnectionEvent", "ConnectionEventListener", "ConnectionPendingException", "ConnectionPoolDataSource",
                "ConnectionRequest", "ConnectionService", "ConnectivityDiagnosticsManager", "ConnectivityManager",
                "Console", "ConsoleHandler", "ConsoleMessage", "ConstantCallSite", "ConstrainedFieldPosition",
                "Constructor", "Consumer", "ConsumerIrManager", "Contacts", "ContactsContract",
                "ContentCaptureCondition", "ContentCaptureContext", "ContentCaptureManager", "ContentCaptureSession",
                "ContentCaptureSessionId", "ContentHandler", "ContentHandlerFactory", "ContentInfo",
                "ContentObservable", "ContentObserver", "ContentProvider", "ContentProviderClient",
                "ContentProviderOperation", "ContentProviderResult", "ContentQueryMap", "ContentResolver",
                "ContentUriWithoutPermissionViolation", "ContentUris", "ContentValues",
                "ContextMenu", "ContextThemeWrapper", "ContextWrapper", "Control", "ControlAction", "ControlButton",
                "ControlTemplate", "ControlsProviderService", "ConversationAction", "ConversationActions",
                "ConversationStatus", "CookieHandler", "CookieManager", "CookiePolicy", "CookieStore",
                "CookieSyncManager", "CopticCalendar", "CopyOnWriteArrayList", "CopyOnWriteArraySet",
                "CopyOption", "CoreConnectionPNames", "CornerPathEffect", "CorrectionInfo",
                "CountDownLatch", "CountDownTimer", "CountedCompleter", "CpuUsageInfo", "Credential",
                "CredentialProtectedWhileLockedViolation", "Credentials", "Criteria", "CrossProcessCursor", "CrossProcessCursorWrapper",
                "CrossProfileApps", "CryptoPrimitive", "Currency", "CurrencyAmount", "CurrencyPluralInfo",
                "CurrencyPrecision", "Cursor", "CursorAdapter", "CursorAnchorInfo", "CursorIndexOutOfBoundsException",
                "CursorJoiner", "CursorLoader", "CursorTreeAdapter", "CursorWindow", "CursorWrapper",
                "CustomDescription", "CustomPrinterIconCallback", "CustomViolation", "CycleInterpolator", "CyclicBarrier",
                "DESKeySpec", "DESedeKeySpec", "DHGenParameterSpec", "DHKey", "DHParameterSpec", "DHPrivateKey",
                "DHPrivateKeySpec", "DHPublicKey", "DHPublicKeySpec", "DOMConfiguration", "DOMError", "DOMErrorHandler",
                "DOMException", "DOMImplementation", "DOMImplementationLS", "DOMImplementationList",
                "DOMImplementationSource", "DOMLocator", "DOMResult", "DOMSource", "DOMStringList",
                "", "DSAKeyPairGenerator", "DSAParameterSpec", "DSAParams", "DSAPrivateKey",
                "DSAPrivateKeySpec", "DSAPublicKey", "DSAPublicKeySpec", "DTDHandler", "DashPathEffect",
                "DataFailCause", "DataFormatException", "DataInput", "DataInputStream", "DataOutput",
                "DataOutputStream", "DataRemovalRequest", "DataSetObservable", "DataSetObserver", "DataShareRequest",
                "DataShareWriteAdapter", "DataSource", "DataTruncation", "DatabaseErrorHandler", "DatabaseMetaData", "DatabaseUtils",
                "DatagramChannel", "DatagramPacket", "DatagramSocket", "DatagramSocketImplFactory", "Dataset",
                "DatatypeConfigurationException", "DatatypeConstants", "DatatypeFactory", "Date", "DateFormat",
                "DateFormatSymbols", "DateInterval", "DateIntervalFormat", "DateIntervalInfo", "DateKeyListener",
                "DatePicker", "DatePickerDialog", "DateSorter", "DateTimeException", "DateTimeFormatter",
                "DateTimeFormatterBuilder", "DateTimeKeyListener", "DateTimeParseException",
                "DateTimePatternGenerator", "DateTransformation", "DateUtils", "DateValueSanitizer", "",
                "DeadObjectException", "DeadSystemException", "Debug", "DebugUtils", "DecelerateInterpolator",
                "DecimalFormat", "DecimalFormatSymbols", "DecimalStyle", "DeclHandler", "DefaultDatabaseErrorHandler",
                "DefaultHandler", "DefaultHandler2", "Deflater", "DeflaterInputStream", "DeflaterOutputStream",
                "DelayQueue", "Delayed", "DelegateLastClassLoader", "DelegatedAdminReceiver", "DeniedByServerException",
                "Deprecated", "Deque", "DestroyFailedException", "Destroyable", "DeviceAdminInfo", "DeviceAdminReceiver",
                "DeviceAdminService", "DeviceFilter", "DeviceNotAssociatedException", "DevicePolicyManager", "DeviceTypes",
                "DexClassLoader", "DexFile", "", "DialerFilter", "DialerKeyListener", "Dialog", "DialogFragment",
                "DialogInterface", "DialogPreference", "Dictionary", "DigestException", "DigestInputStream",
                "DigestOutputStream", "DigitalClock", "DigitsKeyListener", "DirectAction", "DirectoryIteratorException",
                "DirectoryNotEmptyException", "DirectoryStream", "DisconnectCause", "DiscoverySession",
                "DiscoverySessionCallback", "DiscretePathEffect", "DiskReadViolation", "DiskWriteViolation",
                "Display", "DisplayContext", "DisplayCutout", "DisplayManager", "DisplayMetrics",
                "DngCreator", "DnsEvent", "DnsResolver", "DocTypeNotSupportedException", "Document", "DocumentBuilder",
                "DocumentBuilderFactory", "DocumentFragment", "DocumentHandler", "DocumentType",
                "Documented", "DocumentsContract", "DocumentsProvider", "DomainCombiner", "DomainLoadStoreParameter",
                "DosFileAttributeView", "DosFileAttributes", "Double", "Double2", "Double3", "Double4", "DoubleAccumulator",
                "DoubleAdder", "DoubleBinaryOperator", "DoubleBuffer", "DoubleConsumer", "DoubleFunction", "DoublePredicate",
                "DoubleStream", "DoubleSummaryStatistics", "DoubleSupplier", "DoubleToIntFunction", "DoubleToLongFunction",
                "DoubleUnaryOperator", "DownloadListener", "DownloadManager", "DownloadProgressListener", "DownloadRequest",
                "DownloadStatusListener", "DownloadableSubscription", "DragAndDropPermissions",
                "DragEvent", "DrawFilter", "Drawable", "DrawableContainer", "DrawableMarginSpan", "DrawableWrapper", "DreamService",
                "Driver", "DriverManager", "DriverPropertyInfo", "DrmConvertedStatus", "DrmErrorEvent", "DrmEvent",
                "", "DrmInfoEvent", "DrmInfoRequest", "DrmInfoStatus", "DrmInitData", "DrmManagerClient",
                "DrmRights", "DrmStore", "DrmSupportInfo", "DrmUtils", "DropBoxManager",
                "DuplicateFormatFlagsException", "Duration", "DynamicDrawableSpan", "DynamicLayout",
                "DynamicsProcessing", "ECField", "", "", "ECGenParameterSpec", "ECKey",
                "ECParameterSpec", "ECPoint", "ECPrivateKey", "ECPrivateKeySpec", "ECPublicKey", "ECPublicKeySpec",
                "", "", "", "", "", "EGLConfig", "EGLContext", "EGLDisplay", "", "EGLImage", "EGLObjectHandle",
                "EGLSurface", "", "EOFException", "", "",
                "EasyConnectStatusCallback", "EasyEditSpan", "EdgeEffect", "EditTextPreference", "Editable",
                "EditorInfo", "Edits", "Effect", "EffectContext", "EffectFactory", "EffectUpdateListener", "Element", "ElementListener",
                "ElementType", "EllipticCurve", "EmbossMaskFilter", "EmergencyNumber", "EmptyStackException",
                "EncodedKeySpec", "EncryptedPrivateKeyInfo", "EndElementListener", "EndTextElementListener", "Entity",
                "EntityIterator", "EntityReference", "EntityResolver", "EntityResolver2", "Enum", "EnumConstantNotPresentException",
                "EnumMap", "EnumSet", "Enumeration", "Environment", "EnvironmentalReverb",
                "EphemeralPublicKeyNotFoundException", "Equalizer", "", "ErrnoException",
                "Error", "ErrorHandler", "ErrorListener", "ErrorManager", "EthiopicCalendar", "", "",
                "EventListener", "EventListenerProxy", "EventLog", "EventLogTags", "EventObject", "EventStats",
                "Exception", "ExceptionInInitializerError", "Exchanger", "Executable", "ExecutionException",
                "Executor", "ExecutorCompletionService", "ExecutorService", "Executors", "ExemptionMechanism",
                "ExemptionMechanismException", "ExemptionMechanismSpi", "ExifInterface", "ExpandableListActivity",
                "ExpandableListAdapter", "ExpandableListView", "Explode", "ExtendedSSLSession", "Extension",
                "ExternalStorageStats", "Externalizable", "ExtractEditText", "ExtractedText", "ExtractedTextRequest",
                "Face", "FaceDetector", "FactoryConfigurationError", "FactoryResetProtectionPolicy", "Fade", "FeatureGroupInfo",
                "FeatureInfo", "Field", "FieldClassification", "FieldPacker", "FieldPosition", "File", "FileAlreadyExistsException", "FileAttribute",
                "FileAttributeView", "FileBackupHelper", "FileChannel", "FileDescriptor", "FileFilter", "FileHandler",
                "FileInfo", "FileInputStream", "FileIntegrityManager", "FileLock", "FileLockInterruptionException",
                "FileNameMap", "FileNotFoundException", "FileObserver", "FileOutputStream",
                "FileOwnerAttributeView", "FilePermission", "FileReader", "FileServiceInfo", "FileStore", "FileStoreAttributeView", "FileSystem",
                "FileSystemAlreadyExistsException", "FileSystemException", "FileSystemLoopException",
                "FileSystemNotFoundException", "FileSystemProvider", "FileSystems", "FileTime", "FileTypeDetector",
                "FileUriExposedException", "FileUriExposedViolation", "FileUtils", "FileVisitOption", "FileVisitResult",
                "FileVisitor", "FileWriter", "FilenameFilter", "Files", "FillCallback", "FillContext",
                "FillEventHistory", "FillRequest", "FillResponse", "Filter", "FilterInputStream", "FilterOutputStream",
                "FilterQueryProvider", "FilterReader", "FilterWriter", "Filterable", "FingerprintGestureController",
                "FingerprintManager", "Float", "Float2", "Float3", "Float4", "FloatAction", "FloatArrayEvaluator", "FloatBuffer", "FloatEvaluator",
                "FloatMath", "FloatProperty", "Flow", "Flushable", "FocusFinder", "Font", "FontFamily", "FontRequest",
                "FontStyle", "FontVariationAxis", "FontsContract", "ForegroundColorSpan", "ForkJoinPool",
                "ForkJoinTask", "ForkJoinWorkerThread", "Format", "FormatException",
                "FormatFlagsConversionMismatchException", "FormatStyle", "Formattable", "FormattableFlags", "FormattedNumber",
                "FormattedNumberRange", "FormattedValue", "Formatter", "FormatterClosedException",
                "FractionPrecision", "Fragment", "FragmentBreadCrumbs", "FragmentContainer", "FragmentController",
                "FragmentHostCallback", "FragmentManager", "FragmentManagerNonConfig",
                "FragmentTransaction", "FrameMetrics", "FrameStats", "Freezable", "FreezePeriod",
                "FullBackupDataOutput", "Function", "FunctionalInterface", "Future", "FutureTask", "GCMParameterSpec", "",
                "", "", "", "", "GL11ExtensionPack", "GLDebugHelper", "GLES10", "", "GLES11",
                "", "GLES20", "GLES30", "GLES31", "", "GLES32", "GLException",
                "GLSurfaceView", "",
                "GLUtils", "GZIPInputStream", "GZIPOutputStream", "Gallery", "GatewayInfo", "GatheringByteChannel",
                "GeneralSecurityException", "GenericArrayType", "GenericDeclaration", "GenericDocument",
                "GenericSignatureFormatError", "Geocoder", "GeolocationPermissions", "GeomagneticField", "Gesture", "GestureDescription",
                "GestureDetector", "GestureLibraries", "GestureLibrary", "GestureOverlayView", "GesturePoint",
                "GestureStore", "GestureStroke", "GestureUtils", "GetByUriRequest", "GetChars",
                "GetWalletCardsCallback", "GetWalletCardsError", "GetWalletCardsRequest", "GetWalletCardsResponse", "GlobalSearchSession",
                "GnssAntennaInfo", "GnssCapabilities", "", "GnssMeasurement", "GnssMeasurementRequest",
                "GnssMeasurementsEvent", "GnssNavigationMessage", "GnssStatus", "GpsSatellite", "GpsStatus",
                "GradientDrawable", "Gravity", "GregorianCalendar", "GridLayout", "GridLayoutAnimationController",
                "GridView", "Group", "GroupCall", "GroupCallCallback", "GroupPrincipal", "GsmCellLocation", "Guard", "GuardedObject",
                "Half", "HandlerBase", "HandlerThread", "HandshakeCompletedEvent", "HandshakeCompletedListener",
                "HapticFeedbackConstants", "HapticGenerator", "HardwareBuffer", "HardwarePropertiesManager",
                "HardwareRenderer", "HashMap", "HashSet", "Hashtable", "HeaderViewListAdapter", "HealthStats",
                "HebrewCalendar", "HeterogeneousExpandableList", "HideReturnsTransformationMethod",
                "HijrahChronology", "", "", "HomeSp", "HorizontalScrollView",
                "HostApduService", "HostNameResolver", "HostNfcFService", "HostnameVerifier", "Html",
                "HttpAuthHandler", "HttpConnectionParams", "HttpCookie", "HttpParams", "HttpResponseCache", "HttpRetryException",
                "HttpURLConnection", "HttpsURLConnection", "IBinder", "ICUUncheckedIOException",
                "", "",
                "IInterface", "IOError", "IOException", "IccOpenLogicalChannelResponse", "Icon",
                "IconMarginSpan", "Identity", "IdentityChangedListener", "IdentityCredential",
                "IdentityCredentialException", "IdentityCredentialStore", "IdentityHashMap",
                "IdentityScope", "Ikev2VpnProfile", "IllegalAccessError", "IllegalAccessException",
                "IllegalArgumentException", "IllegalBlockSizeException", "IllegalBlockingModeException",
                "IllegalChannelGroupException", "IllegalCharsetNameException", "IllegalFormatCodePointException",
                "IllegalFormatConversionException", "IllegalFormatException", "IllegalFormatFlagsException",
                "IllegalFormatPrecisionException", "IllegalFormatWidthException", "IllegalMonitorStateException",
                "IllegalSelectorException", "IllegalStateException", "IllegalThreadStateException",
                "IllformedLocaleException", "Image", "ImageButton", "ImageDecoder", "ImageFormat", "ImageReader",
                "ImageSpan", "ImageSwitcher", "ImageTransformation", "ImageWriter", "ImplicitDirectBootViolation",
                "ImsException", "ImsManager", "", "", "ImsReasonInfo", "InCallService",
                "InMemoryDexClassLoader", "IncompatibleClassChangeError", "IncompleteAnnotationException",
                "IndexOutOfBoundsException", "IndexedPropertyChangeEvent", "IndianCalendar",
                "Inet4Address", "Inet6Address", "InetAddress", "InetAddresses", "InetSocketAddress", "InflateException",
                "Inflater", "InflaterInputStream", "InflaterOutputStream", "InheritableThreadLocal",
                "Inherited", "InlineContentView", "InlinePresentation", "InlinePresentationSpec", "InlineSuggestion",
                "InlineSuggestionInfo", "InlineSuggestionsRequest", "InlineSuggestionsResponse", "InputBinding",
                "InputConfiguration", "InputConnection", "InputConnectionWrapper", "InputContentInfo", "InputDevice",
                "InputEvent", "InputFilter", "InputManager", "InputMethod", "InputMethodInfo", "InputMethodManager",
                "InputMethodService", "InputMethodSession", "InputMethodSubtype", "InputMismatchException",
                "InputQueue", "InputSource", "InputStream", "InputStreamReader", "InputType", "InsetDrawable",
                "Insets", "InspectionCompanion", "InspectionCompanionProvider", "InstallSourceInfo",
                "InstanceCountViolation", "Instant", "InstantiationError", "InstantiationException",
                "Instrumentation", "InstrumentationInfo", "Int2", "Int3", "Int4", "", "IntArrayEvaluator",
                "IntBinaryOperator", "IntBuffer", "IntConsumer", "IntEvaluator", "IntFlagMapping", "IntFunction", "IntPredicate",
                "IntProperty", "IntStream", "IntSummaryStatistics", "IntSupplier",
                "IntToDoubleFunction", "IntToLongFunction", "IntUnaryOperator", "Integer", "IntegerWidth", "IntentFilter",
                "IntentReceiverLeakedViolation", "IntentSender", "IntentService", "InterfaceAddress",
                "InternalError", "Interpolator", "InterruptedByTimeoutException", "InterruptedException", "InterruptedIOException",
                "InterruptibleChannel", "InvalidAlgorithmParameterException", "InvalidClassException",
                "InvalidKeyException", "InvalidKeySpecException", "InvalidMarkException", "InvalidObjectException",
                "InvalidParameterException", "InvalidParameterSpecException", "InvalidPathException",
                "InvalidPreferencesFormatException", "InvalidPropertiesFormatException", "InvalidReaderSignatureException",
                "InvalidRequestMessageException", "InvocationHandler", "InvocationTargetException",
                "IpPrefix", "IpSecAlgorithm", "IpSecManager", "IpSecTransform", "IslamicCalendar", "IsoChronology",
                "", "", "IsoFields", "Iterable", "Iterator", "IvParameterSpec", "", "JSONException", "JSONObject",
                "JSONStringer", "JSONTokener", "JapaneseCalendar", "JapaneseChronology", "JapaneseDate",
                "JapaneseEra", "JarEntry", "JarException", "JarFile", "JarInputStream", "JarOutputStream",
                "JarURLConnection", "JavascriptInterface", "JetPlayer", "JobInfo", "JobParameters", "JobScheduler", "JobService",
                "JobServiceEngine", "JobWorkItem", "JsPromptResult", "JsResult", "JsonReader", "JsonToken",
                "JsonWriter", "JulianFields", "Key", "KeyAgreement", "KeyAgreementSpi", "KeyChain", "KeyChainAliasCallback",
                "KeyChainException", "KeyCharacterMap", "KeyEvent", "KeyException", "KeyExpiredException",
                "KeyFactory", "KeyFactorySpi", "KeyGenParameterSpec", "KeyGenerator", "KeyGeneratorSpi",
                "KeyInfo", "KeyListener", "KeyManagementException", "KeyManager", "KeyManagerFactory",
                "KeyManagerFactorySpi", "KeyNotYetValidException", "KeyPair", "KeyPairGenerator", "KeyPairGeneratorSpec",
                "KeyPairGeneratorSpi", "KeyPermanentlyInvalidatedException", "KeyProperties", "KeyProtection",
                "", "KeySpec", "KeyStore", "KeyStoreBuilderParameters", "KeyStoreException",
                "KeyStoreParameter", "KeyStoreSpi", "Keyboard", "KeyboardShortcutGroup", "KeyboardShortcutInfo",
                "KeyboardView", "Keyframe", "KeyguardManager", "LDAPCertStoreParameters", "LSException",
                "LSInput", "LSOutput", "LSParser", "LSParserFilter", "LSResourceResolver", "LSSerializer",
                "LabeledIntent", "LambdaConversionException", "LastOwnerException", "LauncherActivity",
                "LauncherActivityInfo", "LauncherApps", "LayerDrawable", "LayeredSocketFactory",
                "Layout", "LayoutAnimationController", "LayoutDirection", "LayoutInflater", "LayoutTransition",
                "LeadingMarginSpan", "LeakedClosableViolation", "LensShadingMap", "Level", "LevelListDrawable",
                "LexicalHandler", "LightingColorFilter", "LimitExceededException", "LineBackgroundSpan",
                "LineBreaker", "LineHeightSpan", "LineNumberInputStream", "LineNumberReader", "LinearGradient",
                "LinearInterpolator", "LinkAddress", "LinkMovementMethod", "LinkOption", "LinkPermission",
                "LinkProperties", "LinkageError", "LinkedBlockingDeque", "LinkedBlockingQueue", "LinkedHashMap", "LinkedHashSet",
                "LinkedList", "LinkedTransferQueue", "Linkify", "List", "ListActivity", "ListAdapter", "ListFormatter",
                "ListFragment", "ListIterator", "ListPopupWindow", "ListPreference", "ListResourceBundle",
                "LiveFolders", "Loader", "LoaderManager", "LocalActivityManager", "LocalDate",
                "LocalDateTime", "LocalServerSocket", "LocalSocket", "LocalSocketAddress", "LocalTime",
                "Locale", "LocaleData", "LocaleDisplayNames", "LocaleList", "LocaleSpan", "LocalizedNumberFormatter",
                "LocalizedNumberRangeFormatter", "Location", "LocationListener", "LocationManager", "LocationProvider",
                "LocationRequest", "LocationResult", "Locator", "Locator2", "Lock", "LockSupport", "LocusId", "LogManager",
                "LogPrinter", "LogRecord", "Logger", "LoggingMXBean", "LoggingPermission", "LoginException", "LoginFilter",
                "Long", "Long2", "Long3", "Long4", "LongAccumulator", "LongAdder", "LongBinaryOperator", "LongBuffer", "LongConsumer",
                "LongFunction", "LongPredicate", "LongSparseArray", "LongStream", "LongSummaryStatistics",
                "LongSupplier", "LongToDoubleFunction", "LongToIntFunction", "LongUnaryOperator", "Looper", "LoudnessEnhancer",
                "LruCache", "LuhnChecksumValidator", "MGF1ParameterSpec", "Mac", "MacAddress", "", "Magnifier",
                "MailTo", "MalformedInputException", "MalformedJsonException", "MalformedParameterizedTypeException",
                "MalformedParametersException", "MalformedURLException", "ManagerFactoryParameters",
                "MandatoryStreamCombination", "Manifest", "Map", "MappedByteBuffer", "MaskFilter", "MaskFilterSpan",
                "MatchResult", "Matcher", "Math", "MathContext", "Matrix", "Matrix2f", "Matrix3f", "Matrix4f", "MatrixCursor",
                "MbmsDownloadReceiver", "MbmsDownloadSession", "MbmsDownloadSessionCallback", "MbmsErrors",
                "MbmsGroupCallSession", "MbmsGroupCallSessionCallback", "MbmsStreamingSession", "MbmsStreamingSessionCallback",
                "Measure", "MeasureFormat", "MeasureUnit", "MeasuredText", "MediaActionSound", "MediaBrowser", "MediaBrowserService",
                "MediaCas", "MediaCasException", "MediaCasStateException", "MediaCodec", "MediaCodecInfo", "MediaCodecList",
                "MediaController", "MediaController2", "MediaCrypto", "MediaCryptoException", "MediaDataSource",
                "MediaDescrambler", "MediaDescription", "MediaDrm", "MediaDrmException", "MediaDrmResetException",
                "MediaExtractor", "MediaFeature", "MediaFormat", "MediaMetadata", "MediaMetadataEditor", "MediaMetadataRetriever",
                "MediaMuxer", "MediaParser", "MediaPlayer", "MediaProjection", "MediaProjectionManager",
                "MediaRecorder", "MediaRoute2Info", "MediaRoute2ProviderService", "MediaRouteActionProvider",
                "MediaRouteButton", "MediaRouter", "MediaRouter2", "MediaScannerConnection", "MediaSession",
                "MediaSession2", "MediaSession2Service", "MediaSessionManager", "MediaStore", "MediaSync", "MediaSyncEvent",
                "MediaTimestamp", "MediaTranscodingException", "Member", "MembershipKey", "MemoryFile", "MemoryHandler",
                "Menu", "MenuInflater", "MenuItem", "MergeCursor", "Message", "MessageDecryptionException",
                "MessageDigest", "MessageDigestSpi", "MessageFormat", "MessagePattern", "MessagePdu", "MessageQueue",
                "Messenger", "MetaKeyKeyListener", "MeteringRectangle", "Method", "MethodHandle", "MethodHandleInfo",
                "MethodHandles", "MethodType", "MetricAffectingSpan", "MicrophoneDirection", "MicrophoneInfo",
                "MidiDevice", "MidiDeviceInfo", "MidiDeviceService", "MidiDeviceStatus", "MidiInputPort",
                "MidiManager", "MidiOutputPort", "MidiReceiver", "MidiSender", "MifareClassic",
                "MifareUltralight", "MimeTypeMap", "MinguoChronology", "MinguoDate", "MinguoEra",
                "MissingFormatArgumentException", "MissingFormatWidthException", "MissingResourceException", "",
                "ModeAction", "Modifier", "ModuleInfo", "Month", "MonthDay", "MonthDisplayHelper",
                "MotionEvent", "MovementMethod", "Movie", "MtpConstants",
                "MtpDevice", "MtpDeviceInfo", "MtpEvent", "MtpObjectInfo", "MtpStorageInfo",
                "MultiAutoCompleteTextView", "MultiSelectListPreference", "MultiTapKeyListener",
                "MulticastChannel", "MulticastSocket", "MutableBoolean", "MutableByte", "MutableCallSite",
                "MutableChar", "MutableContextWrapper", "MutableDouble", "MutableFloat", "MutableInt",
                "MutableLong", "MutableShort", "NClob", "NameList", "NamedNodeMap", "NamespaceContext", "NamespaceSupport",
                "Native", "NativeActivity", "NavigableMap", "NavigableSet", "Ndef", "NdefFormatable",
                "NdefMessage", "NdefRecord", "NegativeArraySizeException", "NeighboringCellInfo", "NetPermission",
                "Network", "NetworkCapabilities", "NetworkChannel", "NetworkErrorException", "NetworkEvent", "NetworkInfo", "NetworkInterface",
                "NetworkOnMainThreadException", "NetworkRegistrationInfo", "NetworkRequest", "NetworkScan",
                "NetworkScanRequest", "NetworkSecurityPolicy", "NetworkSpecifier", "NetworkStats", "NetworkStatsManager",
                "NetworkViolation", "NfcA", "NfcAdapter", "NfcB", "NfcBarcode", "NfcEvent", "NfcF", "NfcFCardEmulation",
                "NfcManager", "NfcV", "NinePatch", "NinePatchDrawable", "NoAuthenticationKeyAvailableException", "NoClassDefFoundError", "NoConnectionPendingException",
                "NoCopySpan", "NoRouteToHostException", "NoSuchAlgorithmException", "NoSuchElementException",
                "NoSuchFieldError", "NoSuchFieldException", "NoSuchFileException", "NoSuchMethodError",
                "NoSuchMethodException", "NoSuchPaddingException", "NoSuchPropertyException", "NoSuchProviderException", "Node",
                "NodeChangeEvent", "NodeChangeListener", "NodeList", "NoiseSuppressor", "", "NonReadableChannelException",
                "NonSdkApiUsedViolation", "NonWritableChannelException", "Normalizer", "Normalizer2",
                "NotActiveException", "NotDirectoryException", "NotLinkException", "NotOwnerException",
                "NotProvisionedException", "NotSerializableException", "NotYetBoundException", "NotYetConnectedException",
                "Notation", "Notification", "NotificationChannel", "NotificationChannelGroup", "NotificationListenerService",
                "NotificationManager", "NsdManager", "NsdServiceInfo",
                "NullCipher", "NullPointerException", "Nullable", "Number", "NumberFormat",
                "NumberFormatException", "NumberFormatter", "NumberFormatterSettings",
                "NumberKeyListener", "NumberPicker", "NumberRangeFormatter", "NumberRangeFormatterSettings",
                "NumberingSystem", "NumericShaper", "OAEPParameterSpec", "",
                "ObbScanner", "ObjDoubleConsumer", "ObjIntConsumer", "ObjLongConsumer", "Object",
                "ObjectAnimator", "ObjectInput", "ObjectInputStream", "ObjectInputValidation",
                "ObjectOutput", "ObjectOutputStream", "ObjectStreamClass", "ObjectStreamConstants",
                "ObjectStreamException", "ObjectStreamField", "Objects", "Observable", "Observer",
                "OffHostApduService", "OffsetDateTime", "OffsetTime", "OisSample",
                "OnAccountsUpdateListener", "OnClickAction", "OnNmeaMessageListener", "OnObbStateChangeListener", "OnReceiveContentListener",
                "OpcodeInfo", "Opcodes",
                "OpenOption", "OpenableColumns", "OperationApplicationException", "OperationCanceledException",
                "Optional", "OptionalDataException", "OptionalDouble", "OptionalInt", "OptionalLong",
                "OrientationEventListener", "OrientationListener", "OrientedBoundingBox", "", "OsConstants",
                "OutOfMemoryError", "OutcomeReceiver", "Outline", "Output", "OutputConfiguration",
                "OutputKeys", "OutputStream", "OutputStreamWriter", "OvalShape",
                "OverScroller", "OverlappingFileLockException", "Override", "OvershootInterpolator",
                "Owner", "", "PBEKeySpec", "PBEParameterSpec", "PKCS12Attribute",
                "PKCS8EncodedKeySpec", "PKIXBuilderParameters", "PKIXCertPathBuilderResult",
                "PKIXCertPathChecker", "PKIXCertPathValidatorResult", "PKIXParameters", "PKIXReason",
                "PKIXRevocationChecker", "PSSParameterSpec", "PSource", "Pack200", "Package", "PackageHealthStats",
                "PackageIdentifier", "PackageInfo", "PackageInstaller", "PackageItemInfo", "PackageManager",
                "PackageStats", "PageRange", "PaintDrawable", "PaintFlagsDrawFilter", "Pair", "ParagraphStyle", "Parameter",
                "ParameterMetaData", "ParameterizedType", "Parcel", "ParcelFileDescriptor", "ParcelFormatException",
                "ParcelUuid", "Parcelable", "ParcelableColorSpace", "ParcelablePeerHandle", "ParcelableSpan",
                "ParseException", "ParsePosition", "Parser", "ParserAdapter", "ParserConfigurationException",
                "ParserFactory", "PasspointConfiguration", "PasswordAuthentication", "PasswordCallback",
                "PasswordTransformationMethod", "Path", "PathClassLoader", "PathDashPathEffect", "PathEffect",
                "PathInterpolator", "PathMatcher", "PathMeasure", "PathMotion",
                "PathPermission", "PathShape", "Paths", "Pattern", "PatternMatcher",
                "PatternPathMotion", "PatternSyntaxException", "Patterns", "PdfDocument", "PdfRenderer",
                "PeerHandle", "PendingIntent", "PeopleManager", "Period", "PeriodicAdvertisingParameters",
                "PeriodicSync", "Permission", "PermissionCollection", "PermissionGroupInfo",
                "PermissionInfo", "PermissionRequest", "Permissions", "PersistableBundle", "Person",
                "PersonalizationData", "PhantomReference", "Phaser", "PhoneAccount",
                "PhoneAccountHandle", "PhoneAccountSuggestion", "PhoneCapability", "PhoneNumberFormattingTextWatcher",
                "PhoneNumberUtils", "PhoneStateListener", "PhysicalChannelConfig",
                "Picture", "PictureDrawable", "PictureInPictureParams", "PidHealthStats",
                "Pipe", "PipedInputStream", "PipedOutputStream", "PipedReader", "PipedWriter",
                "PixelCopy", "PixelFormat", "PlatformVpnProfile", "PlaybackParams", "PlaybackState",
                "PluginStub", "PluralFormat", "PluralRules", "Point", "PointF", "PointFEvaluator",
                "PointerIcon", "Policy", "PolicyNode", "PolicyQualifierInfo", "PolicySpi",
                "PooledConnection", "PopupMenu", "PopupWindow", "PortUnreachableException", "PorterDuff",
                "PorterDuffColorFilter", "PorterDuffXfermode", "PositionedGlyphs", "PosixFileAttributeView",
                "PosixFileAttributes", "PosixFilePermission", "PosixFilePermissions", "PostProcessor",
                "PowerManager", "", "PreciseDataConnectionState", "Precision", "PrecomputedText",
                "Predicate", "Prediction", "Preference", "PreferenceActivity",
                "PreferenceCategory", "PreferenceChangeEvent", "PreferenceChangeListener", "PreferenceDataStore",
                "PreferenceFragment", "PreferenceGroup", "PreferenceManager", "PreferenceScreen", "Preferences", "PreferencesFactory",
                "PreparedStatement", "Presentation", "PresetReverb", "PrimitiveIterator", "Principal",
                "PrintAttributes", "PrintDocument", "PrintDocumentAdapter", "PrintDocumentInfo",
                "PrintJob", "PrintJobId", "PrintJobInfo", "PrintManager", "PrintService", "PrintStream",
                "PrintStreamPrinter", "PrintWriter", "PrintWriterPrinter", "PrintedPdfDocument",
                "Printer", "PrinterCapabilitiesInfo", "PrinterDiscoverySession", "PrinterId",
                "PrinterInfo", "PriorityBlockingQueue", "PriorityQueue", "PrivateCredentialPermission",
                "PrivateKey", "PrivilegedAction", "PrivilegedActionException", "PrivilegedExceptionAction",
                "Process", "ProcessBuilder", "ProcessHealthStats", "ProcessedData", "ProcessingInstruction",
                "ProgressBar", "ProgressDialog", "Properties", "Property", "PropertyChangeEvent",
                "PropertyChangeListener", "PropertyChangeListenerProxy", "PropertyChangeSupport",
                "PropertyMapper", "PropertyPermission", "PropertyReader", "PropertyResourceBundle",
                "PropertyValuesHolder", "ProtectionDomain", "ProtoOutputStream", "ProtocolException",
                "ProtocolFamily", "Provider", "ProviderException", "ProviderInfo",
                "ProviderMismatchException", "ProviderNotFoundException", "ProviderProperties",
                "Proxy", "ProxyFileDescriptorCallback", "ProxyInfo", "ProxySelector", "PublicKey",
                "PublishConfig", "PublishDiscoverySession", "PushbackInputStream", "PushbackReader", "PutDocumentsRequest",
                "QName", "Queue", "QuickAccessWalletService", "QuickContactBadge", "QuickViewConstants",
                "QuoteSpan", "QwertyKeyListener", "", "RC2ParameterSpec", "RC5ParameterSpec",
                "", "RSAKeyGenParameterSpec", "RSAMultiPrimePrivateCrtKey",
                "RSAMultiPrimePrivateCrtKeySpec", "RSAOtherPrimeInfo", "RSAPrivateCrtKey", "RSAPrivateCrtKeySpec",
                "RSAPrivateKey", "RSAPrivateKeySpec", "RSAPublicKey", "RSAPublicKeySpec", "RSDriverException",
                "RSIllegalArgumentException", "RSInvalidStateException", "RSRuntimeException", "RadialGradient",
                "RadioAccessSpecifier", "RadioButton", "RadioGroup", "Random", "RandomAccess", "RandomAccessFile",
                "Range", "RangeTemplate", "RangeValueIterator", "RangingRequest", "RangingResult", "RangingResultCallback",
                "Rating", "RatingBar", "Rational", "", "ReadOnlyBufferException", "ReadOnlyFileSystemException",
                "ReadPendingException", "ReadWriteLock", "Readable", "ReadableByteChannel", "Reader", "ReceiverCallNotAllowedException",
                "RecentlyNonNull", "RecentlyNullable", "RecognitionListener", "RecognitionService", "RecognizerIntent",
                "RecognizerResultsIntent", "RecommendedStreamConfigurationMap", "RecordingCanvas", "RecoverableSecurityException", "RecoverySystem",
                "Rect", "RectEvaluator", "RectF", "RectShape", "RecursiveAction", "RecursiveTask",
                "ReentrantLock", "ReentrantReadWriteLock", "Ref", "Reference", "ReferenceQueue",
                "ReflectPermission", "ReflectiveOperationException", "RegexValidator", "Region", "RegionIterator", "RegistrationManager",
                "RejectedExecutionException", "RejectedExecutionHandler", "RelativeDateTimeFormatter",
                "RelativeSizeSpan", "RemoteAction", "RemoteCallbackList", "RemoteConference",
                "RemoteConnection", "RemoteControlClient", "RemoteController", "RemoteException", "RemoteInput",
                "RemoteViews", "RemoteViewsService", "RemoveByUriRequest", "RenderEffect", "RenderNode",
                "RenderProcessGoneDetail", "RenderScript", "Repeatable", "Replaceable", "ReplacementSpan",
                "ReplacementTransformationMethod", "ReportUsageRequest", "ResolveInfo", "ResolverStyle", "ResourceBundle",
                "ResourceBusyException", "ResourceCursorAdapter", "ResourceCursorTreeAdapter", "ResourceMismatchViolation",
                "Resources", "ResourcesLoader", "ResourcesProvider", "ResponderLocation", "ResponseCache", "RestoreObserver",
                "RestrictionEntry", "RestrictionsManager", "RestrictionsReceiver", "Result", "ResultData",
                "ResultReceiver", "ResultSet", "ResultSetMetaData", "Retention", "RetentionPolicy", "Rfc822Token", "Rfc822Tokenizer",
                "RggbChannelVector", "Ringtone", "RingtoneManager", "RingtonePreference",
                "RippleDrawable", "RoleManager", "RootElement", "RotateAnimation", "RotateDrawable",
                "RoundRectShape", "RoundingMode", "RouteDiscoveryPreference", "RouteInfo", "RoutingSessionInfo",
                "RowId", "RowIdLifetime", "RowSet", "RowSetEvent", "RowSetInternal", "RowSetListener", "RowSetMetaData", "RowSetReader", "RowSetWriter",
                "RtpStream", "RuleBasedCollator", "Runnable", "RunnableFuture", "RunnableScheduledFuture",
                "Runtime", "RuntimeException", "RuntimePermission", "SAXException", "SAXNotRecognizedException",
                "SAXNotSupportedException", "SAXParseException", "SAXParser", "SAXParserFactory", "SAXResult",
                "SAXSource", "SAXTransformerFactory", "SEService", "SNIHostName", "SNIMatcher", "SNIServerName",
                "SQLClientInfoException", "", "SQLDataException", "SQLException", "SQLFeatureNotSupportedException",
                "SQLInput", "SQLIntegrityConstraintViolationException", "SQLInvalidAuthorizationSpecException",
                "SQLNonTransientConnectionException", "SQLNonTransientException", "SQLOutput", "SQLPermission",
                "SQLRecoverableException", "SQLSyntaxErrorException", "SQLTimeoutException", "SQLTransactionRollbackException",
                "SQLTransientConnectionException", "SQLTransientException", "SQLWarning", "",
                "SQLiteAbortException", "SQLiteAccessPermException", "SQLiteBindOrColumnIndexOutOfRangeException",
                "SQLiteBlobTooBigException", "SQLiteCantOpenDatabaseException", "SQLiteClosable",
                "SQLiteConstraintException", "SQLiteCursor", "SQLiteCursorDriver", "SQLiteDatabase", "SQLiteDatabaseCorruptException",
                "SQLiteDatabaseLockedException", "SQLiteDatatypeMismatchException", "SQLiteDiskIOException",
                "SQLiteDoneException", "SQLiteException", "SQLiteFullException", "SQLiteMisuseException",
                "SQLiteOpenHelper", "SQLiteOutOfMemoryException", "SQLiteProgram", "SQLiteQuery", "SQLiteQueryBuilder",
                "SQLiteReadOnlyDatabaseException", "SQLiteStatement", "SQLiteTableLockedException", "SQLiteTransactionListener",
                "SSLCertificateSocketFactory", "SSLContext", "", "SSLEngine", "SSLEngineResult",
                "SSLEngines", "SSLException", "SSLHandshakeException", "SSLKeyException", "SSLParameters",
                "SSLPeerUnverifiedException", "SSLPermission", "SSLProtocolException", "SSLServerSocket",
                "SSLServerSocketFactory", "SSLSession", "SSLSessionBindingEvent",
                "SSLSessionBindingListener", "SSLSessionCache", "SSLSessionContext", "SSLSocket", "SSLSocketFactory",
                "SSLSockets", "SafeBrowsingResponse", "SafeVarargs", "Sampler", "Sanitizer", "SaveCallback", "SaveInfo",
                "SaveRequest", "Savepoint", "Scale", "ScaleAnimation", "ScaleDrawable",
                "ScaleGestureDetector", "ScaleXSpan", "ScanCallback", "ScanFilter", "ScanRecord", "ScanResult",
                "ScanSettings", "Scanner", "ScatteringByteChannel", "Scene", "ScheduledExecutorService",
                "ScheduledFuture", "ScheduledThreadPoolExecutor", "Schema", "SchemaFactory", "SchemaFactoryLoader",
                "ScientificNotation", "ScientificNumberFormatter", "Script", "ScriptC", "ScriptGroup",
                "ScriptIntrinsic", "ScriptIntrinsic3DLUT", "ScriptIntrinsicBLAS", "ScriptIntrinsicBlend",
                "ScriptIntrinsicBlur", "ScriptIntrinsicColorMatrix", "ScriptIntrinsicConvolve3x3",
                "ScriptIntrinsicConvolve5x5", "ScriptIntrinsicHistogram", "ScriptIntrinsicLUT",
                "ScriptIntrinsicResize", "ScriptIntrinsicYuvToRGB", "ScrollView", "Scroller", "ScrollingMovementMethod",
                "SealedObject", "SearchEvent", "SearchIterator", "SearchManager", "SearchRecentSuggestions",
                "SearchRecentSuggestionsProvider", "SearchResult",
                "SearchResults", "SearchSpec", "SearchView", "SearchableInfo", "SecretKey", "SecretKeyFactory",
                "SecretKeyFactorySpi", "SecretKeySpec", "SectionIndexer", "SecureCacheResponse", "SecureClassLoader",
                "SecureDirectoryStream", "SecureKeyImportUnavailableException", "SecureRandom",
                "SecureRandomSpi", "Security", "SecurityException", "SecurityLog", "SecurityManager", "SecurityPermission",
                "SeekBar", "SeekableByteChannel", "SelectFormat", "SelectWalletCardRequest", "SelectableChannel",
                "Selection", "SelectionEvent", "SelectionKey", "Selector", "SelectorProvider", "Semaphore",
                "Sensor", "SensorAdditionalInfo", "SensorDirectChannel", "SensorEvent", "SensorEventCallback",
                "SensorEventListener", "SensorEventListener2", "SensorListener", "SensorManager",
                "SentenceSuggestionsInfo", "SequenceInputStream", "Serializable", "SerializablePermission", "ServerSocket",
                "ServerSocketChannel", "ServerSocketFactory", "Service", "ServiceConfigurationError", "ServiceConnection",
                "ServiceConnectionLeakedViolation", "ServiceHealthStats", "ServiceInfo", "ServiceLoader", "ServiceState",
                "ServiceWorkerClient", "ServiceWorkerController", "ServiceWorkerWebSettings", "Session", "Session2Command",
                "Session2CommandGroup", "Session2Token", "SessionConfiguration", "SessionTranscriptMismatchException",
                "Set", "SetSchemaRequest", "SettingInjectorService", "Settings", "SettingsSlicesContract",
                "Shader", "Shape", "ShapeDrawable", "ShareActionProvider", "SharedElementCallback", "SharedLibraryInfo",
                "SharedMemory", "SharedPreferencesBackupHelper", "Short", "Short2", "Short3", "Short4", "ShortBuffer",
                "ShortBufferException", "ShortcutInfo", "ShortcutManager", "ShutdownChannelGroupException", "SidePropagation",
                "SignStyle", "SignalStrength", "SignalStrengthUpdateRequest", "SignalThresholdInfo", "Signature",
                "SignatureException", "SignatureSpi", "SignedObject", "Signer", "SigningInfo", "SimpleAdapter",
                "SimpleCursorAdapter", "SimpleCursorTreeAdapter", "SimpleDateFormat",
                "SimpleExpandableListAdapter", "SimpleFileVisitor", "SimpleFormatter", "SimpleNotation",
                "SimpleTimeZone", "SingleLineTransformationMethod", "SipAudioCall", "SipErrorCode",
                "SipException", "SipManager", "SipProfile", "SipRegistrationListener", "SipSession", "Size", "SizeF",
                "Slice", "SliceItem", "SliceManager", "SliceMetrics", "SliceProvider", "SliceSpec", "Slide",
                "SlidingDrawer", "SmsManager", "SmsMessage", "Socket", "SocketAddress", "SocketChannel",
                "SocketException", "SocketFactory", "SocketHandler", "SocketImplFactory", "SocketKeepalive", "SocketOption",
                "SocketOptions", "SocketPermission", "SocketTimeoutException", "SoftApConfiguration", "SoftReference",
                "SortedMap", "SortedSet", "SoundEffectConstants", "SoundPool", "Source", "SourceLocator", "Space",
                "SpanWatcher", "Spannable", "SpannableString", "SpannableStringBuilder", "Spanned",
                "SpannedString", "SparseArray", "SparseBooleanArray", "SparseIntArray", "SparseLongArray",
                "SpeechRecognizer", "SpellCheckerInfo", "SpellCheckerService", "SpellCheckerSession",
                "SpellCheckerSubtype", "Spinner", "SpinnerAdapter", "Spliterator", "Spliterators", "SplittableRandom",
                "SqliteObjectLeakedViolation", "SslCertificate", "SslError", "SslErrorHandler", "Stack",
                "StackOverflowError", "StackTraceElement", "StackView", "StaleDataException", "StampedLock", "StandardCharsets",
                "StandardConstants", "StandardCopyOption", "StandardOpenOption", "StandardProtocolFamily",
                "StandardSocketOptions", "StandardWatchEventKinds", "StartElementListener",
                "StatFs", "StateListAnimator", "StateListDrawable", "StateSet", "StatelessTemplate",
                "Statement", "StatementEvent", "StatementEventListener", "StaticInspectionCompanionProvider",
                "StaticLayout", "StatsLog", "StatusBarManager", "StatusBarNotification", "StatusHints",
                "StorageManager", "StorageStats", "StorageStatsManager", "StorageVolume", "Stream",
                "StreamConfigurationMap", "StreamCorruptedException", "StreamHandler", "StreamResult", "StreamSource",
                "StreamSupport", "StreamTokenizer", "StreamingService", "StreamingServiceCallback", "StreamingServiceInfo",
                "StrictHostnameVerifier", "StrictMath", "StrictMode", "StrikethroughSpan",
                "String", "StringBuffer", "StringBufferInputStream", "StringBuilder", "StringBuilderPrinter",
                "StringCharacterIterator", "StringIndexOutOfBoundsException", "StringJoiner", "StringPrepParseException",
                "StringReader", "StringSearch", "StringTokenizer", "StringWriter", "StrongBoxUnavailableException", "Struct", "StructPollfd",
                "StructStat", "StructStatVfs", "StructTimespec", "StructTimeval", "StructUtsname",
                "StyleSpan", "SubMenu", "Subject", "SubjectDomainCombiner",
                "SubscribeConfig", "SubscribeDiscoverySession", "SubscriptSpan", "SubscriptionInfo",
                "SubscriptionManager", "SubscriptionPlan", "SubtitleData", "SuggestionSpan", "SuggestionsInfo",
                "SumPathEffect", "SuperscriptSpan", "SupplicantState", "Supplier", "SuppressLint", "SuppressWarnings",
                "Surface", "SurfaceControl", "SurfaceControlViewHost", "SurfaceHolder", "SurfaceTexture",
                "SurfaceView", "SurroundingText", "SweepGradient", "Switch", "SwitchPreference",
                "SymbolTable", "SyncAdapterType", "SyncContext", "SyncFailedException", "SyncInfo",
                "SyncNotedAppOp", "SyncParams", "SyncRequest", "SyncResult", "SyncStateContract",
                "SyncStats", "SyncStatusObserver", "SynchronousQueue", "SynthesisCallback",
                "SynthesisRequest", "System", "SystemClock", "SystemFonts", "SystemHealthManager",
                "SystemUpdateInfo", "SystemUpdatePolicy", "TabActivity", "TabHost", "TabStopSpan",
                "TabWidget", "TableLayout", "TableRow", "Tag", "TagLostException", "TagTechnology", "TaiwanCalendar",
                "Target", "TargetApi", "TaskInfo", "TaskStackBuilder",
                "TelecomManager", "Telephony", "TelephonyDisplayInfo", "TelephonyManager",
                "TelephonyNetworkSpecifier", "TelephonyScanManager", "TemperatureControlTemplate", "Templates",
                "TemplatesHandler", "Temporal", "TemporalAccessor", "TemporalAdjuster", "TemporalAdjusters",
                "TemporalAmount", "TemporalField", "TemporalQueries", "TemporalQuery", "TemporalUnit", "TestLooperManager", "TestTarget", "TestTargetClass",
                "Text", "TextAppearanceSpan", "TextAttribute", "TextClassification", "TextClassificationContext",
                "TextClassificationManager", "TextClassificationSessionFactory", "TextClassificationSessionId", "TextClassifier", "TextClassifierEvent",
                "TextClock", "TextDirectionHeuristic", "TextDirectionHeuristics", "TextElementListener",
                "TextInfo", "TextKeyListener", "TextLanguage", "TextLinks", "TextPaint",
                "TextRunShaper", "TextSelection", "TextServicesManager", "TextShaper", "TextStyle", "TextSwitcher", "TextToSpeech", "TextToSpeechService",
                "TextUtils", "TextValueSanitizer", "TextWatcher", "TextureView",
                "ThaiBuddhistChronology", "ThaiBuddhistDate", "ThaiBuddhistEra", "ThemedSpinnerAdapter",
                "Thread", "ThreadDeath", "ThreadFactory", "ThreadGroup", "ThreadLocal", "ThreadLocalRandom",
                "ThreadPoolExecutor", "Throwable", "ThumbnailTemplate", "ThumbnailUtils", "Tile",
                "TileService", "Time", "TimeAnimator", "TimeFormatException", "TimeInterpolator", "TimeKeyListener",
                "TimePicker", "TimePickerDialog", "TimeUnit",
                "TimeUtils", "TimeZone", "TimeZoneFormat", "TimeZoneNames", "TimedMetaData", "TimedText",
                "TimeoutException", "Timer", "TimerStat", "TimerTask", "Timestamp", "TimingLogger",
                "ToDoubleBiFunction", "ToDoubleFunction", "ToIntBiFunction", "ToIntFunction",
                "ToLongBiFunction", "ToLongFunction", "ToggleButton", "ToggleRangeTemplate", "ToggleTemplate",
                "TokenWatcher", "ToneGenerator", "TonemapCurve", "TooManyListenersException",
                "Toolbar", "TotalCaptureResult", "Touch", "TouchDelegate", "Trace", "TracingConfig",
                "TracingController", "TrafficStats", "TransactionTooLargeException", "TransferQueue",
                "Transformation", "TransformationMethod", "Transformer", "TransformerConfigurationException",
                "TransformerException", "TransformerFactory", "TransformerFactoryConfigurationError",
                "TransformerHandler", "Transition", "TransitionDrawable",
                "TransitionInflater", "TransitionListenerAdapter", "TransitionManager", "TransitionPropagation",
                "TransitionSet", "TransitionValues", "TranslateAnimation", "Transliterator",
                "TransportInfo", "TreeMap", "TreeSet", "TriggerEvent", "TriggerEventListener",
                "TrustAnchor", "TrustManager", "TrustManagerFactory", "TrustManagerFactorySpi", "",
                "TvContentRating", "TvContract", "TvInputInfo", "TvInputManager", "TvInputService",
                "TvRecordingClient", "TvTrackInfo", "TvView", "TwoLineListItem", "TwoStatePreference",
                "Type", "TypeConverter", "TypeEvaluator", "TypeInfo", "TypeInfoProvider", "TypeNotPresentException",
                "TypeVariable", "TypedArray", "TypedValue", "Typeface", "TypefaceSpan",
                "Types", "UCharacter", "UCharacterCategory", "UCharacterDirection", "UCharacterEnums",
                "UCharacterIterator", "UFormat", "ULocale", "UProperty", "URI", "URIResolver",
                "URISyntaxException", "URL", "URLClassLoader", "URLConnection",
                "URLDecoder", "URLEncoder", "", "URLStreamHandler", "URLStreamHandlerFactory",
                "", "UScript", "UTFDataFormatException", "UUID", "UiAutomation", "UiModeManager",
                "UiccCardInfo", "UidHealthStats", "UnaryOperator", "UnbufferedIoViolation", "UncheckedIOException",
                "UndeclaredThrowableException", "UnderlineSpan", "UnicodeFilter", "UnicodeMatcher",
                "UnicodeSet", "UnicodeSetIterator", "UnicodeSetSpanner", "UniversalTimeScale",
                "UnknownAuthenticationKeyException", "UnknownError", "UnknownFormatConversionException",
                "UnknownFormatFlagsException", "UnknownHostException", "UnknownServiceException",
                "UnlocalizedNumberFormatter", "UnlocalizedNumberRangeFormatter", "UnmappableCharacterException",
                "UnrecoverableEntryException", "UnrecoverableKeyException", "UnresolvedAddressException",
                "UnresolvedPermission", "UnsafeIntentLaunchViolation", "UnsafeStateException", "UnsatisfiedLinkError",
                "UnsupportedAddressTypeException", "UnsupportedCallbackException", "UnsupportedCharsetException",
                "UnsupportedClassVersionError", "UnsupportedEncodingException", "UnsupportedOperationException",
                "UnsupportedSchemeException", "UnsupportedTemporalTypeException", "UntaggedSocketViolation",
                "UpdateAppearance", "UpdateLayout", "UriMatcher", "UriPermission", "UrlQuerySanitizer",
                "UsageEvents", "UsageStats", "UsageStatsManager", "UsbAccessory", "UsbConfiguration", "UsbConstants",
                "UsbDevice", "UsbDeviceConnection", "UsbEndpoint", "UsbInterface",
                "UsbManager", "UsbRequest", "UserData", "UserDataHandler", "UserDefinedFileAttributeView",
                "UserDictionary", "UserHandle", "UserManager", "UserNotAuthenticatedException",
                "UserPresenceUnavailableException", "UserPrincipal", "UserPrincipalLookupService", "UserPrincipalNotFoundException",
                "UtteranceProgressListener",
                "Validator", "ValidatorHandler", "Validators", "ValueAnimator", "ValueCallback",
                "ValueIterator", "ValueRange", "Vector", "VectorDrawable",
                "VelocityTracker", "VerifiedInputEvent", "VerifiedKeyEvent", "VerifiedMotionEvent",
                "VerifyError", "VersionInfo", "VersionedPackage", "VibrationAttributes", "VibrationEffect", "Vibrator",
                "VibratorManager", "VideoProfile", "VideoView", "ViewAnimationUtils",
                "ViewAnimator", "ViewConfiguration", "ViewDebug", "ViewFlipper", "ViewGroupOverlay", "ViewManager",
                "ViewOutlineProvider", "ViewOverlay", "ViewParent", "ViewPropertyAnimator", "ViewStructure",
                "ViewStub", "ViewSwitcher", "ViewTreeObserver", "Violation", "VirtualDisplay",
                "VirtualMachineError", "Virtualizer", "Visibility", "VisibilityPropagation",
                "VisibilitySetterAction", "VisualVoicemailService", "VisualVoicemailSms",
                "VisualVoicemailSmsFilterSettings", "Visualizer", "Voice", "VoiceInteractionService",
                "VoiceInteractionSession", "VoiceInteractionSessionService", "VoiceInteractor",
                "VoicemailContract", "Void", "VolatileCallSite", "VolumeAutomation", "VolumeProvider", "VolumeShaper", "VpnManager",
                "VpnService", "VrListenerService", "WalletCard", "WalletServiceEvent",
                "WallpaperColors", "WallpaperInfo", "WallpaperManager", "WallpaperService", "WatchEvent", "WatchKey", "WatchService",
                "Watchable", "WeakHashMap", "WeakReference", "WebBackForwardList", "WebChromeClient", "WebHistoryItem",
                "WebIconDatabase", "WebMessage", "WebMessagePort", "WebResourceError", "WebResourceRequest", "WebResourceResponse",
                "WebSettings", "WebStorage", "WebViewClient", "WebViewDatabase",
                "WebViewFragment", "WebViewMethodCalledOnWrongThreadViolation", "WebViewRenderProcess", "WebViewRenderProcessClient",
                "WeekFields", "WifiAwareManager", "WifiAwareNetworkInfo", "WifiAwareNetworkSpecifier",
                "WifiAwareSession", "WifiConfiguration", "WifiDeviceFilter", "WifiEnterpriseConfig",
                "WifiInfo", "WifiManager", "WifiNetworkSpecifier", "WifiNetworkSuggestion", "WifiP2pConfig",
                "WifiP2pDevice", "WifiP2pDeviceList", "WifiP2pDnsSdServiceInfo", "WifiP2pDnsSdServiceRequest",
                "WifiP2pGroup", "WifiP2pInfo", "WifiP2pManager", "WifiP2pServiceInfo",
                "WifiP2pServiceRequest", "WifiP2pUpnpServiceInfo", "WifiP2pUpnpServiceRequest", "WifiP2pWfdInfo",
                "WifiRttManager", "WildcardType", "Window", "WindowAnimationFrameStats", "WindowContentFrameStats",
                "WindowId", "WindowInsets", "WindowInsetsAnimation", "WindowInsetsAnimationControlListener",
                "WindowInsetsAnimationController", "WindowInsetsController", "WindowInspector", "WindowManager",
                "WindowMetrics", "WorkSource", "", "WrapTogetherSpan", "WrappedKeyEntry", "Wrapper", "WrapperListAdapter",
                "WritableByteChannel", "WritableIdentityCredential", "WriteAbortedException", "WritePendingException",
                "Writer", "WrongMethodTypeException", "X500Principal", "", "",
                "X509CRLSelector", "X509CertSelector", "X509Certificate", "X509EncodedKeySpec",
                "X509ExtendedKeyManager", "X509ExtendedTrustManager", "X509Extension", "X509HostnameVerifier",
                "X509KeyManager", "X509TrustManager", "X509TrustManagerExtensions", "XMLConstants",
                "XMLFilter", "XMLFormatter", "XMLGregorianCalendar", "XMLReader", "XMLReaderAdapter", "XMLReaderFactory",
                "XPath", "XPathConstants", "XPathException", "XPathExpression", "XPathExpressionException",
                "XPathFactory", "XPathFactoryConfigurationException", "XPathFunction", "XPathFunctionException",
                "XPathFunctionResolver", "XPathVariableResolver", "Xfermode", "Xml", "XmlPullParser", "XmlPullParserException",
                "XmlPullParserFactory", "XmlResourceParser", "XmlSerializer", "Year",
                "YearMonth", "YuvImage", "ZenPolicy", "ZipEntry", "ZipError", "ZipException", "ZipFile",
                "ZipInputStream", "ZipOutputStream", "ZoneId", "ZoneOffset", "ZoneOffsetTransition",
                "ZoneOffsetTransitionRule", "ZoneRules", "ZoneRulesException", "ZonedDateTime",
                "ZoomButton", "ZoomButtonsController", "ZoomControls", "",
                // androlua 中的常用标识符
                "add", "addAll", "chageData", "clear", "filter", "getActivity", "getAutoLoadModuleNameList",
                "getBundle", "getData", "getFilter", "getHeight",
                "getItemCount", "getItemId", "getItemViewType", "getLoader",
                "getLuaDexLoader", "getLuaDir", "getLuaSupport", "getSharedData", "getUiManager",
                "getViewConfig", "getWidth", "insert", "isDevMode", "loadDex", "loadLib",
                "newActivity", "onBindViewHolder", "onClearSearchEditTextClick", "onClick",
                "onCreate", "onCreateViewHolder", "onEditorAction", "remove", "setAdapterInterface",
                "setAnimation", "setAnimationUtil", "setClickViewId", "setFilter",
                "setNotifyOnChange", "setOnItemClickListener", "setOnItemLongClickListener",
                "setSharedData", "setStyle",
                "startActivityForResult", "startFusionActivity"};
        // BUILTINS is filled in the same static block, so both sets are complete before any
        // instance exists, and every instance shares them; a name listed twice is stored once.
        for (String s : builtins) {
            BUILTINS.add(s);
        }

        // The \b before the word stops a match inside a longer word, so "x = undo" does not count
        // as ending in "do", while "while x do" does. The $ needs the word to end the trimmed
        // line, so "if a then -- c" gives no match.
        LINE_END_OPEN = Pattern.compile("\\b(then|do|else|elseif|repeat|function)$");
        // ^ anchors at the start of the trimmed line and \b ends the word, so "end)" and "else"
        // match but "endpoint = 1" does not.
        LINE_START_CLOSE = Pattern.compile("^(end|else|elseif|until)\\b");
        // Only a foreground colour id is given to makeStyle, so none of these styles sets other
        // text attributes.
        STYLE_NORMAL = TextStyle.makeStyle(5);
        STYLE_COMMENT = TextStyle.makeStyle(22);
        STYLE_LITERAL = TextStyle.makeStyle(24);
        STYLE_KEYWORD = TextStyle.makeStyle(21);
        // These ids are written as literals rather than through the COLOR_ constants, so changing
        // a constant alone leaves these styles on the old id.
        STYLE_NUMBER = TextStyle.makeStyle(100);
        STYLE_BUILTIN = TextStyle.makeStyle(101);
        STYLE_FUNCTION = TextStyle.makeStyle(102);
    }

    /**
     * Called by the manager with the full text; the result replaces all previous styling, so
     * nothing persists between passes.
     */
    private final SimpleAnalyzeManager<Object> analyzeManager = new SimpleAnalyzeManager<Object>() {
        // One sweep over the lines. Each line first gets a normal span at column 0. Any construct
        // carried over from the line before is finished next, and then the token loop styles the
        // rest. After the loop, the lines are marked determined and gaps are filled with the
        // normal style.
        @Override
        protected Styles analyze(StringBuilder text, Delegate<Object> delegate) {
            // One builder collects the spans of every line; addToken and the line-start span both
            // write into it, keyed by line index.
            MappedSpans.Builder spans = new MappedSpans.Builder();
            if (!(text.length() > 0)) {
                spans.determine(0);
            } else {
                String content = text.toString();
                // The -1 limit keeps trailing empty strings: "a\n" gives ["a", ""], two lines
                // matching the editor's two lines, where the default split would give only ["a"].
                String[] lines = content.split("\n", -1);

                Mode mode = Mode.NORMAL;
                // Holds the quote that opened a carried-over short string, so that only the same
                // quote character closes it.
                char stringChar = 0;
                // Level returned by longBracketLevel for the bracket that opened a carried-over
                // long string or comment; the closing bracket is searched for with this same
                // level.
                int longLevel = 0;

                // Cancellation is checked once per line; if cancelled, the remaining lines get no
                // spans but determine still runs below.
                for (int line = 0; line < lines.length && !delegate.isCancelled(); line++) {
                    // The split removes only '\n', so with "\r\n" endings each line keeps a
                    // trailing '\r'. The token loop passes over that '\r' as an other character,
                    // or it becomes part of a string or comment that reaches the line end.
                    String lineText = lines[line];
                    // Every line opens with a normal span at column 0, before any token of that
                    // line.
                    spans.add(line, SpanFactory.obtain(0, STYLE_NORMAL));
                    int len = lineText.length();
                    // Stays 0 unless a carried-over construct closes on this line, in which case
                    // the token loop starts just past its closing delimiter.
                    int i = 0;

                    // A negative end means the string does not close on this line: the whole line
                    // is literal and SHORT_STRING stays set for the next one.
                    if (mode == Mode.SHORT_STRING) {
                        // Passing i - 1, that is -1, makes the search begin at column 0, since
                        // findStringEnd starts one past its start argument. For the line ab" x
                        // with stringChar '"', the end is 3, so columns 0 to 3 are literal and
                        // scanning resumes at 3.
                        int end = findStringEnd(lineText, i - 1, stringChar);
                        if (end < 0) {
                            addToken(spans, line, 0, len, STYLE_LITERAL);
                            continue;
                        }
                        addToken(spans, line, 0, end, STYLE_LITERAL);
                        i = end;
                        mode = Mode.NORMAL;
                        // stringChar is read only in the SHORT_STRING branch, so this reset keeps
                        // the old quote from lingering until the next unclosed string sets it
                        // again.
                        stringChar = 0;
                    } else if (mode == Mode.LONG_STRING || mode == Mode.LONG_COMMENT) {
                        // Long strings and long comments share the same bracket search; only the
                        // style applied to the covered text differs.
                        long base = (mode == Mode.LONG_STRING) ? STYLE_LITERAL : STYLE_COMMENT;
                        // The search starts at column 0 with the saved level. At level 0 the line
                        // abc]] x gives 5. At level 1 the same line gives -1, because "]]" is not
                        // "]=]", so the whole line stays in the long style.
                        int end = findLongBracketEnd(lineText, i, longLevel);
                        if (end < 0) {
                            addToken(spans, line, 0, len, base);
                            continue;
                        }
                        addToken(spans, line, 0, end, base);
                        i = end;
                        // longLevel keeps its value after the close; it is only read while a long
                        // mode is set, and the next long bracket overwrites it.
                        mode = Mode.NORMAL;
                    }

                    // Each branch either moves i to the end of its token and continues, or leaves
                    // the loop with break when a comment runs to the line end or a construct stays
                    // open. Every branch advances i by at least one character, so the loop always
                    // ends.
                    while (i < len) {
                        char c = lineText.charAt(i);

                        // Commentaire -- ou --[[ ]]
                        if (c == '-' && i + 1 < len && lineText.charAt(i + 1) == '-') {
                            // A long comment needs '[' right after the dashes and a non-negative
                            // level; any other "--" is a plain comment to the end of the line.
                            int lvl = (i + 2 < len && lineText.charAt(i + 2) == '[') ? longBracketLevel(lineText, i + 2) : -1;
                            // For example "--[==[" gives lvl 2 and is closed only by "]==]", while
                            // "--[x" gives -1 and is read as a plain comment.
                            if (lvl >= 0) {
                                // The search starts at the dashes, and the returned end becomes
                                // the next scan position when the comment closes on this line.
                                int end = findLongBracketEnd(lineText, i, lvl);
                                if (end >= 0) { // fermé sur la même ligne
                                    // In "--[[a]] x" at column 0 the close ends at 7, so columns 0
                                    // to 7 are comment and the scan resumes at the space before x.
                                    addToken(spans, line, i, end, STYLE_COMMENT);
                                    i = end;
                                    continue;
                                }
                                addToken(spans, line, i, len, STYLE_COMMENT);
                                // From here the LONG_COMMENT branch at the top of the line loop
                                // handles each following line until findLongBracketEnd finds the
                                // close.
                                mode = Mode.LONG_COMMENT;
                                longLevel = lvl;
                                // Leaving the loop ends this line; the saved mode and level make
                                // the next line continue the comment.
                                break;
                            }
                            // A plain comment leaves mode NORMAL, so it ends with its line and the
                            // next line is lexed from column 0.
                            addToken(spans, line, i, len, STYLE_COMMENT);
                            break; // le reste de la ligne est en commentaire
                        }

                        // Chaîne [[ ]]
                        if (c == '[') {
                            // A negative level means this '[' does not open a long bracket, so it
                            // is skipped as a single character.
                            int lvl = longBracketLevel(lineText, i);
                            if (lvl >= 0) {
                                // The search starts at the opening '[' itself, which holds no ']',
                                // so the opening cannot close itself; "[[]]" at column 0 ends at
                                // 4, an empty long string.
                                int end = findLongBracketEnd(lineText, i, lvl);
                                if (end < 0) {
                                    addToken(spans, line, i, len, STYLE_LITERAL);
                                    // Only this branch and the comment branch set longLevel, and
                                    // each sets it together with the mode, so the saved level
                                    // always belongs to the construct left open.
                                    mode = Mode.LONG_STRING;
                                    longLevel = lvl;
                                    break;
                                }
                                addToken(spans, line, i, end, STYLE_LITERAL);
                                i = end;
                                continue;
                            }
                            // sinon, c'est simplement un '[' (index de table)
                            i++;
                            continue;
                        }

                        // Chaîne courte " ou '
                        if (c == '"' || c == '\'') {
                            // The opening quote is passed in, so in "it's" the single quote does
                            // not end the double-quoted string.
                            int end = findStringEnd(lineText, i, c);
                            // A negative end means no closing quote remains on the line, as for
                            // "abc with nothing after it or for a line ending in a backslash; the
                            // string is then carried to the next line.
                            if (end < 0) {
                                addToken(spans, line, i, len, STYLE_LITERAL);
                                mode = Mode.SHORT_STRING;
                                // The opening quote is saved here because the next line's search,
                                // begun in the SHORT_STRING branch, has no other way to know which
                                // quote closes the string.
                                stringChar = c;
                                break;
                            }
                            // For print("hi") the quote is at column 6 and the end is 10, so "hi"
                            // with both quotes is literal and the scan resumes at ')'.
                            addToken(spans, line, i, end, STYLE_LITERAL);
                            i = end;
                            continue;
                        }

                        // Nombre
                        if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(lineText.charAt(i + 1)))) {
                            // A digit after a letter or '_' never reaches this branch, because the
                            // word branch below takes it first: "x2" is one word, while "2x" is
                            // the number 2 followed by the word x. A '.' counts only when a digit
                            // follows, so in "t.x" the '.' falls through to the other-character
                            // step.
                            int end = scanNumber(lineText, i);
                            addToken(spans, line, i, end, STYLE_NUMBER);
                            i = end;
                            continue;
                        }

                        // Mot (identifiant, mot‑clé, fonction native, appel)
                        if (Character.isLetter(c) || c == '_') {
                            // end starts one past the first character, which is already known to
                            // be a letter or '_'.
                            int end = i + 1;
                            // Letters, digits and '_' extend the word, so "x1_y" is read as one
                            // identifier.
                            while (end < len && (Character.isLetterOrDigit(lineText.charAt(end)) || lineText.charAt(end) == '_')) {
                                end++;
                            }
                            // Character.isLetter accepts any Unicode letter here, so an identifier
                            // such as "café" is read as one word, and being in no set and not
                            // called, it stays unstyled.
                            String word = lineText.substring(i, end);
                            // The checks run in order, keyword, builtin, call name; a word that
                            // passes none gets no span of its own and keeps the normal style set
                            // at the line start.
                            if (KEYWORDS.contains(word)) {
                                addToken(spans, line, i, end, STYLE_KEYWORD);
                            } else if (BUILTINS.contains(word)) {
                                // Since a word stops at '.', "string.format(s)" is read as the
                                // builtin "string", then '.', then "format", which gets
                                // STYLE_FUNCTION only because '(' follows it.
                                addToken(spans, line, i, end, STYLE_BUILTIN);
                            } else if (end < len && lineText.charAt(end) == '(') {
                                addToken(spans, line, i, end, STYLE_FUNCTION);
                            }
                            // i jumps past the whole word whether or not it was styled, so a
                            // keyword inside a longer name, as "end" in "endpoint", is never
                            // matched on its own.
                            i = end;
                            continue;
                        }

                        // Operators, spaces and other characters only advance the scan and receive
                        // no span of their own.
                        i++; // autre caractère (opérateur, espace…)
                    }
                }
                // Marks spans as determined up to the last line index; for "a\n" that is 1.
                spans.determine(lines.length - 1);
            }
            // Supplies a normal span wherever none was set, so every line still has a style when
            // the spans are built.
            spans.addNormalIfNull();
            return new Styles(spans.build());
        }
    };




    /**
     * Adds two spans, so a token covers [start, end): "local" at columns 2 to 7 gets its style at
     * 2 and STYLE_NORMAL again at 7.
     */
    private static void addToken(MappedSpans.Builder colors, int line, int start, int end, long style) {
        // The end span restores the normal style so text after the token is not coloured; a token
        // running to the line end puts that span at the line's length, after its last character.
        colors.add(line, SpanFactory.obtain(start, style));
        colors.add(line, SpanFactory.obtain(end, STYLE_NORMAL));
    }

    // Complete logic
    @Override
    public void requireAutoComplete(ContentReference content, CharPosition position, CompletionPublisher publisher, Bundle extraArguments) {
        // Candidates are gathered into one list in a fixed order: keywords, builtins, names from
        // addNames, then document identifiers. The list is published at the end. Anything thrown
        // while building it, OutOfMemoryError included, is swallowed by this try, and the list is
        // then not published.
        try {
            // A line outside the document publishes nothing.
            if (position.line < 0 || position.line >= content.getLineCount()) return;

            // Only the cursor's line is read for the prefix; the document as a whole is read later
            // by collectDocWords.
            StringBuilder sb = new StringBuilder();
            content.appendLineTo(sb, position.line);
            String line = sb.toString();

            int col = position.column;
            // Clamps a column past the end of the line so substring and charAt stay in range.
            if (col > line.length()) col = line.length();

            // Walks back over [A-Za-z0-9_]: on the line "  pri" with the cursor at column 5, start
            // stops at 2, so prefixLen is 3 and prefix is "pri".
            int start = col;
            // The walk accepts only ASCII letters, digits and '_'. A '.' stops it, so on "math.fl"
            // the prefix is "fl". A non-ASCII letter stops it too: with the cursor after "café",
            // the prefix is empty and nothing is offered.
            while (start > 0) {
                char c = line.charAt(start - 1);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                    start--;
                } else {
                    break;
                }
            }
            int prefixLen = col - start;
            // A cursor at line start or after a non-word character gives an empty prefix, and
            // nothing is offered.
            if (prefixLen <= 0) return;
            String prefix = line.substring(start, col);

            // All groups share this list with no de-duplication across them, so a name given to
            // addNames that also occurs in the document is listed more than once.
            List<CompletionItem> items = new ArrayList<>();

            // Matching is case-sensitive startsWith, and prefixLen tells each item how many typed
            // characters it replaces when chosen.
            addMatches(KEYWORDS, prefix, prefixLen, items);
            // With '.' ending the prefix, the dotted entries of BUILTINS are offered only for a
            // prefix typed before the dot: "strin" lists "string" and every entry starting
            // "string.", each inserted whole.
            addMatches(BUILTINS, prefix, prefixLen, items);
            // extraNames is matched with the same case-sensitive startsWith test, in the set's
            // insertion order.
            for (String e : extraNames) {
                if (e.startsWith(prefix)) {
                    items.add(new SimpleCompletionItem(e, prefixLen, e));
                }
            }

            // Document identifiers come last and are bounded by the line and item caps inside
            // collectDocWords.
            collectDocWords(content, prefix, prefixLen, items);

            // The publisher is only called when at least one candidate was found.
            if (!items.isEmpty()) {
                publisher.addItems(items);
            }
        } catch (Throwable t) { /* 任何 OOM 或扫描错误都不能崩溃 */ }
    }

    /**
     * Matches come out in HashSet order, so their order within a group is not fixed.
     */
    private static void addMatches(Set<String> words, String prefix, int prefixLen, List<CompletionItem> items) {
        // Every word in the set is tested, so a short prefix such as "A" against BUILTINS can
        // yield a long list; unlike the document scan, no cap applies here.
        for (String word : words) {
            if (word.startsWith(prefix)) {
                // The word serves as both the label shown and the text inserted in place of the
                // prefixLen typed characters.
                items.add(new SimpleCompletionItem(word, prefixLen, word));
            }
        }
    }

    // Document identifiers (limited scan)
    private void collectDocWords(ContentReference content, String prefix, int prefixLen, List<CompletionItem> items) {
        // This inner try keeps a failure in the document scan from reaching requireAutoComplete's
        // own handler: items added before the failure stay in the list, and all of it is still
        // published.
        try {
            int docLineCount = content.getLineCount();
            // 大文件截断：只扫描前 500 行
            if (docLineCount > 500) docLineCount = 500;
            // The 1500 cap is checked once per line, so the last line scanned can go past it: at
            // 1499 items, a line with 5 matches ends at 1504.
            int addedDocItems = 0;
            for (int ln = 0; ln < docLineCount && addedDocItems < 1500; ln++) {
                // Each line is copied whole, however long, before it is scanned.
                StringBuilder lineSb = new StringBuilder();
                content.appendLineTo(lineSb, ln);
                String lineStr = lineSb.toString();
                int lineLen = lineStr.length();
                int i = 0;
                while (i < lineLen) {
                    char ch = lineStr.charAt(i);
                    // An identifier must start with a letter or underscore; other characters,
                    // digits included, are skipped one at a time, so "123abc" yields "abc".
                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_') {
                        int idStart = i;
                        i++;
                        // The loop stops at any character outside ASCII letters, digits and '_',
                        // so "naïve" yields "na" and "ve" as two identifiers, with the 'ï' itself
                        // skipped by the outer else.
                        while (i < lineLen) {
                            char ic = lineStr.charAt(i);
                            if ((ic >= 'a' && ic <= 'z') || (ic >= 'A' && ic <= 'Z') || (ic >= '0' && ic <= '9') || ic == '_') {
                                i++;
                            } else {
                                break;
                            }
                        }
                        String ident = lineStr.substring(idStart, i);
                        // Every matching occurrence adds its own item, including the word being
                        // typed under the cursor.
                        if (ident.startsWith(prefix) && !KEYWORDS.contains(ident) && !BUILTINS.contains(ident)) {
                            items.add(new SimpleCompletionItem(ident, prefixLen, ident));
                            // Only identifiers that passed the filters count toward the 1500 cap,
                            // not every identifier scanned.
                            addedDocItems++;
                        }
                    } else {
                        i++;
                    }
                }
            }
        } catch (Throwable t) { /* ignore document scan errors */ }
    }

    // Index just after the closing quote, or -1 when the string is not closed in this text
    private static int findStringEnd(String text, int start, char quote) {
        // Starts after the opening quote, and a backslash skips the next character: for "a\"b" at
        // index 0 the escaped quote is passed over and 6 is returned. A backslash at the very end
        // steps past len and gives -1.
        int i = start + 1;
        int len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            // Each backslash consumes itself and the next character, so a doubled backslash is
            // used up in one step. In the text quote, a, backslash, backslash, quote, searched
            // from index 0, the jump lands on the final quote and 5 is returned.
            if (c == '\\') {
                i += 2;
                continue;
            }
            if (c == quote) {
                i++;
                return i;
            }
            i++;
        }
        // -1 also comes back when the opening quote is the last character, as in x" where the
        // search begins at the line's length.
        return -1;
    }

    // Number of '=' of a long bracket opening such as "[==[" at start, or -1 if there is none
    private static int longBracketLevel(String text, int start) {
        // Counts '=' after the first '[': "[==[" gives 3 - 0 - 1 = 2, "[[" gives 0, and "[=x"
        // gives -1.
        int i = start + 1;
        int len = text.length();
        while (i < len && text.charAt(i) == '=') i++;
        // A '[' at the line end, or '[' followed only by '=' signs up to the end, as in "[==",
        // gives -1, so a long bracket must open in full on one line.
        if (i < len && text.charAt(i) == '[') {
            return i - start - 1;
        }
        return -1;
    }

    // Index just after the long bracket close of the given level, or -1 if not found
    private static int findLongBracketEnd(String text, int start, int level) {
        int len = text.length();
        // The close must have exactly level '=' signs. With level 1, "]=]" ends the string, but
        // "]==]" does not, because the third character is '=' rather than ']'.
        for (int i = start; i < len; i++) {
            // Every ']' is tried as the start of a close, so a failed one does not hide a later
            // one: at level 1, "]]=]" fails at index 0, closes from index 1 and returns 4.
            if (text.charAt(i) == ']') {
                int j = i + 1;
                int eq = 0;
                // Counting stops at level '=' signs, so with level 0 nothing is counted and "]=]"
                // fails because '=' follows the first ']'; a level-0 string ends only at "]]".
                while (j < len && eq < level && text.charAt(j) == '=') {
                    j++;
                    eq++;
                }
                if (eq == level && j < len && text.charAt(j) == ']') {
                    j++;
                    return j;
                }
            }
        }
        // -1 makes the caller style the rest of the line and keep the long mode and level for the
        // next line.
        return -1;
    }

    // Index just after the number literal at start (decimal or hex, with fraction and exponent)
    private static int scanNumber(String text, int start) {
        // Callers reach this only at a digit or at a '.' followed by a digit, so at least one
        // character is always consumed. The scan stops at the first character that fits no part of
        // a number and does not check what follows: "12abc" returns 2, and the lexer then reads
        // "abc" as a word.
        int len = text.length();
        int i = start;
        // Hex literals take hex digits on both sides of the point and a binary exponent with
        // decimal digits: "0x1F.8p-3" is consumed whole.
        if (i + 1 < len && text.charAt(i) == '0' && (text.charAt(i + 1) == 'x' || text.charAt(i + 1) == 'X')) {
            // The "0x" is taken before any digit is checked, so a bare "0x" still returns start +
            // 2.
            i += 2;
            while (i < len && isHexDigit(text.charAt(i))) i++;
            // Since 'e' and 'E' are hex digits, "0x1e5" is one hex run and never reaches an
            // exponent test; only 'p' or 'P' starts a hex exponent.
            if (i < len && text.charAt(i) == '.') {
                i++;
                while (i < len && isHexDigit(text.charAt(i))) i++;
            }
            // The exponent's sign and digits are optional: "0x1p" returns 4 and "0x1p+" returns 5.
            if (i < len && (text.charAt(i) == 'p' || text.charAt(i) == 'P')) {
                i++;
                if (i < len && (text.charAt(i) == '+' || text.charAt(i) == '-')) i++;
                while (i < len && Character.isDigit(text.charAt(i))) i++;
            }
            return i;
        }
        while (i < len && Character.isDigit(text.charAt(i))) i++;
        // A '.' after the digits is taken even with no digits after it: "1." returns 2, and in
        // "1..2" the scan stops at 2, leaving ".2" to be read as a second number.
        if (i < len && text.charAt(i) == '.') {
            i++;
            while (i < len && Character.isDigit(text.charAt(i))) i++;
        }
        // An exponent takes an optional sign and then decimal digits: "2e10" returns 4 and
        // "1.5E-3" returns 6.
        if (i < len && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            i++;
            if (i < len && (text.charAt(i) == '+' || text.charAt(i) == '-')) i++;
            while (i < len && Character.isDigit(text.charAt(i))) i++;
        }
        return i;
    }

    private static boolean isHexDigit(char c) {
        // Any character Character.isDigit accepts counts, plus the ASCII letters a to f in either
        // case.
        return Character.isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * The same manager instance, created with the language object, is returned on every call.
     */
    @Override
    public AnalyzeManager getAnalyzeManager() {
        return analyzeManager;
    }

    @Override
    public int getInterruptionLevel() {
        return 1;
    }


    /**
     * Only the given line is read, trimmed, and column is not used. "if a then" gives 4, and a
     * lone "end" gives -4. "function f(x)" gives 4 from the extra test alone. "local t =
     * f(function() end)" gives 0, because the word end keeps the extra test from adding.
     */
    @Override
    public int getIndentAdvance(ContentReference content, int line, int column) {
        // A line past the end of the document gets no indent change.
        if (line >= content.getLineCount()) return 0;
        StringBuilder sb = new StringBuilder();
        content.appendLineTo(sb, line);
        // Trimming both ends lets the ^ and $ anchors of the patterns see the first and last
        // words, whatever indentation or trailing spaces the line has.
        String s = sb.toString().trim();
        // A closing match replaces the count with -4 instead of adding to it, and an opening match
        // then adds 4, so a line matching both patterns gives 0.
        int count = 0;
        if (s.isEmpty()) return 0;
        if (LINE_START_CLOSE.matcher(s).find()) {
            count = -4;
        }
        if (LINE_END_OPEN.matcher(s).find()) {
            count += 4;
        }
        // This test is on top of LINE_END_OPEN, so a function header ending in ')' that also
        // matches that pattern gives 8.
        if (s.contains("function") && s.endsWith(")") && !Pattern.compile("\\bend\\b").matcher(s).find()) count += 4;
        return count;
    }

    @Override
    public boolean useTab() {
        // Indentation uses spaces, in the steps of 4 that getIndentAdvance returns.
        return false;
    }

    /**
     * No newline handlers are supplied, so pressing Enter gets no Lua-specific handling from this
     * class.
     */
    @Override
    public NewlineHandler[] getNewlineHandlers() {
        return new NewlineHandler[0];
    }


    /**
     * Pairs are registered once per instance, keyed by the typed character; both quote characters
     * pair with themselves.
     */
    public LuaSyntaxHighlighter() {
        // Each opening character is paired with the closing text the editor inserts after it.
        symbolPairs.putPair('(', new SymbolPairMatch.SymbolPair("(", ")"));
        symbolPairs.putPair('[', new SymbolPairMatch.SymbolPair("[", "]"));
        symbolPairs.putPair('{', new SymbolPairMatch.SymbolPair("{", "}"));
        symbolPairs.putPair('"', new SymbolPairMatch.SymbolPair("\"", "\""));
        symbolPairs.putPair('\'', new SymbolPairMatch.SymbolPair("'", "'"));
    }


    @Override
    public Formatter getFormatter() {
        // A new formatter is made on each call. Formatting is synchronous and reports success with
        // the unchanged content and cursor range, so isRunning always returns false.
        return new Formatter() {
            private FormatResultReceiver receiver;

            @Override
            public void setReceiver(FormatResultReceiver result) {
                this.receiver = result;
            }

            @Override
            public boolean isRunning() {
                return false;
            }

            @Override
            public void destroy() {
                this.receiver = null;
            }

            @Override
            public void format(Content content, TextRange cursorRange) {
                // Nothing is reported when no receiver is set or after destroy has cleared it.
                if (receiver != null) {
                    receiver.onFormatSucceed(content, cursorRange);
                }
            }

            // Nothing to cancel, because format finishes before it returns.
            @Override
            public void cancel() {
            }

            @Override
            public void formatRegion(Content content, TextRange text, TextRange cursorRange) {
                if (receiver != null) {
                    // The region argument is not read, so this reports the same unchanged content
                    // as format.
                    receiver.onFormatSucceed(content, cursorRange);
                }
            }
        };
    }

    /**
     * Returns the instance filled in the constructor, not a copy, so pairs a caller adds to it
     * apply to this language too.
     */
    @Override
    public SymbolPairMatch getSymbolPairs() {
        return symbolPairs;
    }

    /**
     * Names added here widen completion only; styling never reads extraNames, so such a name is
     * coloured only if a set or the call rule styles it anyway.
     */
    public void addNames(String[] names) {
        // A null array is ignored, null and empty entries are skipped, and names already added are
        // not added twice.
        if (names == null) return;
        for (String s : names) {
            if (s != null && s.length() > 0) {
                extraNames.add(s);
            }
        }
    }

    @Override
    public QuickQuoteHandler getQuickQuoteHandler() {
        // Returning null means Lua gets no quick-quote handling.
        return null;
    }

    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void destroy() {
    }
}
