package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.util.HashMap;
import java.util.Map;

/**
 * The messages shown for the error codes the server puts in a reply body. GENERATED-SKIP
 */
public class GootsErrorCode {
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("FEP/ENROLLMENT_IS_FULL", "报名人数已满");
    }

    /** The message for a code, or null when the code has none. */
    public static String errorMessage(String code) {
        return code == null ? null : MESSAGES.get(code);
    }
}
