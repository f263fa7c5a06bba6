// Stand-in for the PrettyToast library: shows the text as a plain Android Toast (stubs/).
package ua.com.crosp.solutions.library.prettytoast;

import android.content.Context;
import android.widget.Toast;

/**
 * The error, success and dim styles all show the same plain toast; a null text shows an empty one.
 */
public class PrettyToast {

    private PrettyToast() {
    }

    public static void showError(Context context, String text) {
        show(context, text);
    }

    public static void showSuccess(Context context, String text) {
        show(context, text);
    }

    public static void showDim(Context context, String text) {
        show(context, text);
    }

    private static void show(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
