/*
 * checkAppUpdate sends one asynchronous request and picks one of three outcomes in the callback. A
 * newer version opens showUpdateDialog. An equal or older version stays silent unless showNoUpdate
 * is set. A missing body or a network failure is reported only when showNoUpdate is set.
 * getVersionCode supplies the installed code that the answer is compared with.
 */
package com.zalbezo.needs.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalbezo.needs.app.bean.Update;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.logic.NDMobileApiClient;
import com.dalvodex.app.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Version check of the settings screen. Asks the server (app_version_check) for the newest
 * version; when its versionCode is above the installed one a dialog shows its name and change log
 * and "update" opens its download address. With showNoUpdate the user also hears when this is the
 * latest version or the check failed.
 */
public class UpdateManager {
	private static UpdateManager updateManager;

	/**
	 * Created on first use and then shared; the instance holds no other state.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void checkAppUpdate(final Context context, final boolean showNoUpdate) {
		// Retrofit runs these callbacks on the Android main thread, which is why the toasts and
		// the dialog are shown directly.
		NDMobileApiClient.getEvvaNixApiClient().checkVersion().enqueue(new Callback<Update>() {
			@Override
			public void onResponse(Call<Update> call, Response<Update> response) {
				// body() is null when the server answered with an error code or sent no content,
				// and that case counts as a failed check.
				Update update = response.body();
				if (update == null) {
					if (showNoUpdate) {
						UIHelper.ToastMessage(context, context.getString(R.string.update_check_failed));
					}
				} else if (update.getVersionCode() > getVersionCode(context)) {
					// Example: server code 12 against installed 11 shows the dialog. 11 against 11
					// shows the "latest" toast, and only when showNoUpdate is set.
					showUpdateDialog(context, update);
				} else if (showNoUpdate) {
					UIHelper.ToastMessage(context, context.getString(R.string.update_is_latest));
				}
			}

			@Override
			public void onFailure(Call<Update> call, Throwable t) {
				if (showNoUpdate) {
					UIHelper.ToastMessage(context, context.getString(R.string.update_check_failed));
				}
			}
		});
	}

	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returning 0 makes any positive server code count as newer.
			return 0;
		}
	}

	private void showUpdateDialog(final Context context, final Update update) {
		String message = context.getString(R.string.update_new_version, update.getVersionName());
		if (!StringUtils.isEmpty(update.getUpdateLog())) {
			message += "\n" + update.getUpdateLog();
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.update_found_title)
				.setMessage(message)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl()));
						// The context may not be an activity, and starting an activity from any
						// other context needs a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.update_later, null)
				.show();
	}
}
