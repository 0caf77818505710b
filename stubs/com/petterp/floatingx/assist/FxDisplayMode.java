// Stand-in for the FloatingX library (no registry serves it): how a floating view reacts to touch.
package com.petterp.floatingx.assist;

public enum FxDisplayMode {
    Normal,
    ClickOnly,
    DisplayOnly
}
