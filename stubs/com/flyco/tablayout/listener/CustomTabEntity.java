// Stand-in for FlycoTabLayout's CustomTabEntity (no registry serves FlycoTabLayout): one tab's title and icons.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
