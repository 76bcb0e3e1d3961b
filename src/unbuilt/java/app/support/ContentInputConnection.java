/*
 * Wraps the EditText's InputConnection so that rich content from the keyboard is accepted when one
 * of its MIME types is in the view's mimeTypes. commitContent picks the first such type, then
 * requires and takes the read grant. It then posts PlatformViewTask kind 1 to the view's handler
 * and starts a thread running ContentImageSaver, which later releases the grant. Content with no
 * accepted type goes to the wrapped connection unchanged.
 */
package app.support;

import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final ContentEditText editText;
    public final EditTextPlatformView state;

    public ContentInputConnection(InputConnection inputConnection, EditTextPlatformView editTextPlatformView, ContentEditText contentEditText) {
        // true makes the wrapper mutable, so its target can later be replaced with setTarget.
        super(inputConnection, true);
        this.state = editTextPlatformView;
        this.editText = contentEditText;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        h6.a_2 mimeTypeIndices = E3.O6.d(0, inputContentInfo.getDescription().getMimeTypeCount());
        ArrayList arrayList = new ArrayList(O5.m_2.g(mimeTypeIndices, 10));
        Iterator indexIterator = mimeTypeIndices.iterator();
        while (((h6.b_2) indexIterator).p) {
            int index = ((h6.b_2) indexIterator).nextInt();
            String mimeType = inputContentInfo.getDescription().getMimeType(index);
            // Lower-cased with Locale.ROOT so matching does not depend on the device locale; for
            // example "IMAGE/PNG" becomes "image/png".
            String lowerCase = mimeType.toLowerCase(Locale.ROOT);
            arrayList.add(lowerCase);
        }
        Iterator it = arrayList.iterator();
        String firstAccepted = null;
        while (true) {
            if (it.hasNext()) {
                Object candidate = it.next();
                // Types are checked in the order the description lists them, so the first accepted
                // type the keyboard lists wins.
                if (O5.i_2.c(this.state.mimeTypes, (String) candidate)) {
                    firstAccepted = (String) candidate;
                    break;
                }
            } else {
                break;
            }
        }
        String str = firstAccepted;
        if (str == null) {
            return super.commitContent(inputContentInfo, flags, bundle);
        }
        // Bit 0 is INPUT_CONTENT_GRANT_READ_URI_PERMISSION.
        if ((flags & 1) == 0) {
            return false;
        }
        try {
            inputContentInfo.requestPermission();
        } catch (Exception unused) {
            // If the grant cannot be taken, the commit is refused and no thread is started.
            return false;
        }
        Uri contentUri = inputContentInfo.getContentUri();
        this.state.handler.post(new PlatformViewTask(this.state, 1));
        new Thread(new ContentImageSaver(str, this.editText, contentUri, this.state, inputContentInfo)).start();
        return true;
    }
}
