/*
 * Lets the user pick chapters of one textbook from an expandable tree and hands the choice back to
 * the host Activity. setBookInfo, which onCreateView also reruns when the arguments already name a
 * textbook, fills the shared ClassBookChapter bean and requests that textbook's chapter subtree. A
 * non-empty response is turned by showChapters and buildTree into a leading "all" entry followed
 * by up to three levels of nodes for ExpandableTreeAdapter. On confirm, the checked nodes and
 * every descendant of a checked node are gathered into an id list on the same bean, which goes to
 * OnChapterFragmentListener.onConfirmChapter. Cancel and back blank the textbook id and name
 * before notifying the host, and the more-textbooks button opens the filter fragment in the filter
 * container.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.TagService;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ExpandableTreeAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ChapterData;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqTreeBinder;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqTreeNode;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.LeafChapterItem;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.LeafNodeBinder;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.MiddleChapterItem;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.MiddleNodeBinder;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.RootNodeBinder;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewChapterBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TopChapterItem;

import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqCenterBookChapterFragment extends Fragment implements FaqClassSettingBookChapterFilterFragment.FilterListener, View.OnClickListener {
    private FaqClassSettingBookChapterFilterFragment filterFragment;
    /**
     * Bean shared with the host. It receives textbook info from the arguments or setBookInfo and,
     * on confirm, the chosen chapter name, chapter id and id list. setBookInfo creates it if the
     * arguments gave none.
     */
    private RoleMaterialBean.ClassBookChapter classBookChapter;
    /**
     * Activity's support FragmentManager, set in onCreateView; showFilter depends on it.
     */
    private FragmentManager fragmentManager;
    private String courseName;

    private TextView cancelView;
    private TextView hintText;
    private FrameLayout hintFrame;
    /**
     * Last non-empty chapter list received from the server.
     */
    private List<TagViewChapterBean> tagChapters;
    /**
     * Hosting Activity, set in onAttach, which refuses any host that does not implement the
     * interface.
     */
    private OnChapterFragmentListener chapterListener;

    private RecyclerView recyclerView;
    /**
     * Reassigned for each first-level chapter while buildTree runs, so after it returns it refers
     * to the last one built.
     */
    private FaqTreeNode<TopChapterItem> rootNode;
    private ExpandableTreeAdapter adapter;

    /**
     * Top-level list handed to the adapter and walked on confirm. showChapters replaces it with a
     * fresh list, so each load starts from an empty tree.
     */
    private List<FaqTreeNode> nodes= new ArrayList<>();
    /**
     * Started afresh on each confirm, so it holds only the ids checked then; the contains()
     * checks keep entries unique.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Level tag passed to each chapter item. buildTree moves it to "second" and "thirdly" as it
     * enters deeper levels. Because it is a field, its value carries over between items and
     * between calls.
     */
    String currentLevel = "first";

    // 定义接口，用于与框架的Activity通信
    public interface OnChapterFragmentListener {
        void onCancelChapter();  // 点击取消按钮
        void onConfirmChapter(RoleMaterialBean.ClassBookChapter bookChapter);  // 点击确定按钮
        void onBackChapter();  // 点击返回按钮
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_more_textbook)).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.slp_res_chapter_recycler);
        cancelView = view.findViewById(R.id.tv_cancel);
        hintText = view.findViewById(R.id.frame_hint_txt);
        hintFrame = view.findViewById(R.id.frame_hint);
        // All four buttons share this fragment's onClick, which dispatches by view id.
        cancelView.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_sure)).setOnClickListener(this);

    }
    /**
     * 构建章节树
     */
    private void buildTree(List<TagViewChapterBean> chapters ){
        //for parent 遍历一级目录
        for (int i = 0; i <= chapters.size() - 1; i++) {
            // Each first-level chapter becomes a TopChapterItem with its zh-CN title and id. A
            // chapter at any level whose getGlobalTitle returns null throws here.
            rootNode = new FaqTreeNode<>(new TopChapterItem(chapters.get(i).getGlobalTitle().getZhCN(), chapters.get(i).getId(), currentLevel));
            List<TagViewChapterBean> childNodes = chapters.get(i).getChildNodes();
            //生成二级数据
            if (childNodes != null && childNodes.size() != 0) {
                currentLevel = "second";
                for (int k = 0; k <= childNodes.size() - 1; k++) {
                    FaqTreeNode middleNode = new FaqTreeNode<>(new MiddleChapterItem(childNodes.get(k).getGlobalTitle().getZhCN(), childNodes.get(k).getId(), currentLevel));
                    rootNode.addChild(middleNode);
                    List<TagViewChapterBean> grandChildNodes = childNodes.get(k).getChildNodes();
                    //生成三级数据
                    if (grandChildNodes != null && grandChildNodes.size() != 0) {
                        currentLevel = "thirdly";
                        for (int m = 0; m <= grandChildNodes.size() - 1; m++) {
                            middleNode.addChild(new FaqTreeNode<>(new LeafChapterItem(grandChildNodes.get(m).getGlobalTitle().getZhCN(), grandChildNodes.get(m).getId(), currentLevel)));
                        }
                    }
                }
            }
            // Appended after the "all" node that showChapters placed at index 0.
            nodes.add(rootNode);
        }

        // The adapter gets binders for the root, middle and leaf item types. The anonymous
        // subclass supplies the click, expand and check callbacks.
        adapter = new ExpandableTreeAdapter(nodes, Arrays.asList(new FaqTreeBinder[]{new RootNodeBinder(), new MiddleNodeBinder(), new LeafNodeBinder()})) {
            @Override
            public void onNodeClicked(FaqTreeBinder.TreeViewHolder holder, View v, boolean expanded, FaqTreeNode node) {
                // A node that is currently expanded is toggled after 100 ms through
                // toggleNodeDelayed; any other node is toggled at once.
                if (expanded){
                    toggleNodeDelayed(node);
                }else {
                    FaqCenterBookChapterFragment.this.adapter.toggleClickedNode();
                }
            }

            @Override
            public void onExpandChanged(FaqTreeBinder.TreeViewHolder holder, View v, boolean expanded, FaqTreeNode node) {
                // Arrow icon is turned 90 degrees while open and back to 0 when closed.
                holder.findView(R.id.ivNode).setRotation(expanded ? 90.0F : 0.0F);
            }

            @Override
            public void onCheckChanged(FaqTreeBinder.TreeViewHolder holder, View v, boolean checked, FaqTreeNode node) {

            }
        };
        // Layout manager and adapter are set afresh on every build, so a reload replaces the
        // previous tree.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.refreshNodes();
    }

    /**
     * Walks the tree depth first. A checked node records its own id, then uses collectChapterIds
     * to add every descendant id without checking those nodes further. An unchecked node is
     * searched recursively for checked nodes below it. Each checked node overwrites the chapter
     * name and id on the bean, so the last one visited wins. Example: with A unchecked, its child
     * B checked (children B1, B2) and sibling C checked, the list is [B, B1, B2, C] and chapterId
     * is C.
     */
    private void collectSelectedChapters(List<FaqTreeNode> childNodes) {
        //遍历子节点
        for (FaqTreeNode treeNode: childNodes){
            if (treeNode.isChecked()) {
                // Stays null when the data is none of the three item types, and that null is then
                // added like any other id.
                String id = null;
                ChapterData nodeData = treeNode.getData();
                if (nodeData instanceof TopChapterItem) {
                    TopChapterItem topChapterItem = (TopChapterItem) nodeData;
                    id = topChapterItem.getId();
                    classBookChapter.setChapterName(topChapterItem.getTitle());
                } else if (nodeData instanceof MiddleChapterItem) {
                    MiddleChapterItem middleChapterItem = (MiddleChapterItem) nodeData;
                    id = middleChapterItem.getId();
                    classBookChapter.setChapterName(middleChapterItem.getTitle());
                } else if (nodeData instanceof LeafChapterItem) {
                    LeafChapterItem leafChapterItem = (LeafChapterItem) nodeData;
                    id = leafChapterItem.getId();
                    classBookChapter.setChapterName(leafChapterItem.getTitle());
                }
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
                classBookChapter.setChapterId(id);
                // Null children mark a node with no subtree; iterating null would throw.
                if (treeNode.getChildren() != null) {
                    collectChapterIds(treeNode.getChildren());
                }
            }else {
                if (treeNode.getChildren() != null) {
                    collectSelectedChapters(treeNode.getChildren());
                }
            }
        }
    }

    /**
     * Adds the id of every node under a checked node, at any depth. It ignores check state and
     * leaves the bean's chapter name and id untouched.
     */
    private void collectChapterIds(List<FaqTreeNode> children) {
        for (FaqTreeNode childNode : children) {
            String id = null;
            ChapterData nodeData = childNode.getData();
            if (nodeData instanceof TopChapterItem) {
                TopChapterItem topChapterItem = (TopChapterItem) nodeData;
                id = topChapterItem.getId();
            } else if (nodeData instanceof MiddleChapterItem) {
                MiddleChapterItem middleChapterItem = (MiddleChapterItem) nodeData;
                id = middleChapterItem.getId();
            } else if (nodeData instanceof LeafChapterItem) {
                LeafChapterItem leafChapterItem = (LeafChapterItem) nodeData;
                id = leafChapterItem.getId();
            }
            if (!selectedIds.contains(id)) {
                selectedIds.add(id);
            }

            if (childNode.getChildren() != null) {
                collectChapterIds(childNode.getChildren());
            }
        }
    }

    /**
     * Does nothing without a host listener. The id list is rebuilt from the current check state
     * each time. An empty result shows a short toast asking for a selection and does not call the
     * host. Checking only the leading "all" entry yields the single empty-string id, which counts
     * as a selection.
     */
    private void onConfirm(View view) {
        if (chapterListener != null) {
            selectedIds = new ArrayList<>();
            collectSelectedChapters(nodes);//采集章节下内容
            // Set before the size check, so the bean keeps the empty list even when confirm is
            // refused.
            classBookChapter.setChapterIds(selectedIds);
            if (selectedIds.size() > 0 ) {
                chapterListener.onConfirmChapter(classBookChapter);
            }else {
                Toast.makeText(getActivity(),"请选择教材",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 展示章节
     * @param tagViewChapterBeans
     */
    private void showChapters(List<TagViewChapterBean> tagViewChapterBeans){
        nodes = new ArrayList<>();

        // The leading entry is titled from the filter "all" string resource, with an empty id and
        // level; fetched chapters are appended after it.
        FaqTreeNode topNode = new FaqTreeNode<>(new TopChapterItem(getString(R.string.slp_res_center_filter_all_text), "",""));
        nodes.add(topNode);

        buildTree(tagViewChapterBeans);

    }

    /**
     * Posts adapter.toggleClickedNode to run after 100 ms. The Handler uses the calling thread's
     * Looper, the main thread when reached from a click. The toggle acts on whichever node the
     * adapter recorded as clicked.
     */
    private void toggleNodeDelayed(FaqTreeNode node) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.toggleClickedNode();
            }
        }, 100L);
    }

    /**
     * 请求教材的章节树
     */
    private void loadChapters() {
        //我们只需拿到textbook_id去获取子树
        Map<String, String> whereJson = new HashMap<>();
        // The request is keyed by the textbook id as tree_id, with recursive sent as the string
        // "true".
        whereJson.put("tree_id", classBookChapter.getTextbook_id());
        whereJson.put("recursive", String.valueOf(true));
        ApiClient.create(TagService.class).getChapterChildren(whereJson).enqueue(new Callback<List<TagViewChapterBean>>() {
            @Override
            public void onFailure(Call<List<TagViewChapterBean>> call, Throwable t) {
                // A call failure shows the same no-chapters hint as an empty result.
                hintFrame.setVisibility(View.VISIBLE);
                hintText.setText("该教材暂无章节");
            }

            @Override
            public void onResponse(Call<List<TagViewChapterBean>> call, Response<List<TagViewChapterBean>> response) {
                // Stops when the fragment is no longer attached, because showChapters calls
                // getString, which throws on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // Needs a successful status, a body and at least one chapter. Anything else shows
                // the hint and leaves the adapter's current tree untouched.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    tagChapters = response.body();
                    //加载章节
                    hintFrame.setVisibility(View.GONE);
                    showChapters(tagChapters);
                } else {
                    //没有章节
                    hintFrame.setVisibility(View.VISIBLE);
                    hintText.setText("该教材暂无章节");
                }
            }
        });
    }


    /**
     * 设置书籍信息
     *
     * @param bookId
     * @param containerId
     * @param bookName
     * @param course
     * @param edu_period
     * @param title
     */
    public void setBookInfo(String bookId, String containerId, String bookName, String course, String edu_period, String title) {
        // The bean is created only when neither the arguments nor an earlier call supplied one, so
        // later calls update the same object.
        if (classBookChapter == null) {
            classBookChapter = new RoleMaterialBean.ClassBookChapter();
        }
        classBookChapter.setContainerId(containerId);
        classBookChapter.setTextbook_id(bookId);
        classBookChapter.setTextbook_name(bookName);
        classBookChapter.setTitle(title);
        classBookChapter.setEdu_period(edu_period);
        classBookChapter.setCourse(course);

        // Only a null id skips loading; an empty string still sends a request.
        if (classBookChapter.getTextbook_id() != null) {
            loadChapters();
        }
    }

    /**
     * 取消选择
     *
     * @param view
     */
    public void onCancelChapter(View view) {
        //清空已选的教材
        if (classBookChapter != null) {
            // Blanked to empty strings rather than null, so the isEmpty check in onCreateView will
            // not reload chapters if the view is rebuilt.
            classBookChapter.setTextbook_id("");
            classBookChapter.setTextbook_name("");
        }
        if (chapterListener != null) {
            chapterListener.onCancelChapter();
        }
    }

    /**
     * 返回箭头  清空已选的教材
     *
     * @param view
     */
    public void onBackChapter(View view) {
        //清空已选的教材
        if (classBookChapter != null) {
            // Same clearing as cancel; only the host callback differs.
            classBookChapter.setTextbook_id("");
            classBookChapter.setTextbook_name("");
        }
        if (chapterListener != null) {
            chapterListener.onBackChapter();
        }
    }

    /**
     * 显示筛选条件
     *
     * @param view
     */
    public void showFilter(View view) {

        // Uses the Activity's manager, so R.id.filter_container is looked up in the Activity's
        // views. replace removes any filter fragment already shown there, and addToBackStack lets
        // Back pop it.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The current bean and the course name from the arguments are handed to the filter.
        filterFragment = FaqClassSettingBookChapterFilterFragment.newInstance(classBookChapter,courseName );
        ft.replace(R.id.filter_container, filterFragment, FaqClassSettingBookChapterFilterFragment.class.getName());
        ft.addToBackStack(FaqClassSettingBookChapterFilterFragment.class.getName());
        ft.commit();
    }

    @Override
    public void onFilterChanged(RoleMaterialBean.ClassBookChapter filters) {
    }

    @Override
    public void onFilterReset() {

    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Rejects the host at attach time, throwing unless the Activity implements
        // OnChapterFragmentListener.
        if (context instanceof FaqCenterBookChapterFragment.OnChapterFragmentListener) {
            chapterListener = (FaqCenterBookChapterFragment.OnChapterFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChapterFragmentListener");
        }
    }

    /**
     * 创建视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq_center_book_chapter, container, false);
        initViews(view);
        fragmentManager = getActivity().getSupportFragmentManager(); // 获取 FragmentManager


        // Arguments that already name a textbook start the chapter load here, once the hint views
        // exist. containerId is passed as null, so the stored container id is replaced with null.
        if (this.classBookChapter != null && !TextUtils.isEmpty(classBookChapter.getTextbook_id())) {
            setBookInfo(classBookChapter.getTextbook_id(), null, classBookChapter.getTextbook_name(), classBookChapter.getCourse(),  classBookChapter.getEdu_period(), classBookChapter.getTitle());
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        // Dispatches the four buttons wired in initViews; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.tv_cancel://取消
                ALog.i("TAG456", "onChapterCancel: 点击了1-取消");
                onCancelChapter(v);
                break;
            case R.id.tv_sure://确定
                ALog.i("TAG456", "onChapterCancel: 点击了1-确定");
                onConfirm(v);
                break;
            case R.id.iv_back:
                onBackChapter(v);
                break;
            case R.id.tv_more_textbook:
                showFilter(v);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //教材
            classBookChapter = (RoleMaterialBean.ClassBookChapter) getArguments().getSerializable("class_book_chapter");
            ALog.i("TAG123", "onCreate: " + (classBookChapter != null ? classBookChapter.getTextbook_id() : null));
            courseName = getArguments().getString("course");

            if (classBookChapter != null && !TextUtils.isEmpty(classBookChapter.getChapterId())) {
                classBookChapter.getChapterId();
            }

        }
    }
}
