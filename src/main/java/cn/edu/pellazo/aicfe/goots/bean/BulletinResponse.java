/*
 * Declares an empty class: no fields, no methods, and not Serializable.
 */
package cn.edu.pellazo.aicfe.goots.bean;

public class BulletinResponse {
}
