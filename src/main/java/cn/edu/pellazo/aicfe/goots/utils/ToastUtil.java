package cn.edu.pellazo.aicfe.goots.utils;

/** Toasts for the callers that name this class; the work is ToastUtils'. */
public class ToastUtil {

    public static void show(String text) {
        ToastUtils.show(text);
    }

    public static void showRes(int resId) {
        ToastUtils.show(resId);
    }
}
