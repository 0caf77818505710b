/*
 * Empty class with no fields or methods, so an instance carries nothing beyond its type.
 */
package cn.edu.pellazo.aicfe.goots.bean.event;

public class TokenEvent {
}
