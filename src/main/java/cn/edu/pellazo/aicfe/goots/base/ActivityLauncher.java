/*
 * Starts the badge and login screens from a given Activity. The badge list and badge detail are
 * started for a result under two fixed request codes, so the caller's onActivityResult can tell
 * which one returned. Badge share and the two login screens are started without expecting a
 * result. Extras go under string keys, and the target screens must read them back under the same
 * names.
 */
package cn.edu.pellazo.aicfe.goots.base;

import android.app.Activity;
import android.content.Intent;

import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeShareActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CAH5LoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CALoginActivity;

public class ActivityLauncher {

    /**
     * These codes come back in the caller's onActivityResult, so they must differ from any other
     * request code that caller uses.
     */
    public static final int REQUEST_BADGE_DETAIL = 30110;
    public static final int REQUEST_BADGE_LIST = 30111;

    public static void openBadgeList(Activity activity) {
        Intent intent = new Intent(activity, BadgeActivity.class);
        activity.startActivityForResult(intent, REQUEST_BADGE_LIST);
    }

    public static void openBadgeDetail(Activity activity, String yearCode, int semester, String gradeId) {
        Intent intent = new Intent(activity, BadgeDetailActivity.class);
        intent.putExtra("year_code", yearCode);
        intent.putExtra("semester", semester);
        // gradeId travels under the key "type", not under a key named after the parameter.
        intent.putExtra("type", gradeId);
        activity.startActivityForResult(intent, REQUEST_BADGE_DETAIL);
    }

    public static void openBadgeShare(Activity activity, BadgeBean badge, String yearCode, int semester) {
        Intent intent = new Intent(activity, BadgeShareActivity.class);
        // putExtra only accepts the badge if BadgeBean is Serializable or Parcelable.
        intent.putExtra("badge_detail", badge);
        intent.putExtra("year_code", yearCode);
        intent.putExtra("semester", semester);
        activity.startActivity(intent);
    }

    public static void openCAH5Login(Activity activity) {
        Intent intent = new Intent(activity, CAH5LoginActivity.class);
        activity.startActivity(intent);
    }

    public static void openCALogin(Activity activity) {
        Intent intent = new Intent(activity, CALoginActivity.class);
        activity.startActivity(intent);
    }
}
