// Stand-in for AndroidX Core (androidx.core.app.ActivityOptionsCompat; AAR only): wraps android.app.ActivityOptions.
package androidx.core.app;

import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompat {
    private final ActivityOptions options;

    private ActivityOptionsCompat(ActivityOptions options) {
        this.options = options;
    }

    public static ActivityOptionsCompat makeClipRevealAnimation(View source, int startX, int startY, int width, int height) {
        if (Build.VERSION.SDK_INT >= 23) {
            return new ActivityOptionsCompat(ActivityOptions.makeClipRevealAnimation(source, startX, startY, width, height));
        }
        return new ActivityOptionsCompat(null);
    }

    public Bundle toBundle() {
        return options == null ? null : options.toBundle();
    }
}
