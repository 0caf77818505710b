/*
 * Shows a textbook's chapters as an expandable three-level tree and reports the user's checked
 * chapters back to the host activity. The material id held by the ClassBookChapter argument is
 * posted to getMaterialUnits. A non-empty reply is turned by showChapters and buildChapterTree
 * into TreeNode lists of ModuleNode, UnitNode and SectionNode for a TreeAdapter, while a failed or
 * empty reply shows the hint frame instead. Confirming walks that tree, writes the chosen ids and
 * name into the same ClassBookChapter and passes it to ChapterListener; cancel and back first
 * blank its textbook id and name. The host activity must implement ChapterListener, and
 * loadChapters, setChapter and the click handlers rely on the views bound in onCreateView.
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
import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialUnitBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialUnitChildrenBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ModuleNode;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ModuleRenderer;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.NodeData;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.NodeRenderer;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.SectionNode;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.SectionRenderer;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TreeNode;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.UnitNode;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.UnitRenderer;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.TreeAdapter;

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

/**
 * Besides the filter listener, the fragment handles clicks on its own views through onClick.
 */
public class FaqCenterBookChapter2Fragment extends Fragment      implements FaqClassSettingBookChapterFilter2Fragment.ChapterFilterListener, View.OnClickListener
{
    private TextView cancelText;
    private RecyclerView recyclerView;
    private TreeAdapter adapter;

    /**
     * Module node being filled while buildChapterTree walks one top-level unit; it is added to
     * chapterNodes after its children are attached.
     */
    private TreeNode<ModuleNode> currentNode;
    /**
     * Level tag handed to each new node. buildChapterTree switches it to "second" and "thirdly" as
     * it reaches deeper entries, and as a field its value carries over between loop iterations and
     * between calls.
     */
    String currentLevel = "first";
    /**
     * Top-level rows of the tree: a leading "all" row followed by one module per valid unit. Both
     * the adapter and collectSelectedIds read this list, and showChapters replaces it on every
     * successful load.
     */
    private List<TreeNode> chapterNodes = new ArrayList<>();

    /**
     * Chapter state shared with the host. It is set from the arguments or by setChapter, blanked
     * by cancel and back, and filled with chapter id, name and ids on confirm.
     */
    private RoleMaterialBean.ClassBookChapter classBookChapter;
    private String course;
    private ChapterListener listener;
    private FragmentManager fragmentManager;
    private TextView hintText;
    private FrameLayout hintFrame;
    /**
     * Most recent textbook picker pushed by onMoreTextbookClicked.
     */
    private FaqClassSettingBookChapterFilter3Fragment fragment;
    /**
     * Last non-empty unit list returned by the API.
     */
    private List<MaterialUnitBean> mDatas;
    /**
     * Ids gathered by the last confirm, kept free of duplicates; a new list is made before each
     * walk.
     */
    private List<String> selectedIds = new ArrayList<>();

    @Override
    public void onFilterChosen(RoleMaterialBean.ClassBookChapter classBookChapter)
    {


    }

    @Override
    public void onFilterCleared()
    {

    }

    /**
     * Callbacks to the host activity, which onAttach requires to implement this interface.
     */
    public interface ChapterListener
    {
        /**
         * Receives the shared chapter only after its chapterIds list holds at least one id.
         */
        public void onChapterSelected(RoleMaterialBean.ClassBookChapter classBookChapter);

        public void onChapterCancel();

