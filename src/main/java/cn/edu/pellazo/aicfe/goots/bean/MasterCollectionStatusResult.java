/*
 * Wraps one boolean, collection, which reads false on an instance never set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class MasterCollectionStatusResult implements Serializable {
    private boolean collection;

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
