/*
 * Plays one fixed tone on the activity, choosing the three playTone arguments by kind. Kinds 0, 1
 * and 2 each have their own triple, and every other value uses the default triple.
 */
package app.support;

import com.garrirex.garrirex_app.MainActivity;

public final class UiStyleTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public UiStyleTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.playTone(25, 96, 130);
                break;
            case 1:
                this.activity.playTone(9, 100, 105);
                break;
            case 2:
                this.activity.playTone(25, 94, 90);
                break;
            default:
                this.activity.playTone(24, 92, 105);
                break;
        }
    }
}
