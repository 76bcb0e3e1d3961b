/*
 * Runnable posted to an EditTextPlatformView that either focuses the editor and requests the soft
 * keyboard, or reports "started" over the view's channel.
 */
package app.support

import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Kind 0 focuses the editor and shows the keyboard; any other kind reports "started" on the channel.
 */
class FocusOrStartTask(val owner: EditTextPlatformView, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            // The task runs some time after it is posted, so the view may already be disposed by
            // then. In that case the task does nothing.
            if(!owner.disposed){
                owner.editText.requestFocus()
                val inputMethodManager = owner.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        if (kind != 0){
            if(!owner.disposed){
                owner.channel.invokeMethod("started", null, null)
            }
        }
    }
}
