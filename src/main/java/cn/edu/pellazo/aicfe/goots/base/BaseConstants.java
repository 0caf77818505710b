package cn.edu.pellazo.aicfe.goots.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础常量
 */
public class BaseConstants {
    /**
     * User ids that sign in while student sign-in is switched off (CA sign-in). None is listed.
     */
    public static final List<String> WHITE_LIST_USER_IDS = new ArrayList<>();
}
