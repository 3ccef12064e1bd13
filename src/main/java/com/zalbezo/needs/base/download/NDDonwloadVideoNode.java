/*
 * Downloads one course video section over HTTP into a file under the video directory, resuming
 * from the bytes already on disk, and mirrors its metadata and progress into a download-info
 * content provider row keyed by sectionId. saveInitVideoNodeToDB creates that row, download
 * rewrites its filename, size and downloaded-byte columns as it goes, and deleteFileFromLocal
 * removes the row and the stored video. Response bytes flow through copy into a
 * ProgressReportingRandomAccessFile, which reports each write to the current DownloadTask, so
 * download must set the task before any write happens.
 */
package com.zalbezo.needs.base.download;

import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.download.https.AndroidHttpClient;
import com.zalbezo.needs.logic.db.DBCommon;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.SDKUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 视频下载
 * 
 *
 */
public class NDDonwloadVideoNode extends DownloadNode{
	/**
	 * 视频编号
	 */
	private int sectionId;
	/**
	 * Chunk size for each read in copy, and the capacity given to its BufferedInputStream.
	 */
	private static final int BUFFER_SIZE = 8192;
	public static final int TIME_OUT = 30 * 1000;
	private HttpResponse response;
	private AndroidHttpClient client;
	private HttpGet httpGet;
	private File file;
    private ProgressReportingRandomAccessFile mProgressRandomAccessFile;
	public  PolyvDownloader polyDownload;
	/**
	 * Set by download and read by copy and by every progress-reporting write; both would fail on
	 * null if called before download.
	 */
	private DownloadTask task;
	private static final boolean DEBUG = true;
	private Context mContext = null;
	private static String TAG = NDDonwloadVideoNode.class.getSimpleName();
	private String ext;   //下载文件文件扩展名
	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
	private String vid;
	/**
	 * Cached result of checkIsVid: true when a vid is set.
	 */
	private Boolean bVid = false;
	public NDDonwloadVideoNode(Context context)
	{
		mContext = context;
	}
	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public int getCourseQ() {
		return courseQ;
	}

	public void setCourseQ(int courseQ) {
		this.courseQ = courseQ;
	}

	public int getLessionQ() {
		return lessionQ;
	}

	public void setLessionQ(int lessionQ) {
		this.lessionQ = lessionQ;
	}

	public int getPlaycount() {
		return playcount;
	}

	public void setPlaycount(int playcount) {
		this.playcount = playcount;
	}

	private int free;

