/*
 * Adapts a tab title and two icon ints to the tab layout library's CustomTabEntity interface,
 * returning them from its three getters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

// GENERATED-SKIP (written by hand)
public class TabEntity implements CustomTabEntity {
    private String title;
    private int selectedIcon;
    private int unSelectedIcon;

    /**
     * The title-only constructor leaves both icons at 0. getTabSelectedIcon and
     * getTabUnselectedIcon then return 0.
     */
    public TabEntity(String title) {
        this.title = title;
    }

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
