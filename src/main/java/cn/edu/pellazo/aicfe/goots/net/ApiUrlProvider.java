package cn.edu.pellazo.aicfe.goots.net;

import android.util.SparseArray;

/**
 * The addresses of the requests that HttpClient makes by id. Ids 1xxxxx and 5xxxxx/6xxxxx are on
 * the lesson server (hssApiUrl), 2xxxxx on the app's API (apiUrl) and its question center (faqUrl).
 * Callers append ids or actions to those ending in "/"; an unknown id gives null.
 */
public class ApiUrlProvider {
    private static SparseArray<String> urls;

    private static synchronized SparseArray<String> urls() {
        if (urls == null) {
            urls = new SparseArray<>();
            urls.put(100012, ServerUrls.hssApiUrl + "conference/unscored_conference");
            urls.put(100013, ServerUrls.hssApiUrl + "conference/get_message_flag");
            urls.put(200000, ServerUrls.apiUrl + "v1/aft/master_infos/actions/get_course_onlines");
            urls.put(200003, ServerUrls.apiUrl + "v1/master_infos/");
            urls.put(200010, ServerUrls.apiUrl + "v1/aft/subscribe/actions/verify");
            urls.put(200034, ServerUrls.faqUrl + "v1/faqcenter/students/questions");
            urls.put(200035, ServerUrls.faqUrl + "v1/faqcenter/waiting_count");
            urls.put(2000371, ServerUrls.faqUrl + "v1/faqcenter/my_questions");
            urls.put(200038, ServerUrls.faqUrl + "v1/faqcenter/questions");
            urls.put(200039, ServerUrls.faqUrl + "v1/faqcenter/questions");
            urls.put(200054, ServerUrls.faqUrl + "v1/faqcenter/questions");
            urls.put(200057, ServerUrls.faqUrl + "v1/faqcenter/answers/");
            urls.put(500001, ServerUrls.hssApiUrl + "lesson/report_meeting");
            urls.put(600001, ServerUrls.hssApiUrl + "lesson/get_replay");
        }
        return urls;
    }

    public static String getUrl(int requestId) {
        String url = urls().get(requestId);
        return url == null ? null : ServerUrls.local(url);
    }
}