	private int courseQ;
	private int lessionQ;
	private int playcount;

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
	/**
	 * Counts the bytes written through this instance and passes the running total to the task
	 * after each write. The counter starts at zero for each instance, so after a resume it reports
	 * only the bytes of this session, not the bytes already on disk.
	 */
	public class ProgressReportingRandomAccessFile extends RandomAccessFile {
		private int progress = 0;
		public ProgressReportingRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}
		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
		    super.write(buffer, offset, count);
		    progress += count;
		    task.onTaskProgressUpdate(progress);
		}
	}
	/**
	 * Without a vid the name is built from the section id and extension, so section 12 with ext
	 * "mp4" gives "12.mp4"; with a vid the name is taken from the Polyv SDK's download file for
	 * that vid.
	 */
	private String getLocalFileName(){
		return StringUtils.isEmpty(getVid())?(getSectionId()+ "." + getExt()):SDKUtil.getDownloadFileByVid(getVid()).getName();
	}

	@Override
	public void saveFileToLocal()
	{
		
	}
	
	@Override
	public void cancel()
	{
		Log.d("NDDonwloadVideoNode","cancel");
	}
	
	@Override
	public void deleteFileFromLocal()
	{
		// The database row is removed first, whatever then happens to the files.
		mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
				"sectionId="+getSectionId(), null);				
		try {		
			File file = null;
			// Without a vid the file to delete is getFilename() under the video directory. With a
			// vid, Polyv and M3u8Util delete the video, file stays null, and the exists check
			// below is skipped.
			if (StringUtils.isEmpty(getVid())) {
				file = new File(Contants.VIDEO_PATH, getFilename());
			} else {
				PolyvDownloader.deleteVideo(getVid());
				boolean deleted = M3u8Util.deleteVideo(getVid());
				if (!deleted) {
					Log.e(TAG, "M3u8Util  delete fail VID ==" + getVid());
				}
			}
			if (null != file && file.exists()) {
				Log.e(TAG, getFilename() + " delete:" + file.delete());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	 /**
	  * Returns -1 when either stream is null, otherwise the bytes copied in this call. Data is
	  * appended at the current end of out, and each chunk adds to downloadSize and writes it to
	  * the row, so the row tracks progress at most 8 KB at a time. The finally block closes the
	  * client and sets it to null, so the finally block in download finds nothing left to close.
	  */
	 public int copy(InputStream input, RandomAccessFile out)
				throws NetworkErrorException, IOException {
		 Log.i(TAG, "copy");
			if (input == null || out == null) {
				return -1;
			}

			int count = 0, n = 0;			
			byte[] buffer = new byte[BUFFER_SIZE];
			BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
			if (DEBUG) Log.v(TAG, "length" + out.length());
			try {
				// 从已下载的末尾继续写入
				out.seek(out.length());
				// Cancellation is checked only between reads, so a cancel takes effect once the
				// read in progress returns.
				while (!task.isCancelled()) {
					n = input.read(buffer, 0, BUFFER_SIZE);
					if (n == -1) {
						break;
					}
					out.write(buffer, 0, n);
					count += n;
					downloadSize += n;
					updateDownloadSizeInDB();
				}
			} finally {
				client.close();
				client = null;
				out.close();
				input.close();
				in.close();
			}
			return count;
		}


	 private boolean checkIsVid()
	 {
		 if (StringUtils.isEmpty(getVid()))
		  {
			  bVid = false;
		  } else
		  {
			  bVid = true;
		  }
		  return bVid;
	 }
	 
	 
	 /**
	  * Returns the bytes copied, or -1 when the task is null, when the status is neither 200 nor
	  * 206, or when an exception is caught.
	  */
	 @Override
		public long download(DownloadTask task)         // node 自行下载
		{
			long length = -1;
			if(null == task) return length;
			this.task = task;
			// 获取文件名称
			this.filename=getLocalFileName();
			updateVideoNodeInDB();

			try {
				file = new File(Contants.VIDEO_PATH, getLocalFileName());	
				// The resume point is the length of the file already on disk: with 1,000,000 bytes
				// present, the request below asks for "bytes=1000000-".
				this.downloadSize = file.length();
				mProgressRandomAccessFile = new ProgressReportingRandomAccessFile(file, "rw");		
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			httpGet = new HttpGet(downloadUrl);
			client = AndroidHttpClient.newInstance("");
			
			// 断点续传
			if (0 != downloadSize) {
				String downloadRange = "bytes=" + downloadSize + "-";
					httpGet.addHeader("Range", downloadRange);
			}
			try {
				response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ||
						response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) { //请求成功
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && downloadSize != 0) {
						// A 200 reply to a resume carries the whole file, which replaces the bytes
						// on disk.
						downloadSize = 0;
						mProgressRandomAccessFile.setLength(0);
					}
					// A 206 reply gives the length of the requested range only, so the bytes on
					// disk are added. It is negative when the server gives no length.
					this.fileSize = response.getEntity().getContentLength()
							+ (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT ? downloadSize : 0);
					// The total size is written to the row before copying starts, so it is known
					// while the bytes stream in.
					updateVideoNodeInDB();
					InputStream in = response.getEntity().getContent();
					length = this.copy(in, mProgressRandomAccessFile);
			    }
			} catch (NetworkErrorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// Runs on success, failure and cancel alike, so the row ends with the last
				// fileSize and downloadSize.
				updateVideoNodeInDB();
				updateDownloadSizeInDB();
				Log.e(TAG, "read data over   " + downloadSize);				
				Log.e("DownloadQueue", "downloadSize:   " + downloadSize +  "filesize:  "+ fileSize);
				if (client != null) {
					client.close();
					client = null;
				}
			}	
			return length;
		}


	public int getChapter_seq() {
		return chapter_seq;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getCourseImageUrl() {
		return courseImageUrl;
	}

	public String getCourseName() {
		return courseName;
	}

	public int getSectionId() {
		return sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public int getSection_seq() {
		return section_seq;
	}

	
	/**
	 * Deletes any row with this sectionId before inserting, so one row exists per section.
	 * fileSize holds whatever value is set at this point, and download later overwrites it with
	 * the size from the response.
	 */
	public void saveInitVideoNodeToDB()
	{
		ContentResolver contentResolver = mContext
				.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("courseId", getCourseId());
		values.put("courseName", getCourseName());
		values.put("courseImageUrl", getCourseImageUrl());
		values.put("chapter_seq", getChapter_seq());
		values.put("section_seq", getSection_seq());
		values.put("downloadUrl", getDownloadUrl());
		values.put("sectionName", getSectionName());
		values.put("sectionId", getSectionId());
		values.put("fileSize", getFileSize());
		values.put("ext", getExt());
		values.put("courseQ", getCourseQ());
		values.put("lessonQ", getLessionQ());
		values.put("playcount", getPlaycount());
		values.put("free", getFree());
		values.put("vid", getVid());
		contentResolver.delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,"sectionId="+getSectionId() , null);
		contentResolver.insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values);
	}
	
	public void setChapter_seq(int chapterSeq) {
		this.chapter_seq = chapterSeq;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setCourseImageUrl(String courseImageUrl) {
		this.courseImageUrl = courseImageUrl;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
	public void setSection_seq(int sectionSeq) {
		this.section_seq = sectionSeq;
	}
	
	private int chapter_seq;
	private String courseImageUrl;
	private String courseName;
	private int courseId;
	private int section_seq;
	private String sectionName;
	
	/**
	 * Writes only the downloadSize column; copy calls it once per chunk.
	 */
	public void updateDownloadSizeInDB() {
		ContentResolver contentResolver = mContext
				.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("downloadSize", getDownloadSize());
		contentResolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, "sectionId="+getSectionId(), null); 
	}
	
	/**
	 * Writes filename, fileSize and downloadSize to the row for this sectionId; download calls it
	 * before and after the transfer.
	 */
	public void updateVideoNodeInDB(){
		ContentResolver contentResolver = mContext
				.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("filename", this.getFilename());
		values.put("fileSize", this.getFileSize());
		values.put("downloadSize", this.getDownloadSize());
		contentResolver.update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, "sectionId="+this.getSectionId(), null); 
	}
}
