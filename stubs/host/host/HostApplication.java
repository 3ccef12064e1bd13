/*
 * The host's part before the app's own start code runs, as a device would have it: the stand-in
 * server is up and its address is in the app's own server setting (NDSaveData.saveServerIP, which
 * NDManger reads into Contants.BASE_DOMAIN at start). Then AppContext, the app's Application,
 * starts as usual. Robolectric names this class through robolectric.properties.
 */
package host;

import com.zalbezo.needs.app.AppContext;
import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.base.NDSaveData;

public class HostApplication extends AppContext {

	@Override
	public void onCreate() {
		// Android's runtime names itself so; libraries (Retrofit) pick their main-thread callbacks by it.
		System.setProperty("java.vm.name", "Dalvik");
		// Each Robolectric test is a new process for the app, but this JVM keeps the app's statics.
		NDManger.destroy();
		// The old process's services went with it: their stop requests are not for this one.
		while (org.robolectric.Shadows.shadowOf(this).getNextStoppedService() != null) {
		}
		// The device has its storage mounted: 16 GB, half of it free.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
				4194304, 2097152, 2097152);
		NDSaveData.saveServerIP(StandInServer.get().address(), this);
		super.onCreate();
	}
}
