/*
 * EditText whose input connection advertises the view's accepted content MIME types to keyboards
 * and routes committed content through ContentInputConnection.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class ContentEditText extends EditText {
    public final EditTextPlatformView state;

    public ContentEditText(EditTextPlatformView editTextPlatformView, Context context) {
        super(context);
        this.state = editTextPlatformView;
    }

    @Override // android.widget.TextView
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
        // With no connection from the superclass there is nothing to wrap.
        if (inputConnection == null) {
            return null;
        }
        // Committing rich content is only wired up from API 25 on.
        if (Build.VERSION.SDK_INT < 25) {
            return inputConnection;
        }
        EditTextPlatformView editTextPlatformView = this.state;
        // Applied to the EditorInfo the superclass has just filled, before the wrapped connection
        // is returned to the keyboard.
        D0.a_2.c(editorInfo, editTextPlatformView.mimeTypes);
        return new ContentInputConnection(inputConnection, editTextPlatformView, this);
    }
}
