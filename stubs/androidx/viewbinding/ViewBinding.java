package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for AndroidX View Binding's interface (androidx.databinding:viewbinding, served only by Google's
 * repository): the generated binding classes of PermissionX's dialogs implement it.
 */
public interface ViewBinding {
    View getRoot();
}
