// Stand-in for the FloatingX library (no registry serves it): control of an installed floating view.
package com.petterp.floatingx.listener.control;

public interface IFxAppControl extends IFxControl {

    void show();
}
