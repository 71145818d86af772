package app.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that shows itself as soon as it is made.
 */
public class CustomToast {

    /**
     * Shows the toast at once; the object keeps nothing afterwards.
     */
    public CustomToast(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
