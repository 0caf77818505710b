/*
 * Shows the signed-in student's profile as a read-only list of label and value rows under a header
 * holding the avatar. initView finds the list, adds the header, builds the rows from
 * AppPreferences and then attaches NameValueAdapter. Pull-refresh and load-more are turned off
 * because the list never changes.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.NameValueAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonDetailActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private NameValueAdapter infoAdapter;
    private List<NameValue> infoList;
    private android.view.View headerView;
    private ImageView headImage;

    /**
     * Rows appear in insertion order: real name, gender, class, grade, school, school district,
     * administrative area.
     */
    private void initInfoList() {
        infoList = new ArrayList<>();
        infoList.add(new NameValue("真实姓名",AppPreferences.getInstance().getRealName()));
        String gender=AppPreferences.getInstance().getSex();
        // Any value other than "男" or "女", including null, is shown as "未知".
        gender=("男".equals(gender)|| "女".equals(gender))?gender:"未知";
        infoList.add(new NameValue("性别", gender));
        infoList.add(new NameValue("班级", AppPreferences.getInstance().getClassName()));
        // Grade is stored as a code and converted to a display name through CodeDBManager.
        infoList.add(new NameValue("年级", CodeDBManager.getManager().getNameByCode(AppPreferences.getInstance().getGrade())));
        infoList.add(new NameValue("学校",AppPreferences.getInstance().getSchoolName()));
        infoList.add(new NameValue("所属学区",AppPreferences.getInstance().getSchoolDistrictName()));
        infoList.add(new NameValue("行政区域",AppPreferences.getInstance().getAreaName()));
    }

    private void initHeader() {
        headerView = getLayoutInflater().inflate(R.layout.header_mine, null);
        // The header fills the width and has a fixed height taken from normal_105.
        android.view.ViewGroup.LayoutParams cardParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.normal_105));
        headerView.setLayoutParams(cardParams);
        recyclerView.addHeaderView(headerView);
        headImage = headerView.findViewById(R.id.head_img);
        // Placeholder avatar: the woman icon only for "女"; any other value, including unknown,
        // gets the man icon.
        int genderRes="女".equals(AppPreferences.getInstance().getSex())?R.mipmap.icon_head_portrait_woman: R.mipmap.icon_head_portrait_man;
        String headUrl= UrlUtils2.getFullUrl(AppPreferences.getInstance().getHeadImg());
        ImageLoader.getInstance().loadImage(this,headUrl,genderRes,headImage);
    }

    private void initView() {
        setTitleText(R.string.person_info);
        recyclerView = findViewById(R.id.recycler_view);
        // recyclerView must be found first, because initHeader adds the header to it.
        initHeader();
        initInfoList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        infoAdapter = new NameValueAdapter(this, infoList);
        recyclerView.setAdapter(infoAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        initView();
    }

}
