/*
 * Shows the province rows from the local address database as a pickable list and returns the one
 * chosen. onCreate reads the rows with getAddress("province", 1), copies each model into a string
 * map, and a SimpleAdapter shows only each row's subname. Tapping a row saves that subname as the
 * user's address through NDSaveData, returns it to the caller in an "area" extra with RESULT_OK
 * and finishes. The back image finishes without setting a result.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.NDAddressModel;
import com.zalbezo.needs.logic.db.AddressDBHandle;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonAddressActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Points at the most recently created instance; onCreate assigns it.
	 */
	public static PersonAddressActivity instance = null;
	private ImageView back;
	private ListView listview;
	private Context mContext;
	private AddressDBHandle db;
	/**
	 * Kept as a field because the click listener indexes it by list position. The adapter rows
	 * line up with it because both are built in the same loop order.
	 */
	private List<NDAddressModel> provinceList=new ArrayList<NDAddressModel>();
	private int uid=Contants.DEFAULT_UID;private int provincelist_id;
	private String provincelist_name;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_address_layout);
		mContext=this;
		instance=this;
		if(getIntent().getExtras()!=null){
			// Seeds the chosen name from the caller's "address" extra; a tap on a row overwrites
			// it.
			provincelist_name=getIntent().getExtras().getString("address");
		}
		try {
			// Everything below sits in one try whose catch is empty. The UID is parsed last, so one
			// that fails to parse leaves the list and the back button wired.
			back=(ImageView) findViewById(R.id.left_img);
			back.setOnClickListener(this);
			listview=(ListView) findViewById(R.id.addresslist);
			db=new AddressDBHandle(mContext);
			if(db!=null){
				List<Map<String,String>> arrayList= new ArrayList<Map<String,String>>();
				provinceList=db.getAddress("province", 1);
				for (NDAddressModel address : provinceList) {
					Map<String,String> map=new HashMap<String,String>();
					 map.put("id", ""+address.getId());
				     map.put("name", address.getName());
				     map.put("subname", address.getSubname());
				     map.put("pid", ""+address.getPid());
				     map.put("type", "province");
				     map.put("pinyin", address.getPinyin());
				     map.put("areano", ""+address.getAreano());
				     map.put("od", ""+address.getOd());
				     arrayList.add(map);		
				}
				// Only the "subname" key is bound to a view, so it is the one value shown per row;
				// the other map entries are carried along but not displayed.
				SimpleAdapter adpter=new SimpleAdapter(mContext, arrayList,
						R.layout.address_itemlist_layout,
						new String[] {"subname"}, new int[] {R.id.address_name });
				listview.setAdapter(adpter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position maps straight into provinceList: tapping the third row
						// (position 2) returns the third model's subname.
						provincelist_name=provinceList.get(position).getSubname();
						NDSaveData.EditUserInfo(Contants.ADDRESS, provincelist_name, mContext);
						Intent intent=new Intent();
						intent.putExtra("area", provincelist_name);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					
				});
		}
			// The stored UID is read back as text and parsed into uid, which keeps
			// Contants.DEFAULT_UID if the parse throws.
			uid=Integer.parseInt(NDSaveData.getUserInfo(Contants.UID, mContext).toString());
		} catch (Exception e) {
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			finish();
			break;
		
		default:
			break;

		}
	}
}
