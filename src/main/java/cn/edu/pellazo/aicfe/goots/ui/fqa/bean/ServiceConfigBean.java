package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

/**
 * A reply of the service that nothing reads yet: its callers only name the type.
 */
public class ServiceConfigBean implements Serializable {
}
