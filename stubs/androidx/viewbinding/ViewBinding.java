/*
 * Stand-in for androidx.viewbinding (the view-binding runtime, an AAR the registry doesn't serve). PermissionX's
 * own dialog bindings are compiled against it; called members only.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
