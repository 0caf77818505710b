/*
 * Single constant; the form body's shape is chosen from the data itself.
 */
package com.nd.smartcan.content.base.request;

public enum DataType {
    FORM
}
