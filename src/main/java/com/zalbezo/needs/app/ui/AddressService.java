/*
 * Refreshes the local province and city tables. Each start request spawns a background thread that
 * clears the stored addresses, pulls the province list and then the city list through SaveAddress,
 * and saves every entry through AddressDBHandle. The service offers no binding. The list fields
 * are reassigned by each run.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalbezo.needs.app.ui.base.SaveAddress;
import com.zalbezo.needs.logic.Model.NDAddressModel;
import com.zalbezo.needs.logic.db.AddressDBHandle;

import java.util.List;

//获取省市信息服务

public class AddressService extends Service {
	
	private Context mContext;
	private AddressDBHandle db;
	private List<NDAddressModel> provinceList;     //省列表
	private List<NDAddressModel> cityList;
	    
	    @Override
	    public IBinder onBind(Intent intent) {
	        // Returning null means clients cannot bind; the service is used only through start
	        // requests.
	        return null;
	    }
	    
	    @Override
	    public void onCreate() {
	        super.onCreate();
	        mContext = this;
	    }
	 
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
	 
	    @Override
	    public void onStart(Intent intent, int startId) {
	        super.onStart(intent, startId);
	        // Each start request launches a new thread, so the clearing and saving never run on
	        // the main thread.
	        new Thread(new Runnable() {
	        	public void run() {
	        		db = new AddressDBHandle(mContext);
	        		SaveAddress save = new SaveAddress();
		        	//清空旧数据，重新拉取省市信息并存入数据库
	        		db.deleteAddress(mContext);
	        		provinceList = save.pullSaveProvince(mContext);
	        		// A null or empty province list skips saving and moves straight on to the
	        		// cities.
	        		if(provinceList != null && provinceList.size() > 0){
	        			for (NDAddressModel province : provinceList) {
	        				db.saveProvince(province);      		
	        			}		        			
	        		}
	        		cityList = save.pullSaveCity(mContext);
	        		if(cityList != null && cityList.size() > 0){
	        			for (NDAddressModel city : cityList) {
	        				db.saveCity(city);      			        		
	        			}		        			
	        		}
	        	}
	        }).start();
	    }
}
