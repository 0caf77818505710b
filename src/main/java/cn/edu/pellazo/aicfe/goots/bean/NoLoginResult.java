/*
 * Carries a single integer, nologin, which stays 0 until setNologin assigns another value.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class NoLoginResult implements Serializable {
    private int nologin;

    public int getNologin() {
        return nologin;
    }

    public void setNologin(int nologin) {
        this.nologin = nologin;
    }
}
