package cn.edu.pellazo.aicfe.goots.ui.fqa;

import java.io.Serializable;

/**
 * A reply of the tag service that nothing reads yet: its callers only name the type.
 */
public class TagViewActionBean implements Serializable {
}
