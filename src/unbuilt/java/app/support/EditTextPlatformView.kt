/*
 * Hosts a native multi-line ContentEditText as a Flutter platform view, configured from the
 * creation params, and links it to Dart through a MethodChannel built from the view id. Every text
 * edit is pushed out as "textChanged". Incoming "focus", "unfocus" and "setText" calls drive the
 * editor, and "focus" also installs an insets listener that reports the keyboard height. The
 * disposed flag is shared with FocusOrStartTask and blocks both late incoming calls and tasks that
 * were already posted. Initialization ends by posting a kind-0 task that focuses the editor and
 * shows the keyboard.
 */
package app.support

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import bridge.MethodChannel
import io.flutter.plugin.platform.PlatformView
import messaging.BinaryMessenger
import naming.ChannelNames

/**
 * Class representing an EditText Android native view
 */
class EditTextPlatformView(context: Context, id: Int, messenger: BinaryMessenger, params: Map<String, Any?>) :
    PlatformView {

    val context = context
    val channel: MethodChannel =
        MethodChannel(messenger, ChannelNames.channelName(id, "com.garrirex.garrirex_app/publication_editor/"))
    val editText: ContentEditText
    val handler = Handler(Looper.getMainLooper())
    var disposed = false
    val mimeTypes = arrayOf(
        "image/png", "image/jpeg", "image/webp", "image/gif"
    )

    init {
        val maxLength = (params["maxLength"] as? Number)?.toInt() ?: 500
        // Any non-null hint is converted with toString, so a numeric hint is shown as its text.
        val primeraLetra = (params["hint"] as? Any)?.toString() ?: "Escribe lo que quieres compartir"
        // The color arrives as a Number and is used directly as an ARGB int.
        val colorInt = (params["color"] as? Number)?.toInt() ?: Color.WHITE
        val textSize = (params["fontSize"] as? Number)?.toFloat() ?: 14f

        editText = ContentEditText(this, context)

        editText.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(colorInt)
            setHintTextColor(Color.WHITE)
            setHint(primeraLetra)
            setTextSize(textSize)
            setPadding(0, 0, 0, 0)
            gravity = Gravity.TOP or Gravity.START
            setInputType(
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            minLines = 3
            maxLines = 6
            filters = arrayOf(InputFilter.LengthFilter(maxLength.coerceIn(1,500)))
            setText((params["text"] as? Any)?.toString() ?: "")
            // Places the caret after the initial text.
            setSelection(text?.length ?: 0)

            // The listener is added after the initial setText, so the starting text is not
            // reported. Later "setText" calls do echo back as "textChanged".
            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        channel.invokeMethod("textChanged", s.toString(), null)
                    }
                })
        }
        channel.setMethodCallHandler { call, result ->
            if (disposed) return@setMethodCallHandler
            when (call.method) {
                "focus" -> {
                    // ViewCompat keeps a single listener, so each "focus" call replaces the
                    // previous one instead of stacking another.
                    ViewCompat.setOnApplyWindowInsetsListener(editText) { view, insets ->
                        val imeVisible =
                            insets.isVisible(WindowInsetsCompat.Type.ime())

                        val imeInsets = insets
                            .getInsets(WindowInsetsCompat.Type.ime())

                        // When the IME is visible, its bottom inset is sent. When it is hidden but
                        // the editor still holds focus, 0 is sent. In any other case nothing is
                        // sent.
                        when {
                            imeVisible -> {
                                // keyboard open
                                channel.invokeMethod(
                                    "keyboardHeight",
                                    imeInsets.bottom,
                                    null
                                )
                            }
                            view.findFocus() === editText -> {
                                // keyboard closed but still focused
                                channel.invokeMethod("keyboardHeight", 0, null)
                            }
                        }
                        // The insets are returned unchanged rather than consumed.
                        insets
                    }
                    editText.requestFocus()
                    result.success(null)
                }

                "unfocus" -> {
                    editText.clearFocus()
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(editText.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                    result.success(null)
                }

                "setText" -> {
                    // A missing or non-String argument clears the text.
                    editText.setText(call.arguments as? String ?: "")
                    editText.setSelection(editText.length())
                    result.success(null)
                }

                "insertBackground" -> {
                }

                else -> result.notImplemented()
            }
        }
        // View.post queues the task on the UI thread, so focusing happens after the constructor
        // returns.
        editText.post(FocusOrStartTask(this, 0))
    }

    override fun getView(): View = editText

    override fun dispose() {
        // The flag is set first, so tasks already queued and any late calls see the view as
        // disposed.
        disposed = true
        channel.setMethodCallHandler(null)
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }

}