        public void onChapterBack();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FaqCenterBookChapter2Fragment.
     */
    public static FaqCenterBookChapter2Fragment newInstance(RoleMaterialBean.ClassBookChapter classBookChapter,String course)
    {
        FaqCenterBookChapter2Fragment fragment = new FaqCenterBookChapter2Fragment();
        Bundle args = new Bundle();

        // Bundle.putSerializable takes a Serializable, so the chapter travels in the arguments
        // under "class_book_chapter". onCreate reads it back with the same key, so the keys in
        // both places must match.
        args.putSerializable("class_book_chapter", classBookChapter);
        args.putString("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches the four views wired in initViews; any other id falls through with no action.
        switch (view.getId())
        {
            case R.id.iv_back:
                onBackClicked(view);
                break;
            case R.id.tv_more_textbook:
                onMoreTextbookClicked(view);
                break;
            case R.id.tv_cancel:
                ALog.i("TAG456", "onChapterCancel: 点击了1-取消");
                onCancelClicked(view);
                break;

            case R.id.tv_sure:
                ALog.i("TAG456", "onChapterCancel: 点击了1-确定");
                onSureClicked(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            classBookChapter = (RoleMaterialBean.ClassBookChapter) getArguments().getSerializable("class_book_chapter");
            ALog.i("TAG123", "onCreate: "+(classBookChapter != null ? classBookChapter.getTextbook_id() : null));
            course = getArguments().getString("course");
            if (classBookChapter != null && !TextUtils.isEmpty(classBookChapter.getChapterId())) {
                classBookChapter.getChapterId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_faq_center_book_chapter, container, false);
        initViews(view);
        // This is the activity's fragment manager, not the child manager, so onMoreTextbookClicked
        // swaps a container in the activity's layout.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Without a chapter nothing is requested; setChapter can supply one later and trigger the
        // load itself.
        if(null != classBookChapter)
        {
            loadChapters();
        }
        return view;
    }

    /**
     * 加载API章节数据
     */
    private void loadChapters()
    {
        // Every path that finds nothing to show makes the hint frame visible with the same
        // no-chapters message.
        if (classBookChapter == null) {
            hintFrame.setVisibility(View.VISIBLE);
            hintText.setText("该教材暂无章节");
            return;
        }
        MaterialBean material = classBookChapter.getMaterialBean();
        if (material == null || TextUtils.isEmpty(material.getId())) {
            hintFrame.setVisibility(View.VISIBLE);
            hintText.setText("该教材暂无章节");
            return;
        }
        // The request body carries only the material id, e.g. {materialId: m1}.
        Map<String, Object> body = new HashMap<>();
        body.put("materialId", material.getId());
        ApiClient.create(TeachingMaterialApi.class).getMaterialUnits(body).enqueue(new Callback<List<MaterialUnitBean>>()
        {
            @Override
            public void onFailure(Call<List<MaterialUnitBean>> call, Throwable throwable)
            {
                hintFrame.setVisibility(View.VISIBLE);
                hintText.setText("该教材暂无章节");
            }

            @Override
            public void onResponse(Call<List<MaterialUnitBean>> call, Response<List<MaterialUnitBean>> response)
            {
                // The reply can arrive after the fragment has been detached. Returning here keeps
                // showChapters, which calls getString, from running without a host.
                if (!isAdded())
                {
                    return;
                }
                // Only a successful reply with at least one unit builds the tree. An error code, a
                // null body or an empty list falls through to the hint.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0)
                {
                    mDatas = response.body();
                    hintFrame.setVisibility(View.GONE);
                    showChapters(mDatas);
                } else
                {
                    hintFrame.setVisibility(View.VISIBLE);
                    hintText.setText("该教材暂无章节");
                }
            }
        });
    }


    /**
     * 展示章节数据
     */
    private void showChapters(List<MaterialUnitBean> data)
    {
        // A fresh list, so nodes and check marks from any earlier load are dropped.
        chapterNodes = new ArrayList<>();
        // Leading row labelled by the "all" string resource; it has no children, and the modules
        // are its siblings rather than its descendants.
        TreeNode<ModuleNode> firstNode = new TreeNode<>(new ModuleNode(
                getString(R.string
                                  .slp_res_center_filter_all_text),
                "",
                ""));
        chapterNodes.add(firstNode);
        buildChapterTree(data);
    }

    /**
     * 构建章节树
     *
     * @param data
     */
    private void buildChapterTree(List<MaterialUnitBean> data)
    {
        // Reached only for a null or empty list; otherwise each unit becomes a module row.
        if (data == null || data.size() <= 0)
        {
            hintFrame.setVisibility(View.VISIBLE);
            hintText.setText("该教材暂无章节");

        } else
        {
            for (MaterialUnitBean first : data)
            {
                // Top-level units missing an id or a module name are skipped, as are second-level
                // entries missing an id or a unit name further down.
                if (null != first
                        && !TextUtils.isEmpty(first.getId())
                        && !TextUtils.isEmpty(first.getModule()))
                {
                    // For a unit {id 7, module "Unit 1", children [{id 8, unit "Lesson 1",
                    // children [{id 9}]}]}, this builds ModuleNode 7 whose UnitNode child 8 holds
                    // SectionNode child 9.
                    currentNode = new TreeNode<>(new ModuleNode(first.getModule(), String.valueOf(first.getId()), currentLevel));
                    if (first.getChildren() != null && first.getChildren().size() > 0)
                    {
                        currentLevel = "second";
                        for (MaterialUnitChildrenBean second : first.getChildren())
                        {
                            if (null == second
                                    || TextUtils.isEmpty(second.getId())
                                    || TextUtils.isEmpty(second.getUnit()))
                            {
                                continue;
                            }
                            TreeNode<UnitNode> secondNode = new TreeNode<>(new UnitNode(second.getUnit(), String.valueOf(second.getId()), currentLevel));
                            currentNode.addChild(secondNode);
                            if (second.getChildren() != null && second.getChildren().size() > 0)
                            {
                                currentLevel = "thirdly";
                                for (MaterialUnitChildrenBean thirdly : second.getChildren())
                                {
                                    // Third-level entries become SectionNode leaves; the tree
                                    // built here goes no deeper than three levels.
                                    TreeNode<SectionNode> thirdlyNode = new TreeNode<>(new SectionNode(thirdly.getUnit(), String.valueOf(thirdly.getId()), currentLevel));
                                    secondNode.addChild(thirdlyNode);
                                }
                            }
                        }
                    }
                    // The module joins chapterNodes even when none of its children were valid.
                    chapterNodes.add(currentNode);
                }
                // The adapter receives the module, unit and section renderers together, matching
                // the three node types built above.
                adapter = new TreeAdapter(chapterNodes, Arrays.asList(new ModuleRenderer(), new UnitRenderer(), new SectionRenderer())) {
                    @Override
                    public void onToggle(NodeRenderer.NodeViewHolder holder, View view, boolean expand, TreeNode node) {
                        // Expanding refreshes after a 100 ms delay through refreshAdapterDelayed,
                        // while collapsing refreshes at once.
                        if(expand)
                        {
                            refreshAdapterDelayed(node);
                        }else
                        {
                            adapter.refresh();
                        }
                    }

                    @Override
                    public void onToggleView(NodeRenderer.NodeViewHolder holder, View view, boolean expand, TreeNode node) {
                        // ivNode is rotated 90 degrees while a node is expanded and returned to 0
                        // when it is collapsed.
                        float rotate = expand ? 90 : 0;
                        holder.findViewById(R.id.ivNode).setRotation(rotate);
                    }

                    @Override
                    public void onSelect(NodeRenderer.NodeViewHolder holder, View view, boolean selected, TreeNode node) {

                    }
                };
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // 设置 TreeView 适配器
                recyclerView.setAdapter(adapter);
                adapter.initNodes();
            }
        }
    }

    /**
     * 延迟刷新 TreeView 适配器
     */
    private void refreshAdapterDelayed(TreeNode node)
    {
        // The no-argument Handler binds to the calling thread's Looper, so the refresh runs on the
        // thread that made the toggle callback, 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
            }
        }, 100); // 延迟 100ms
    }

