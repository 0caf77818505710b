/*
 * Hosts a SerialListFragment of all lessons under a title bar whose right-hand filter button opens
 * a full-screen popup with course and status options. Picking an option dismisses the popup and
 * passes the value to the fragment, which reloads, unless the value equals the last one picked.
 * Activity results are forwarded to the fragment so it can receive its search result.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.adapter.OptionGridAdapter;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;

public class SerialListActivity extends BaseActivity {
	private PopupWindow popupWindow;
	private SerialListFragment listFragment;
	private String currentCourse = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serial_list);
		initFragment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * The popup is built once, lazily. Later calls return early and reuse the same window and the
	 * grid selections made in it.
	 */
	private void initPopupWindow() {
		if (popupWindow != null) return;
		popupWindow = new PopupWindow(this);
		View popView = View.inflate(this, R.layout.pop_layout_screen_live, null);
		popupWindow.setContentView(popView);
		// The root covers the whole screen, so a tap anywhere outside the grids closes the popup.
		popView.findViewById(R.id.pop_root).setOnClickListener(this::onPopupClick);

		GridView gvSubject = popView.findViewById(R.id.gridview);
		// The course labels come from CodeListUtils, and the selected label string is what the
		// fragment later receives.
		String[] list = CodeListUtils.getTypeNames(this, CodeListUtils.courseHssType, R.array.screen_subject);
		OptionGridAdapter subjectAdapter = new OptionGridAdapter(this, list);
		subjectAdapter.setScreenSubjectListener(this::onCourseSelected);
		// The first option in each grid starts out selected.
		subjectAdapter.setSelectedPosition(0);
		gvSubject.setAdapter(subjectAdapter);
		// 状态
		TextView tvState = popView.findViewById(R.id.tv_resource_type);
		tvState.setVisibility(View.VISIBLE);
		tvState.setText("状态");
		GridView gvType = popView.findViewById(R.id.gv_resource_type);
		gvType.setVisibility(View.VISIBLE);
		// The labels are passed to the fragment as-is, and the fragment maps them to status codes
		// there. The first label matches no code, so it sends no status filter.
		String[] strTypes = new String[]{"全部", "进行中", "已完成"};
		OptionGridAdapter typeAdapter = new OptionGridAdapter(this, strTypes);
		typeAdapter.setScreenSubjectListener(this::onStatusSelected);
		typeAdapter.setSelectedPosition(0);
		gvType.setAdapter(typeAdapter);
		
		// A translucent dark backdrop. Together with outside-touchable and focusable, it lets an
		// outside tap or the back key close the popup.
		ColorDrawable dw = new ColorDrawable(0x40000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void initFragment(){
		initTitleBar();
		setTitleText(R.string.serial_course_all);
		showTitleRight();
		setTitleRightText(getString(R.string.ai_filter));
		setTitleRightClickListener(this::onFilterClick);
		listFragment = SerialListFragment.newInstance(SerialListFragment.LIST_TYPE_ALL);
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		tran.add(R.id.fl_container, listFragment);
		tran.commit();
	}

	private void onPopupClick(View v) {
		popupWindow.dismiss();
	}

	private void onCourseSelected(int position, String course) {
		popupWindow.dismiss();
		// currentCourse starts empty, so the first non-empty pick always triggers a reload.
		if(TextUtils.equals(currentCourse, course)) return;
		currentCourse = course;
		listFragment.setCourseFilter(course);
	}

	private void onStatusSelected(int position, String status) {
		popupWindow.dismiss();
		if(TextUtils.equals(currentStatus, status)) return;
		currentStatus = status;
		listFragment.setStatusFilter(status);
	}

	/**
	 * Holds the last status label picked, and starts empty like currentCourse.
	 */
	private String currentStatus = "";

	private void onFilterClick(View v){
		showPopupWindow();
	}

	private void showPopupWindow() {
		initPopupWindow();
		// initPopupWindow has to run first, because popupWindow is null until it does.
		if(popupWindow.isShowing()) return;
		PopupUtils.showAsDropDown(this, popupWindow, titleBar, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on so the fragment can read the search keyword returned under
		// request code 11.
		listFragment.onActivityResult(requestCode, resultCode, data);
	}
}
