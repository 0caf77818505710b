/*
 * An empty class: only its type tells one instance from another object.
 */
package cn.edu.pellazo.aicfe.goots.bean.event;

public class CollectEvent {
}