    /**
     * Binds the recycler, hint frame and hint text used by loadChapters and buildChapterTree.
     * Clicks on back, more textbook, cancel and sure are sent to onClick.
     */
    private void initViews(View view)
    {
        ImageView backImg = view.findViewById(R.id.iv_back);
        backImg.setOnClickListener(this);
        TextView textbookView = view.findViewById(R.id.tv_more_textbook);
        textbookView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.slp_res_chapter_recycler);
        cancelText = view.findViewById(R.id.tv_cancel);
        hintText = view.findViewById(R.id.frame_hint_txt);
        hintFrame = view.findViewById(R.id.frame_hint);
        cancelText.setOnClickListener(this);
        TextView sureText = view.findViewById(R.id.tv_sure);
        sureText.setOnClickListener(this);
    }

    /**
     * Copies the picked textbook into the shared chapter, creating one if none exists, then
     * reloads. selectedClassBookChapter must not be null, and the views from onCreateView must
     * exist because loadChapters writes to the hint frame.
     */
    public void setChapter(RoleMaterialBean.ClassBookChapter selectedClassBookChapter)
    {
        if (classBookChapter == null) {
            classBookChapter = new RoleMaterialBean.ClassBookChapter();
        }
        classBookChapter.setContainerId(selectedClassBookChapter.getContainerId());
        classBookChapter.setTextbook_id(selectedClassBookChapter.getTextbook_id());
        classBookChapter.setTextbook_name(selectedClassBookChapter.getTextbook_name());
        classBookChapter.setTitle(selectedClassBookChapter.getTitle());
        classBookChapter.setEdu_period(selectedClassBookChapter.getEdu_period());
        // The course is stored as the code that CodeDBManager maps the picked course name to, not
        // as the name itself.
        String courseCode = CodeDBManager.getManager().getCodeByName(selectedClassBookChapter.getCourse());
        classBookChapter.setCourse(courseCode);

        classBookChapter.setMaterialBean(selectedClassBookChapter.getMaterialBean());
        loadChapters();
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context)
    {
        super.onAttach(context);
        // A host that is not a ChapterListener fails at attach time with a RuntimeException.
        if (context instanceof ChapterListener) {
            listener = (ChapterListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChapterFragmentListener");
        }
    }

    /**
     * Confirm rebuilds selectedIds from chapterNodes and stores them on the shared chapter even
     * when empty. It notifies the host only if at least one id was found and shows a toast
     * otherwise. classBookChapter must be non-null here.
     */
    private void onSureClicked(View view)
    {
        if (listener != null) {
            selectedIds = new ArrayList<>();
            collectSelectedIds(chapterNodes);
            classBookChapter.setChapterIds(selectedIds);
            if(selectedIds.size()>0)
            {
                listener.onChapterSelected(classBookChapter);
            }else
            {
                Toast.makeText(getActivity(),"请选择教材",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Blanks the shared textbook id and name before telling the host, so later readers of that
     * same object see no textbook.
     */
    public void onCancelClicked(View view) {
        if(null != classBookChapter)
        {
            classBookChapter.setTextbook_id("");
            classBookChapter.setTextbook_name("");
        }
        if (listener != null) {
            listener.onChapterCancel();
        }
    }

    /**
     * Clears the shared textbook id and name the same way as onCancelClicked, then reports back
     * instead of cancel.
     */
    public void onBackClicked(View view) {
        if(null != classBookChapter)
        {
            classBookChapter.setTextbook_id("");
            classBookChapter.setTextbook_name("");
        }
        if (listener != null) {
            listener.onChapterBack();
        }
    }

    /**
     * Replaces the activity's filter_container with a textbook picker built from the current
     * chapter and course. The transaction is tagged with the Filter2 class name but pushed on the
     * back stack under the Filter3 name.
     */
    public void onMoreTextbookClicked(View view) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = FaqClassSettingBookChapterFilter3Fragment.newInstance(classBookChapter, course);
        ft.replace(R.id.filter_container, fragment, FaqClassSettingBookChapterFilter2Fragment.class
                .getName());
        ft.addToBackStack(FaqClassSettingBookChapterFilter3Fragment.class.getName());
        ft.commit();
    }

    /**
     * 从树中递归收集选中节点及其所有子孙节点的 id，并添加到 selectedIds 中
     *
     * @param nodes 需要遍历的节点列表
     */
    private void collectSelectedIds(List<TreeNode> nodes)
    {
        // A checked node adds its own id and, through collectAllIds, every descendant id; an
        // unchecked node is searched for checked descendants instead. With module M checked over
        // unit U and sections S1 and S2, plus an unchecked module N whose leaf unit V is checked,
        // selectedIds becomes [M, U, S1, S2, V].
        for (TreeNode child : nodes) {
            if (child.isSelected()) {
                String id = null;
                NodeData nodeData = child.getContent();
                if (nodeData instanceof ModuleNode)
                {
                    ModuleNode moduleNode = (ModuleNode) nodeData;
                    id = moduleNode.getId();
                    classBookChapter.setChapterName(moduleNode.getName());
                }else if (nodeData instanceof UnitNode)
                {
                    UnitNode unitNode = (UnitNode) nodeData;
                    id = unitNode.getId();
                    classBookChapter.setChapterName(unitNode.getName());
                }else if (nodeData instanceof SectionNode)
                {
                    SectionNode sectionNode = (SectionNode) nodeData;
                    id = sectionNode.getId();
                    classBookChapter.setChapterName(sectionNode.getName());
                }
                // The contains check keeps ids unique, so a checked node under a checked parent is
                // not added twice.
                if(!selectedIds.contains(id))
                {
                    selectedIds.add(id);
                }
                // chapterId and chapterName are overwritten by each checked node, so after the
                // walk they hold the last checked node in tree order, V in the example above.
                classBookChapter.setChapterId(id);
                if(null != child.getChildList())
                {
                    collectAllIds(child.getChildList());
                }
            } else {
                if (child.getChildList() != null) {
                    collectSelectedIds(child.getChildList());
                }
            }
        }
    }

    /**
     * 从树中递归收集所有节点的 id，并添加到 selectedIds 中
     */
    private void collectAllIds(List<TreeNode> nodes)
    {
        // Adds every node's id depth-first, whatever its checked state, and leaves chapterId and
        // chapterName untouched.
        for (TreeNode child : nodes)
        {
            String id = null;
            NodeData nodeData = child.getContent();
            if (nodeData instanceof ModuleNode)
            {
                ModuleNode moduleNode = (ModuleNode) nodeData;
                id = moduleNode.getId();
            } else if (nodeData instanceof UnitNode)
            {
                UnitNode unitNode = (UnitNode) nodeData;
                id = unitNode.getId();
            } else if (nodeData instanceof SectionNode)
            {
                SectionNode sectionNode = (SectionNode) nodeData;
                id = sectionNode.getId();
            }
            if (!selectedIds.contains(id))
            {
                selectedIds.add(id);
            }

            if (child.getChildList() != null)
            {
                collectAllIds(child.getChildList());
            }
        }
    }

}
