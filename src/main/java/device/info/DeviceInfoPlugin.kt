package device.info

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Flutter plugin that answers "getInfo" on the "ua_client_hints" channel with a map of device and
 * app facts taken from Build, PackageManager and UiModeManager. Any other method gets
 * notImplemented. onAttachedToEngine must run before any call, because it sets the lateinit
 * context and channel that onMethodCall reads.
 */
class DeviceInfoPlugin: FlutterPlugin, MethodCallHandler {
    lateinit var context: Context
    lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ua_client_hints")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler stops further calls from reaching this instance.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when {
            call.method == "getInfo" ->{
                // If the package lookup fails, packageInfo stays null. The map then carries null
                // for version, appName, appVersion and packageName instead of failing.
                var packageInfo: PackageInfo? = null
                try {
                    packageInfo = this.context.packageManager.getPackageInfo(this.context.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                }

                val uiModeManager =
                    this.context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

                result.success(
                    mapOf(
                        "platform" to "Android",
                        "platformVersion" to Build.VERSION.RELEASE,
                        "architecture" to Build.SUPPORTED_ABIS[0],
                        "model" to Build.MODEL,
                        "brand" to Build.MANUFACTURER,
                        "version" to packageInfo?.versionName,
                        "mobile" to (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_NORMAL),
                        "device" to Build.DEVICE,
                        "appName" to packageInfo?.applicationInfo?.loadLabel(this.context.packageManager)
                            ?.toString(),
                        "appVersion" to packageInfo?.versionName,
                        "packageName" to packageInfo?.applicationInfo?.packageName,
                        "buildNumber" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            this.context.packageManager.getPackageInfo(this.context.packageName, 0)
                                .longVersionCode.toString()
                        } else {
                            @Suppress("DEPRECATION")
                            this.context.packageManager.getPackageInfo(
                                this.context.packageName,
                                0
                            ).versionCode.toString()
                        }
                    )
                )
            }
            else -> { result.notImplemented() }
        }
    }
}
