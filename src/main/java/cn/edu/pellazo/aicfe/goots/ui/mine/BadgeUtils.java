/*
 * Maps badge type, level and obtained state to a mipmap icon resource, and calls MasterApi to load
 * badge details and detect newly earned badges. Both network calls run asynchronously through
 * Retrofit and report through listener interfaces. They share preference entries keyed by user id,
 * current school year, semester and badge type. fetchBadgeDetail records the level it has shown,
 * and fetchNewBadge reports a badge only when its level is higher than that record, so a badge
 * counts as new until its detail has been fetched once.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Context;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.SchoolYearUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BadgeUtils {

    // Builds the mipmap resource name of a badge icon from its type, level and obtained state
    private static String buildIconName(String type, int level, boolean highlight){
        // Known types map to the token used in icon names; for example live_lesson at level 2,
        // obtained, gives icon_livelesson_highlight_lv2.
        Map<String, String> typeTransfer = new HashMap<>();
        typeTransfer.put("guide_info", "guide_info");
        typeTransfer.put("live_lesson", "livelesson");
        typeTransfer.put("faq", "faq");
        typeTransfer.put("resource", "resource");
        typeTransfer.put("daydayup", "daydayup");
        typeTransfer.put("learning_star", "learningstar");
        typeTransfer.put("share", "share");
        String typeStr = "";
        if (type!= null && !type.isEmpty()){
            typeStr = typeTransfer.get(type);
        }
        String stateStr = highlight ? "highlight" : "normal";
        String levelStr = "lv" + level;
        // learning_star icons are named without a level suffix, for example
        // icon_learningstar_normal.
        if ("learning_star".equals(type)){
            return "icon_" + typeStr + "_" + stateStr;
        }else {
            return "icon_" + typeStr + "_" + stateStr + "_" + levelStr;
        }

    }

    public static int getBadgeIconResId(Context context, String type, int level, boolean highlight){
        String iconName = buildIconName(type, level, highlight);
        int drawableResId = -1;
        if (!TextUtils.isEmpty(iconName)){
            // getIdentifier returns 0 when no mipmap of that name exists, so callers get 0, not
            // -1, for a name with no matching resource.
            drawableResId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        }
        return drawableResId;
    }

    // Preference key holding the last badge level already shown, per user, school year and semester
    private static String buildPrefKey(String type){
        // Because the school year and semester are part of the key, the saved level starts over at
        // the default each new semester.
        return AppPreferences.getInstance().getUserId() + "_" + SchoolYearUtil.currentSchoolYear() + "_" + SchoolYearUtil.currentSemester() + "_" + type;
    }

    public static void fetchBadgeDetail(Context context, BadgeUserBean badgeUserBean, OnBadgeDetailListener badgeDetailListener){
        // Nothing is requested and the listener is never called when the record or its type is
        // missing.
        if (badgeUserBean != null && !TextUtils.isEmpty(badgeUserBean.getBadgeType())){
            Map<String, String> params = new HashMap<>();
            params.put("type", badgeUserBean.getBadgeType());
            ApiClient.create(MasterApi.class).getBadgeLevels(params).enqueue(new Callback<List<BadgeBean>>(){

                @Override
                public void onResponse(Call<List<BadgeBean>> call, Response<List<BadgeBean>> response) {
                    if (response.isSuccessful() && response.body() != null){
                        for (int i = 0; i < response.body().size(); i++) {
                            // Each level entry of the type is compared with the user's level. The
                            // entry after the match in the returned order is passed as the next
                            // level, or null when the match is last.
                            if (response.body().get(i).getLevel() == badgeUserBean.getLevel()){
                                if (badgeDetailListener != null) {
                                    BadgeBean badgeBean = response.body().get(i);
                                    badgeBean.setUserObtainBadge(badgeUserBean);
                                    BadgeBean nextBadge = null;
                                    if ((i + 1) < response.body().size()){
                                        nextBadge = response.body().get(i + 1);
                                    }
                                    badgeDetailListener.onBadgeDetail(badgeBean, nextBadge);
                                    // Saving happens after the listener runs and only when a
                                    // listener exists, marking this level as seen for
                                    // fetchNewBadge.
                                    AppPreferences.getInstance().saveObjectWithContext(context, buildPrefKey(badgeUserBean.getBadgeType()), badgeUserBean.getLevel());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<BadgeBean>> call, Throwable t) {
                }
            });
        }
    }

    public static void fetchNewBadge(Context context, String badgeType, OnNewBadgeListener badgeListener){
        Map<String, String> params = new HashMap<>();
        params.put("year_code", SchoolYearUtil.currentSchoolYear());
        params.put("semester", String.valueOf(SchoolYearUtil.currentSemester()));
        if (!TextUtils.isEmpty(badgeType)){
            params.put("type", badgeType);
        }

        ApiClient.create(MasterApi.class).getUserBadgeDetail(params).enqueue(new Callback<List<BadgeUserBean>>() {
            @Override
            public void onResponse(Call<List<BadgeUserBean>> call, Response<List<BadgeUserBean>> response) {
                // An empty or failed response falls through to onNoNewBadge below.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0){
                    // Highest level first
                    Collections.sort(response.body(), new Comparator<BadgeUserBean>() {
                        @Override
                        public int compare(BadgeUserBean o1, BadgeUserBean o2) {
                            // Descending order means the first qualifying record is the highest
                            // unseen level; for example, with saved level 1 and records at levels
                            // 3 and 2, level 3 is reported.
                            return o2.getLevel() - o1.getLevel();
                        }
                    });

                    for (BadgeUserBean badgeBean: response.body()){
                        if (!TextUtils.isEmpty(badgeBean.getBadgeType()) && TextUtils.equals(badgeBean.getBadgeType(), badgeType)){
                            // The default of 0 means any positive level counts as new when nothing
                            // has been saved for this key.
                            int savedLevel = (Integer) AppPreferences.getInstance().getObjectWithContext(context, buildPrefKey(badgeBean.getBadgeType()), 0);
                            if (badgeBean.getLevel() > savedLevel){
                                if (badgeListener != null){
                                    badgeListener.onNewBadge(badgeBean);
                                    // Returning skips the onNoNewBadge call. With a null listener
                                    // the loop keeps going and nothing is reported.
                                    return;
                                }
                            }
                        }
                    }
                }
                if (badgeListener != null){
                    badgeListener.onNoNewBadge();
                }
            }

            @Override
            public void onFailure(Call<List<BadgeUserBean>> call, Throwable t) {
                if (badgeListener != null){
                    badgeListener.onNoNewBadge();
                }
            }
        });
    }

    public interface OnNewBadgeListener{
        public void onNoNewBadge();
        public void onNewBadge(BadgeUserBean badgeUserBean);
    }

    public interface OnBadgeDetailListener{
        public void onBadgeDetail(BadgeBean badgeBean, BadgeBean nextLevelBadge);
    }

}
