// Stand-in for the FloatingX library (no registry serves it): a shown floating view's control.
package com.petterp.floatingx.listener.control;

public interface IFxControl {

    void cancel();
}
