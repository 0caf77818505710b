/*
 * Shows the introduction tab of a micro-course or resource page: the title, rating, play count,
 * teacher, description, two lists of downloadable files, and a favourite toggle. The host fills it
 * by calling bindMicroCourse or bindResourceDetail after initView has found the views. Each bind
 * sets microId, starts an asynchronous teacher lookup and then calls loadFavoriteState, whose
 * reply sets favoriteId and the toggle. Tapping a list row goes through resourceListener, which
 * either opens a file already on disk or starts a download; the download callbacks write progress
 * back into the same item objects and refresh the adapter. Clicking the favourite view flips its
 * state first, then toggleFavorite adds or deletes the favourite on the server and undoes the flip
 * on network failure.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MicroCourseDetailIntroduceFragment extends BaseFragment {

    /**
     * Stores microID and score under the keys that readArguments reads back, so the two key
     * strings must stay identical in both places.
     */
    public static MicroCourseDetailIntroduceFragment newInstance(String microID, float score) {
        MicroCourseDetailIntroduceFragment fragment = new MicroCourseDetailIntroduceFragment();
        Bundle args = new Bundle();
        args.putString("microID", microID);
        args.putFloat("score", score);
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout teacherInfoLayout;
    private LinearLayout courseInfoLayout;
    private LinearLayout courseTeachLayout;
    private LinearLayout materialLayout;
    private TextView titleView;
    private TextView goodView;
    private SimpleRatingBar ratingBar;
    private TextView ratingView;
    private TextView teacherNameView;
    private TextView playCountView;
    private TextView briefView;
    private TextView collectView;
    private XRecyclerView courseList;
    private XRecyclerView materialList;
    private CourseFileAdapter courseAdapter;
    private CourseFileAdapter materialAdapter;

    private String microId;
    /**
     * Comes only from the fragment arguments; both bind methods display this value, never a score
     * carried by the bound bean.
     */
    private float score;
    /**
     * Server id of the favourite record, set by loadFavoriteState or by a successful add; the
     * delete branch of toggleFavorite sends it and returns early while it is empty.
     */
    private String favoriteId;
    /**
     * Filled in place by bindMicroCourse (cleared, then refilled) and read by resourceListener by
     * row position; each item's progress is 0 when not on disk, 100 when on disk, and anything
     * between while a download runs.
     */
    private List<GootsMicroCourseBean.CoursewaresBean> coursewares = new ArrayList<>();
    /**
     * Same role as coursewares but for study materials, filled by bindMicroCourse and read by
     * resourceListener under action 2.
     */
    private List<GootsMicroCourseBean.StudyMaterialsBean> studyMaterials = new ArrayList<>();

    /**
     * Rebuilt from an empty start on each loadTeacher response. With no real name the school is
     * appended, so an empty start gives " / " followed by the school name.
     */
    private String teacherText = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_micro_detail_introduce;
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Without arguments, microId stays null until a bind method assigns it, and score stays 0,
        // which the bind methods then show as "0".
        if (getArguments() != null) {
            microId = getArguments().getString("microID");
            score = getArguments().getFloat("score");
        }
    }

    @Override
    public void initView() {
        // All views must be found here before either bind method runs, since both write straight
        // into these fields.
        teacherInfoLayout = rootView.findViewById(R.id.ll_teacher_info);
        courseInfoLayout = rootView.findViewById(R.id.ll_course_info);
        courseTeachLayout = rootView.findViewById(R.id.ll_course_teach);
        materialLayout = rootView.findViewById(R.id.ll_material);
        titleView = rootView.findViewById(R.id.tv_title_brief);
        goodView = rootView.findViewById(R.id.tv_good);
        ratingBar = rootView.findViewById(R.id.rating_bar);
        ratingView = rootView.findViewById(R.id.tv_rating);
        teacherNameView = rootView.findViewById(R.id.tv_teacher_name);
        playCountView = rootView.findViewById(R.id.tv_play_count);
        briefView = rootView.findViewById(R.id.tv_course_brief);
        collectView = rootView.findViewById(R.id.tv_collect);
        courseList = rootView.findViewById(R.id.rv_course);
        materialList = rootView.findViewById(R.id.rv_material);
        // Both lists are fixed lists: pull-to-refresh and load-more are switched off, and the two
        // adapters share resourceListener, which tells them apart by the action code they report.
        courseList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        courseAdapter = new CourseFileAdapter(context, 1);
        courseAdapter.setData(coursewares);
        courseAdapter.setOnItemActionListener(resourceListener);
        courseList.setAdapter(courseAdapter);
        courseList.setPullRefreshEnabled(false);
        courseList.setLoadingMoreEnabled(false);
        materialList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        materialAdapter = new CourseFileAdapter(context, 2);
        materialAdapter.setMaterialData(studyMaterials);
        materialAdapter.setOnItemActionListener(resourceListener);
        materialList.setAdapter(materialAdapter);
        materialList.setPullRefreshEnabled(false);
        materialList.setLoadingMoreEnabled(false);
        collectView.setOnClickListener(collectClickListener);
    }

    /**
     * The selected state is flipped and shown before any request is sent; toggleFavorite then
     * reads that new state to choose add or delete, so the flip has to come first.
     */
    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_collect) {
                collectView.setSelected(!collectView.isSelected());
                ToastHelper.showToastText(collectView.isSelected() ? "收藏成功" : "收藏已取消");
                collectView.setText(collectView.isSelected() ? R.string.micro_course_collected : R.string.micro_course_collect);
                toggleFavorite();
            }
        }
    };

    /**
     * Nothing is fetched here; all content arrives through bindMicroCourse or bindResourceDetail.
     */
    @Override
    public void loadData() {
    }

    /**
     * Called after the list is refilled: an empty list hides the whole courseware block, otherwise
     * the block is shown and the adapter redraws from the current list.
     */
    private void updateCourseSection() {
        if (coursewares.size() == 0) {
            courseTeachLayout.setVisibility(View.GONE);
        } else {
            courseTeachLayout.setVisibility(View.VISIBLE);
            courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule as updateCourseSection, applied to the study material block and its adapter.
     */
    private void updateMaterialSection() {
        if (studyMaterials.size() == 0) {
            materialLayout.setVisibility(View.GONE);
        } else {
            materialLayout.setVisibility(View.VISIBLE);
            materialAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the request from collectView.isSelected(): selected means add, unselected means
     * delete. The try block only covers building and enqueuing the calls; the callbacks run later,
     * outside it.
     */
    private void toggleFavorite() {
        try {
            if (collectView.isSelected()) { // 收藏
                GootsApi service = ApiClient.createService(GootsApi.class);
                Call<GootsFavoriteResourceResult> call = service.addFavoriteResource(microId);
                call.enqueue(new Callback<GootsFavoriteResourceResult>() {
                    @Override
                    public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable t) {
                        // A network failure undoes the optimistic flip made by the click listener
                        // and restores the "collect" label.
                        collectView.setSelected(false);
                        collectView.setText(R.string.micro_course_collect);
                        ToastHelper.showToastRes(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GootsFavoriteResourceResult result = response.body();
                            // favoriteId is stored before the check below so that a follow-up
                            // delete has the id it needs.
                            favoriteId = result.getFavorite_id();
                            // The activity result tells the screen that started this one that the
                            // favourite set changed, and the posted event informs other
                            // subscribers.
                            Intent intent = new Intent();
                            intent.putExtra("collect_change", true);
                            activity.setResult(Activity.RESULT_OK, intent);
                            EventBus.getDefault().post(new CollectEvent());
                            // The user may have tapped again while the add was in flight; the view
                            // is then unselected, so this call takes the delete branch using the
                            // id just received.
                            if (!collectView.isSelected()) {
                                toggleFavorite();
                            }
                        }
                    }
                });
            } else { // 取消收藏
                // Without a known favoriteId there is nothing to delete yet. The view has already
                // switched to unselected; a pending add sends the delete once its id arrives.
                if (TextUtils.isEmpty(favoriteId)) {
                    return;
                }
                GootsApi service = ApiClient.createService(GootsApi.class);
                Call<ResponseBody> call = service.deleteFavorite(favoriteId);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed delete puts the view back to selected, matching the favourite
                        // that still exists on the server.
                        collectView.setSelected(true);
                        collectView.setText(R.string.micro_course_collected);
                        ToastHelper.showToastRes(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Reaching the server reports the change to the calling screen through the
                        // same result extra that the add path uses.
                        Intent intent = new Intent();
                        intent.putExtra("collect_change", true);
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // action: 1 = courseware list, 2 = study material list
    private CourseFileAdapter.OnItemActionListener resourceListener = new CourseFileAdapter.OnItemActionListener() {

        @Override
        public void onItemAction(int action, int pos) {
            switch (action) {
                case 1:
                    if (coursewares == null || coursewares.size() < pos) {
                        return;
                    }
                    GootsMicroCourseBean.CoursewaresBean resource = coursewares.get(pos);
                    // Progress 100 means the file is on disk, so it is opened; 0 starts a
                    // download; any value in between means a download is already running and the
                    // tap does nothing.
                    if (resource.getProgress() == 100) { // 打开
                        try {
                            // The path is the courseware folder plus the name derived from
                            // source_file_name, the same pair that downloadCourseware writes to
                            // and isFileDownloaded checks, so all three refer to one file.
                            String path = FileUtils.getCoursewareDir();
                            String file = FileUtils.getFileName(resource.getSource_file_name());

                            Intent intent = FileUtils.getOpenFileIntent(path + file);
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 路径：" + path + file);
                            // resolveActivity checks that some installed app accepts the intent
                            // before startActivity; the catch below still handles an app that
                            // disappears in between.
                            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                startActivity(intent);
                                GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 可跳转应用打开文件");
                            } else {
                                ToastHelper.showToastText("未找到打开文件的应用程序");
                                GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 不能跳转应用打开文件 getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)为空");
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            ToastHelper.showToastText("未找到打开文件的应用程序");
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                        }
                    } else if (resource.getProgress() == 0) { // 下载
                        downloadCourseware(resource);
                    }
                    break;
                case 2:
                    // Follows the same open-or-download flow as case 1, but with the study
                    // material list, the material folder and downloadMaterial.
                    if (studyMaterials == null || studyMaterials.size() < pos) {
                        return;
                    }
                    GootsMicroCourseBean.StudyMaterialsBean material = studyMaterials.get(pos);
                    if (material.getProgress() == 100) { // 打开
                        try {
                            String path = FileUtils.getMaterialDir();
                            String file = FileUtils.getFileName(material.getSource_file_name());

                            Intent intent = FileUtils.getOpenFileIntent(path + file);
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 路径：" + path + file);
                            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                startActivity(intent);
                                GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 可跳转应用打开文件");
                            } else {
                                ToastHelper.showToastText("未找到打开文件的应用程序");
                                GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 不能跳转应用打开文件 getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)为空");
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            ToastHelper.showToastText("未找到打开文件的应用程序");
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                        }
                    } else if (material.getProgress() == 0) { // 下载
                        downloadMaterial(material);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The item passed in is the very object held in coursewares, so setting its progress and
     * calling notifyDataSetChanged redraws that row; nothing here replaces list entries.
     */
    private void downloadCourseware(GootsMicroCourseBean.CoursewaresBean item) {
        if (item == null) {
            return;
        }
        // Shown as soon as the download is queued, before any progress arrives.
        ToastHelper.showToastRes(R.string.add_download);

        DownloadHelper.downloadFile(
                item.getUrl(),
                FileUtils.getCoursewareDir(),
                FileUtils.getFileName(item.getSource_file_name()),
                null,
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onProgress(BaseDownloadTask task) {
                        // Percent of bytes received, e.g. 512 of 2048 gives 25. Multiplying before
                        // dividing matters with whole-number counts: 512/2048*100 would give 0; an unknown or
                        // zero total gives 0.
                        int total = task.getTotalBytes();
                        // The long cast keeps soFar*100 from overflowing int, which would happen
                        // for files past about 21,474,836 bytes.
                        int progress = total > 0 ? (int) ((long) task.getSoFarBytes() * 100 / total) : 0;
                        GootsLog.logErrorMessage("downloadFile progress:" + progress);
                        item.setProgress(progress);
                        courseAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete(BaseDownloadTask task) {
                        ToastHelper.showToastText("教学课件下载完成");
                        // Setting 100 makes the next tap open the file and matches what
                        // isFileDownloaded reports on the next bind.
                        item.setProgress(100);
                        courseAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(BaseDownloadTask task, Throwable reason) {
                        ToastHelper.showToastText("教学课件下载失败");
                        // Resetting to 0 lets a later tap start the download again, since only 0
                        // triggers a download.
                        item.setProgress(0);
                        courseAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Material counterpart of downloadCourseware: it saves into the material folder, updates the
     * same item held in studyMaterials and refreshes materialAdapter.
     */
    private void downloadMaterial(GootsMicroCourseBean.StudyMaterialsBean item) {
        if (item == null) {
            return;
        }
        ToastHelper.showToastRes(R.string.add_download);

        DownloadHelper.downloadFile(
                item.getUrl(),
                FileUtils.getMaterialDir(),
                FileUtils.getFileName(item.getSource_file_name()),
                null,
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onProgress(BaseDownloadTask task) {
                        int total = task.getTotalBytes();
                        // Same percentage rule as the courseware download, e.g. 1000 of 4000 bytes
                        // gives 25, and 0 while the total is unknown.
                        int progress = total > 0 ? (int) ((long) task.getSoFarBytes() * 100 / total) : 0;
                        GootsLog.logErrorMessage("downloadFile progress:" + progress);
                        item.setProgress(progress);
                        materialAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete(BaseDownloadTask task) {
                        ToastHelper.showToastText("学习材料下载完成");
                        item.setProgress(100);
                        materialAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(BaseDownloadTask task, Throwable reason) {
                        // Progress 0 again lets a later tap retry this material.
                        ToastHelper.showToastText("学习材料下载失败");
                        item.setProgress(0);
                        materialAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Looks up the creator asynchronously; an empty id sends nothing. A network failure only shows
     * a toast and leaves the teacher block as it was, while a successful reply with no body hides
     * it.
     */
    private void loadTeacher(String masterId) {
        if (TextUtils.isEmpty(masterId)) {
            return;
        }
        MasterApi service = ApiClient.createMasterService(MasterApi.class);
        Call<GuideTeacherInfo> call = service.getMasterInfo(masterId);
        call.enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    GuideTeacherInfo teacher = response.body();
                    if (teacher == null) {
                        teacherInfoLayout.setVisibility(View.GONE);
                        return;
                    }

                    // Worked cases: real name "A" with school "B" gives "A / B"; real name "A"
                    // alone gives "A"; neither value gives "未知" below.
                    teacherText = "";
                    if (!TextUtils.isEmpty(teacher.getReal_name())) {
                        teacherText = teacher.getReal_name();
                        if (!TextUtils.isEmpty(teacher.getSchool_name())) {
                            teacherText += " / " + teacher.getSchool_name();
                        }
                    } else {
                        if (!TextUtils.isEmpty(teacher.getSchool_name())) {
                            teacherText += " / " + teacher.getSchool_name();
                        }
                    }

                    if (TextUtils.isEmpty(teacherText)) {
                        teacherText = "未知";
                    }

                    teacherNameView.setText(teacherText);
                    // The block is shown only once a usable reply arrives, so it stays in its
                    // layout default until then.
                    teacherInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Type 2 checks the material folder and any other type the courseware folder; the name goes
     * through the same getFileName step as the download and open paths. Only existence is tested,
     * so any file at that path counts as downloaded.
     */
    private boolean isFileDownloaded(int type, String fileName) {
        String dir = FileUtils.getCoursewareDir();
        if (type == 2) {
            dir = FileUtils.getMaterialDir();
        }
        String path = FileUtils.getFileName(fileName);
        File file = new File(dir + path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Called at the end of both bind methods, after microId is set. A successful reply sets the
     * toggle's state and label and stores favoriteId, which the delete branch of toggleFavorite
     * depends on; a failure is ignored, so the view keeps its previous state.
     */
    void loadFavoriteState() {
        // 查询当前微课收藏状态
        if (TextUtils.isEmpty(microId)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("favorite_id", microId);
        GootsApi service = ApiClient.createService(GootsApi.class);
        Call<GootsFavoriteResourceResult> call = service.getFavoriteResourceStatus(params);
        call.enqueue(new Callback<GootsFavoriteResourceResult>() {
            @Override
            public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GootsFavoriteResourceResult result = response.body();
                    collectView.setSelected(result.isIs_favorite());
                    collectView.setText(collectView.isSelected() ? R.string.micro_course_collected : R.string.micro_course_collect);
                    favoriteId = result.getFavorite_id();
                }
            }
        });
    }

    /**
     * 绑定微课视频数据
     */
    public void bindMicroCourse(GootsMicroCourseBean bean) {

        // A null bean changes nothing on screen.
        if (bean != null) {

            // The bean's id replaces any id from the arguments and is what loadFavoriteState sends
            // at the end of this method.
            microId = bean.getId();

            if (!TextUtils.isEmpty(bean.getTitle())) {
                titleView.setText(bean.getTitle());
            }
            goodView.setVisibility(bean.isIs_excellent() ? View.VISIBLE : View.GONE);
            // A score at or below 0 shows "0"; otherwise one decimal is kept, e.g. 4.56 shows
            // "4.6". The bar below is for display only: pressing and rating input are turned off.
            ratingView.setText(score <= 0 ? "0" : new DecimalFormat(".0").format(score));
            ratingBar.setRating(score);
            ratingBar.setPressed(false);
            ratingBar.setCanRating(false);

            // Shows the count followed by the "people watched" suffix, e.g. 12 gives "12人看过".
            playCountView.setText(bean.getPlay_count() + "人看过");
            // The teacher block appears only after loadTeacher answers; with no creator id it is
            // hidden at once.
            if (!TextUtils.isEmpty(bean.getCreate_by())) {
                loadTeacher(bean.getCreate_by());
            } else {
                teacherInfoLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.getIntroduction())) {
                courseInfoLayout.setVisibility(View.VISIBLE);
                briefView.setText(bean.getIntroduction());
            } else {
                courseInfoLayout.setVisibility(View.GONE);
            }

            // Re-creates either list if it is null so that the clear and add calls below work.
            if (coursewares == null) {
                coursewares = new ArrayList<>();
            }

            if (studyMaterials == null) {
                studyMaterials = new ArrayList<>();
            }

            // Clearing and notifying before refilling makes a second bind replace the rows of the
            // previous bean instead of appending to them.
            coursewares.clear();
            courseAdapter.notifyDataSetChanged();
            if (bean.getCoursewares() != null && bean.getCoursewares().size() > 0) {
                for (GootsMicroCourseBean.CoursewaresBean courseware : bean.getCoursewares()) {
                    // Entries without a URL are dropped. Each kept entry's progress is seeded from
                    // disk, 100 if the file exists and 0 otherwise, so every row starts in either
                    // the open or the download state.
                    if (courseware != null && !TextUtils.isEmpty(courseware.getUrl())) {
                        courseware.setProgress(isFileDownloaded(1, courseware.getSource_file_name()) ? 100 : 0);
                        coursewares.add(courseware);
                    }
                }
            }
            // Runs after the refill, so if, say, every courseware lacks a URL, the list ends up
            // empty and the block is hidden.
            updateCourseSection();

            studyMaterials.clear();
            materialAdapter.notifyDataSetChanged();
            if (bean.getStudy_materials() != null) {
                for (GootsMicroCourseBean.StudyMaterialsBean material : bean.getStudy_materials()) {
                    if (material != null && !TextUtils.isEmpty(material.getUrl())) {
                        material.setProgress(isFileDownloaded(2, material.getSource_file_name()) ? 100 : 0);
                        studyMaterials.add(material);
                    }
                }
            }
            updateMaterialSection();
            // Runs last, once microId holds the bean's id.
            loadFavoriteState();

        }
    }

    /**
     * 绑定课程数据
     */
    public void bindResourceDetail(GootsResourcesDetailBean bean) {
        // Fills the same header fields as bindMicroCourse but always hides the description block
        // and leaves both file lists untouched, so whatever an earlier bind placed there stays
        // visible.
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getTitle())) {
                titleView.setText(bean.getTitle());
            }
            goodView.setVisibility(bean.isIs_excellent() ? View.VISIBLE : View.GONE);
            ratingView.setText(score <= 0 ? "0" : new DecimalFormat(".0").format(score));
            ratingBar.setRating(score);
            ratingBar.setPressed(false);
            ratingBar.setCanRating(false);

            playCountView.setText(bean.getPlay_count() + "人看过");
            if (!TextUtils.isEmpty(bean.getCreate_by())) {
                loadTeacher(bean.getCreate_by());
            } else {
                teacherInfoLayout.setVisibility(View.GONE);
            }

            courseInfoLayout.setVisibility(View.GONE);

            // microId must be set before loadFavoriteState, which returns early while it is empty.
            microId = bean.getId();
            loadFavoriteState();
        }
    }
}
