/*
 * One TextWatcher type serves two targets, chosen by kind. Kind 0 watches an
 * EditTextPlatformView's field and, after each edit, sends its full text and cursor position as a
 * "changed" call on the view's channel. Any other kind watches a SearchView's query field and, on
 * each change, copies C's text into l0 and updates the SearchView's controls. Each kind acts in
 * only one callback, and the other callbacks return at once.
 */
package app.support;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

import kotlin.Pair;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public SearchTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void afterSearchTextChanged(Editable editable) {
    }

    private final void beforeFieldTextChanged(int start, int count, int after, CharSequence charSequence) {
    }

    private final void onFieldTextChanged(int start, int before, int count, CharSequence charSequence) {
    }

    private final void beforeSearchTextChanged(int start, int count, int after, CharSequence charSequence) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                EditTextPlatformView editTextPlatformView = (EditTextPlatformView) this.target;
                // While ignoreTextChanges is set, edits are not reported at all.
                if (!editTextPlatformView.ignoreTextChanges) {
                    u6.a_2 channel = editTextPlatformView.channel;
                    String text;
                    // A null Editable, or a null result from toString, is sent as the empty
                    // string.
                    if (editable == null || (text = editable.toString()) == null) {
                        text = "";
                    }
                    // selection is getSelectionStart, which is -1 when the field has no cursor.
                    channel.a("changed", O5.v_2.e(new Pair[]{new Pair("text", text), new Pair("selection", Integer.valueOf(editTextPlatformView.editText.getSelectionStart()))}), null);
                }
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                return;
            default:
                SearchView searchView = (SearchView) this.target;
                searchView.l0 = searchView.C.getText();
                boolean isEmpty = TextUtils.isEmpty(searchView.l0);
                searchView.t(!isEmpty);
                // 8 is View.GONE and 0 is View.VISIBLE. J is shown and H hidden only when k0 is
                // set, d0 is not, and the text is empty. Otherwise J is hidden and H is left as it
                // was.
                int visibility = 8;
                if (searchView.k0 && !searchView.d0 && isEmpty) {
                    searchView.H.setVisibility(8);
                    visibility = 0;
                }
                searchView.J.setVisibility(visibility);
                searchView.p();
                searchView.s();
                charSequence.toString();
                return;
        }
    }
}
