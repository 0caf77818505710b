package cn.edu.pellazo.aicfe.goots;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code in tests that show MainActivity's tabs: Robolectric's default
 * shadows keep the tabs in a list and never put their indicators into the TabWidget, where MainActivity looks them
 * up (getChildTabViewAt) and the user taps them. Listed in robolectric.properties for every test:
 * {@code shadows=...RealTabHost,...RealTabHost$Spec}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
