/*
 * Declares an empty class with no fields or methods, and it is not Serializable.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

public class GootsAISearchResult {
}
