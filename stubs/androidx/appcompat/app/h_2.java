// Stand-in for a decompiler name: androidx.appcompat.app.h_2 is appcompat's AlertDialog and h_2.a_2
// its Builder as they appear in WebviewActivityDownHandler. No library has these names; a_2 is a
// plain androidx.appcompat.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;

public final class h_2 {

    private h_2() {
    }

    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }
    }
}
