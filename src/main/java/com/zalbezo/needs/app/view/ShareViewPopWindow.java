/*
 * Share sheet built on a grid adapted from ShareTools' item maps. Each tap reads the item's
 * platform name and then either shares the course and closes, or swaps the grid for the QR image
 * inside the same sheet.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.cyvara.tools.ShareTools;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.course;
import com.dalvodex.app.R;

import java.util.HashMap;

/**
 * Share sheet of a course (course page share row, H5 route showShare): the platform grid of
 * ShareTools.getData(). A platform shares the course's title, picture and share URL through
 * ShareTools.shareCousreByPlatform; the "barCode" item shows the course's QR code instead.
 */
public class ShareViewPopWindow extends SheetPopWindow {

	public ShareViewPopWindow(final course courseInfo, final Activity context) {
		super(context, R.layout.share_view_pop);
		final GridView gridView = (GridView) conentView.findViewById(R.id.share_pop_grid);
		final NDImageView barCodeView = (NDImageView) conentView.findViewById(R.id.share_pop_barcode);
		gridView.setAdapter(new SimpleAdapter(context, ShareTools.getInstance().getData(),
				R.layout.grid_share_item, new String[] { "itemImage" }, new int[] { R.id.itemImage }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each item map must hold a non-null "platform" value, or toString() throws here.
				String platform = ((HashMap<String, Object>) parent.getItemAtPosition(position))
						.get("platform").toString();
				// The QR case leaves the sheet open with the grid hidden; cancel or a touch above
				// the sheet closes it afterwards.
				if ("barCode".equalsIgnoreCase(platform)) {
					barCodeView.setImageUrl(ShareTools.getInstance().getBarCodeUriByCId(courseInfo.getId()),
							NDCacheManager.getInstance().getImageLoader());
					gridView.setVisibility(View.GONE);
					barCodeView.setVisibility(View.VISIBLE);
				} else {
					ShareTools.getInstance().shareCousreByPlatform(context, courseInfo, platform);
					dismiss();
				}
			}
		});
		conentView.findViewById(R.id.share_pop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
