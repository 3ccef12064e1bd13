/*
 * Shows a course list for one academy and lets the user filter it by category or change its sort
 * order. onCreate reads the optional category, academy, title and recommended values from the
 * launching Intent, adds or recovers the list fragment, and starts a request for the category
 * tree. Tapping the category or sort button opens a popup menu under it; picking an entry passes
 * the entry's key to the fragment and asks it to reload. The category menu holds only what the
 * request callback put into categoryItems, so it stays empty until that request succeeds with
 * data.
 */
package com.zalbezo.needs.app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.app.view.NDCourseListFragment;
import com.zalbezo.needs.app.view.PopMenuItemView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.logic.Model.GetCoursecategorylist;
import com.zalbezo.needs.logic.Model.NDMenuItem;
import com.zalbezo.needs.logic.Model.coursecategory;
import com.zalbezo.needs.logic.Model.coursecategorychild;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class NDCourseListActivity extends FragmentActivity implements
		View.OnClickListener {

	/** 课程分类 **/
	private String categoryId;
	/** 订阅号 **/
	private String academyId;
	/** 订阅号名称 */
	private String academyname;
	/** 推荐 */
	private String recommended;

	/** 分类按钮 */
	private ImageView categoryImgBtn;
	/** 排序按钮 */
	private ImageView sortImgBtn;
	/** 数据显示界面 */
	private NDCourseListFragment courseListFragment;
    /** 弹出分类菜单项  */
	private List<NDMenuItem> categoryItems = new ArrayList<NDMenuItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nd_course_list_activity);

		// 解析传递过来的Bundle
		Bundle bundle = getIntent().getExtras();
		// Each extra is optional: a missing key leaves its field null, and that null is passed
		// unchanged to the fragment and to the category request. toString() lets non-String extras
		// work too.
		if (bundle.containsKey(Contants.CATEGORY_ID)) {
			categoryId = bundle.get(Contants.CATEGORY_ID).toString();
		}
		if (bundle.containsKey(Contants.ACADEMY_ID)) {
			academyId = bundle.get(Contants.ACADEMY_ID).toString();
		}
		if (bundle.containsKey(Contants.ACADEMY_NAME)) {
			academyname = bundle.get(Contants.ACADEMY_NAME).toString();
		}
		if (bundle.containsKey(Contants.RECOMMENDED)) {
			recommended = bundle.get(Contants.RECOMMENDED).toString();
		}

		// 设置按钮
		categoryImgBtn = (ImageView) findViewById(R.id.imageview_above_category);
		categoryImgBtn.setOnClickListener(this);
		sortImgBtn = (ImageView) findViewById(R.id.imageview_above_more);
		sortImgBtn.setOnClickListener(this);
		ImageView close = (ImageView) findViewById(R.id.course_list_close);
		close.setOnClickListener(this);
		// 设置标题
		TextView titleTxt = (TextView) findViewById(R.id.tv_above_title);
		titleTxt.setText(academyname);
		
		// On first creation a new fragment is added. After recreation the fragment manager has
		// already restored the old one, so adding again would stack a second list. Looking it up
		// by container id makes later sort and filter calls reach the fragment that is on screen.
		if (savedInstanceState == null) {
			courseListFragment = NDCourseListFragment.newInstance(categoryId,
					academyId, recommended);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.course_list_container, courseListFragment)
					.commit();
		} else {
			// 界面重建时取回系统恢复的列表界面
			courseListFragment = (NDCourseListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.course_list_container);
		}
		//提前获取是否显示分类
		isShowCategoryMenu();
	}
	/**
	 * 是否显示课程分类按钮
	 */
	private void isShowCategoryMenu(){
		NDCourseImpl courseImp=new NDCourseImpl();
		// Only a success code changes anything. Non-empty data rebuilds the menu items, and empty
		// or null data hides the category button. The empty, network-failure and other codes leave
		// both the button and categoryItems as they were.
		courseImp.course_category_list(academyId, categoryId, new NDAnalyzeBackBlock<GetCoursecategorylist>() {

			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					GetCoursecategorylist data) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
						.getResultCode()) {
					if(data!=null&&data.size()>0){
						// Clearing first keeps a repeated request from adding every entry twice.
						categoryItems.clear();
						NDMenuItem menuItem = new NDMenuItem();
						for(coursecategory category:data){
							menuItem = new NDMenuItem();
							menuItem.setKey(category.getId());
							menuItem.setShowName(category.getName());
							categoryItems.add(menuItem);
							// The two-level tree is flattened into one list: each category, then
							// its children indented with two tabs. For example, category A with
							// children B and C gives A, "\t\tB", "\t\tC". Both kinds keep their
							// own id as the key, so a parent or a child can be picked as the
							// filter.
							if(category.getChilds()!=null){
								for(coursecategorychild child:category.getChilds()){
									menuItem = new NDMenuItem();
									menuItem.setKey(child.getId());
									menuItem.setShowName("\t\t"+child.getName());
									categoryItems.add(menuItem);
								}
							}
						}
					}else{
						//为空是 隐藏课程分类
						categoryImgBtn.setVisibility(View.GONE);
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
						.getResultCode()) {

				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
						.getResultCode()) {

				} else {

				}
			}

		}, this);
	}
	/**
	 * 显示课程分类
	 */
	private void ShowCategoryMenu(){
		
		PopMenuItemView<NDMenuItem> view = new PopMenuItemView<NDMenuItem>(this,categoryItems);
        final PopupWindow pop = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // Outside touches only dismiss a PopupWindow when it has a background, so an empty
        // drawable is set.
        pop.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        findViewById(R.id.imageview_above_category).getLocationOnScreen(location);
        //这里简单的算了一下偏移量，若要精确测量，请调用measure()方法
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // x counts from the screen's left edge, aiming to end the popup one margin short of the
        // right side.
        int xPos= (int) (windowManager.getDefaultDisplay().getWidth()-pop.getWidth()-getResources().getDimension(R.dimen.popupWindow_margin));
        // y puts the popup's top just under the button. For example, a button whose top is at 100
        // px and whose height is 48 px gives y = 148.
        int yPos =  location[1]+findViewById(R.id.imageview_above_category).getHeight();
        view.setListener(new PopMenuItemView.OnPopItemClickListener() {
			
			@Override
			public void onPopItemClick(int itemindex,Object object) {
				NDMenuItem item=(NDMenuItem) object;
				if(item!=null){
					sortCourseByCategory(item.getKey());
				}
				// The popup closes on every click, even when the item is null and no filter is
				// applied.
				pop.dismiss();
			}
		});
        // NO_GRAVITY makes x and y offsets from the screen's top-left corner.
        pop.showAtLocation((View) findViewById(R.id.imageview_above_category), Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * 筛选子节点课程
	 * @param key
	 */
	protected void sortCourseByCategory(String key) {
		// The key must be set before getNewData so that the reload uses the new category.
		courseListFragment.setCategoryType(key);
		courseListFragment.getNewData();
	}

	/**
	 * Builds a fixed menu of three sort keys: latest, hitNum and Rating. It is placed and wired
	 * like the category menu, but anchored under the sort button.
	 */
	private void ShowPopMenu() {
		List<NDMenuItem> items=new ArrayList<NDMenuItem>();
		NDMenuItem lastitem = new NDMenuItem();
		lastitem.setKey("latest");
		lastitem.setShowName("发布日期最新");
		items.add(lastitem);
		NDMenuItem vistitem = new NDMenuItem();
		vistitem.setKey("hitNum");
		vistitem.setShowName("访问量最大");
		items.add(vistitem);
		NDMenuItem ratitem = new NDMenuItem();
		ratitem.setKey("Rating");
		ratitem.setShowName("评价最高");
		items.add(ratitem);
		
		PopMenuItemView<NDMenuItem> view = new PopMenuItemView<NDMenuItem>(this,items);
        final PopupWindow pop = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        findViewById(R.id.imageview_above_more).getLocationOnScreen(location);
        //这里简单的算了一下偏移量，若要精确测量，请调用measure()方法
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int xPos= (int) (windowManager.getDefaultDisplay().getWidth()-pop.getWidth()-getResources().getDimension(R.dimen.popupWindow_margin));
        int yPos =  location[1]+findViewById(R.id.imageview_above_more).getHeight();
        view.setListener(new PopMenuItemView.OnPopItemClickListener() {
			
			@Override
			public void onPopItemClick(int itemindex,Object object) {
				NDMenuItem item=(NDMenuItem) object;
				if(item!=null){
					sortCourseByType(item.getKey());
				}
				pop.dismiss();
			}
		});
        pop.showAtLocation((View) findViewById(R.id.imageview_above_more), Gravity.NO_GRAVITY, xPos, yPos);
	}

/**
 * 按所选类型排序
 */
	protected void sortCourseByType(String type) {
		// An empty key is ignored so the current sort order stays. The category path has no such
		// check.
		if(!StringUtils.isEmpty(type)){
			courseListFragment.setSortType(type);
			courseListFragment.getNewData();
		}
	}

	@Override
	public void onClick(View view) {
		// The three views whose listeners were set in onCreate are routed here by id.
		switch (view.getId()) {
		case R.id.imageview_above_category:
			ShowCategoryMenu();
			break;
		case R.id.imageview_above_more:
			ShowPopMenu();
			break;
		case R.id.course_list_close:
			// The close button ends the activity.
			finish();
			break;
		}
	}
}
