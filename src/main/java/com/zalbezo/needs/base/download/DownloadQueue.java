/*
 * Schedules download tasks on one background thread that takes a task from the waiting queue
 * whenever fewer than MAX_DOWNLOAD_SIZE are downloading, then calls execute on it from that
 * thread. Tasks move between four collections: waiting, downloading, pausing and failed.
 * pauseTask, beginTask, completeTask, deleteTask and the task's failure paths shift tasks between
 * them, and a task keeps its slot until one of these removes it from the downloading list.
 * getInstance returns one shared queue, and addTask starts its thread when not alive. Because a
 * Thread starts only once, a stopped queue is replaced by a fresh one that inherits its tasks.
 */
package com.zalbezo.needs.base.download;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载队列管理调度类
 * 
 */
public class DownloadQueue extends Thread {

	/**
	 * Shared instance; closeQueue sets it to null so the next getInstance builds a new, unstarted
	 * queue.
	 */
	private static DownloadQueue queue;
	private static String TAG = DownloadQueue.class.getSimpleName();
	/**
	 * Upper bound on entries in mDownloadingTask before poll hands out another task; with 1,
	 * downloads run one at a time.
	 */
	private int MAX_DOWNLOAD_SIZE = 1;
	/**
	 * volatile so the loop in run sees a stop set by pauseQueue or closeQueue on another thread.
	 */
	private volatile boolean isQueueRunning = false;
	private List<DownloadTask> mDownloadingTask;
	private List<DownloadTask> mPausingTask;
	/**
	 * addToFailedQueue keeps each task here at most once, judged by equals.
	 */
	private Queue<DownloadTask> mFailedTask;// 失败任务队列
	private TaskQueue mWaitingTask;
	/**
	 * Last task handed out by poll, overwritten on each pass of run's loop.
	 */
	private DownloadTask mCurrentDownloadTask = null;

	public static synchronized DownloadQueue getInstance() {
		if (queue == null)
			queue = new DownloadQueue();
		return queue;
	}

	/**
	 * FIFO of waiting tasks guarded by its own monitor; positional get, remove and addFirst rely
	 * on the backing LinkedList.
	 */
	private class TaskQueue {
		private Queue<DownloadTask> taskQueue;

		public TaskQueue() {
			taskQueue = new LinkedList<DownloadTask>();
		}

		public synchronized boolean contains(DownloadTask task) {
			return taskQueue.contains(task);
		}

		public synchronized void offer(DownloadTask task) {
			taskQueue.offer(task);
		}

		// Blocks until a download slot is free and a task is waiting
		public DownloadTask poll() {
			while (true) {
				// The slot check reads the downloading list outside this queue's lock and only the
				// poll itself is locked; with no slot or no task it sleeps one second and tries
				// again, so a task added to an idle queue can wait up to a second.
				if (mDownloadingTask.size() < MAX_DOWNLOAD_SIZE) {
					DownloadTask task;
					synchronized (this) {
						task = taskQueue.poll();
					}
					if (task != null) {
						return task;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public synchronized DownloadTask get(int position) {
			// Positions past the end give null instead of an exception.
			if (position >= size()) {
				return null;
			}
			return ((LinkedList<DownloadTask>) taskQueue).get(position);
		}

		public synchronized int size() {
			return taskQueue.size();
		}

		public synchronized void clear() {
			taskQueue.clear();
		}

		public synchronized DownloadTask remove(int position) {
			DownloadTask task = get(position);
			taskQueue.remove(task);
			return task;
		}

		/**
		 * Used by putTaskToFront so the task is the next one poll returns.
		 */
		public synchronized void addFirst(DownloadTask task) {
			((LinkedList<DownloadTask>) taskQueue).addFirst(task);
		}

		public synchronized boolean remove(DownloadTask task) {
			if (task != null) {
				return taskQueue.remove(task);
			}
			return false;
		}
	}

	public DownloadQueue() {
		// The queue thread, the downloaders' callbacks and the UI thread all use these lists.
		mDownloadingTask = Collections.synchronizedList(new ArrayList<DownloadTask>());
		mPausingTask = Collections.synchronizedList(new ArrayList<DownloadTask>());
		mWaitingTask = new TaskQueue();
		mFailedTask = new ConcurrentLinkedQueue<DownloadTask>();
	}

	/**
	 * 启动队列
	 */
	public void startQueue() {
		if (getState() == State.TERMINATED) {
			// A thread starts only once: a new queue takes over this one's tasks and runs them.
			DownloadQueue next = new DownloadQueue();
			next.mDownloadingTask.addAll(mDownloadingTask);
			next.mPausingTask.addAll(mPausingTask);
			next.mFailedTask.addAll(mFailedTask);
			// Each waiting task is re-added through preaddTask, so its back-reference now points
			// at the new queue rather than this ended one.
			for (DownloadTask task : new ArrayList<DownloadTask>(mWaitingTask.taskQueue)) {
				next.preaddTask(task);
			}
			// Replaces the shared instance, so getInstance and the tasks' callbacks reach the new
			// queue from here on.
			queue = next;
			next.startQueue();
			return;
		}
		// Set before start so the loop in run does not exit on its first check.
		isQueueRunning = true;
		try {
			// start() on a running thread throws IllegalThreadStateException, which is only
			// logged here.
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		super.run();
		Log.e("DownloadTask", "isQueueRunning:" + isQueueRunning);
		try {
			// Each pass blocks in poll until a slot and a task are free; the task counts as
			// downloading before execute, and execute runs on this thread, so polling resumes only
			// after it returns.
			while (isQueueRunning) {
				mCurrentDownloadTask = poll();
				if (mCurrentDownloadTask != null) {
					Log.e("DownloadTask", " add a task   ");
					mDownloadingTask.add(mCurrentDownloadTask);
					mCurrentDownloadTask.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DownloadTask poll() {
		return mWaitingTask.poll();
	}

	/**
	 * 
	 * 添加任务
	 * */
	public void preaddTask(DownloadTask task) {
		// Unlike addTask, this neither checks for null nor starts the thread; startQueue and
		// beginTask rely on it.
		synchronized (mWaitingTask) {
			mWaitingTask.offer(task);
			task.setDownloadQueue(this);
		}
	}

	/**
	 * Null is ignored; duplicates are not checked, so adding an equal task twice queues it twice.
	 */
	public void addTask(DownloadTask task) {
		if (task != null) {
			synchronized (mWaitingTask) {
				mWaitingTask.offer(task);
				task.setDownloadQueue(this);
			}
			try {
				// A thread that has already ended is not alive either: startQueue hands its tasks
				// to a new queue.
				if (!isAlive()) {
					startQueue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addToFailedQueue(DownloadTask task) {
		// The check uses DownloadTask.equals, so two tasks for equal nodes are stored once.
		if (!mFailedTask.contains(task)) {
			mFailedTask.add(task);
		}
	}

	/**
	 * The task leaves mPausingTask and waits again; so does a task no list holds (one paused
	 * before a restart, or ended by an error). The method always returns null.
	 */
	public DownloadTask beginTask(DownloadTask task) {
		mPausingTask.remove(task);
		if (!hasTask(task)) {
			preaddTask(task);
		}
		return null;
	}

	public void clearFailedQueue() {
		mFailedTask.clear();
	}

	/**
	 * 暂停队列
	 */
	public void pauseQueue() {
		// Clears the running flag, then cancels every downloading task and moves all downloading,
		// waiting and pausing tasks into the failed queue, emptying those three lists.
		isQueueRunning = false;
		// Iterating a copy avoids a ConcurrentModificationException when a callback on another
		// thread removes a task meanwhile.
		Iterator<DownloadTask> it = new ArrayList<DownloadTask>(mDownloadingTask).iterator();
		while (it.hasNext()) {
			DownloadTask item = it.next();
			if (item != null)
				item.cancel();
			addToFailedQueue(item);
		}
		mDownloadingTask.clear();

		synchronized (mWaitingTask) {
			// The waiting queue is iterated directly, so its monitor is held to keep offer and
			// poll from changing it mid-iteration.
			Iterator<DownloadTask> waitingIt = mWaitingTask.taskQueue.iterator();
			while (waitingIt.hasNext()) {
				DownloadTask item = waitingIt.next();
				addToFailedQueue(item);
			}
			mWaitingTask.clear();
		}

		Iterator<DownloadTask> pausingIt = new ArrayList<DownloadTask>(mPausingTask).iterator();

		while (pausingIt.hasNext()) {
			DownloadTask item = pausingIt.next();
			addToFailedQueue(item);
		}
		mPausingTask.clear();

	}

	/**
	 * 关闭队列
	 */

	public void closeQueue() {
		// Unlike pauseQueue, this drops waiting and pausing tasks without keeping them as
		// failures, and clears the shared instance so later getInstance calls get a new queue.
		isQueueRunning = false;
		queue = null;
		mWaitingTask.clear();
		mPausingTask.clear();
		Iterator<DownloadTask> it = new ArrayList<DownloadTask>(mDownloadingTask).iterator();
		while (it.hasNext()) {
			DownloadTask item = it.next();
			if (item != null)
				item.cancel();
		}
		mDownloadingTask.clear();
		this.interrupt();
	}

	public void completeTask(DownloadTask task) {
		// Frees the task's slot so poll can hand out the next task; a null or unknown task is
		// ignored.
		if (task != null && mDownloadingTask.contains(task)) {
			mDownloadingTask.remove(task);
		}
	}

	public void deleteTask(DownloadTask task) {
		if (task != null) {
			task.cancel();
			mDownloadingTask.remove(task);
			mWaitingTask.remove(task);
			mPausingTask.remove(task);
			// Also removes the node's local file, the only call here that does; a task already in
			// the failed queue stays there.
			task.getNode().deleteFileFromLocal();
		}
	}

	public DownloadTask getDownloadingTask() {
		try {
			// Only the first downloading task is returned; the catch covers another thread
			// emptying the list between size and get.
			if (mDownloadingTask.size() > 0)
				return mDownloadingTask.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getDownloadingTaskCount() {
		return mDownloadingTask.size();
	}

	public Queue<DownloadTask> getFailedTaskQueue() {
		return mFailedTask;
	}

	public int getMaxDownloadSize() {
		return MAX_DOWNLOAD_SIZE;
	}

	public int getPausingTaskCount() {
		return mPausingTask.size();
	}

	public int getWaitingTaskCount() {
		return mWaitingTask.size();
	}

	public TaskQueue getWaitingTasks() {
		return mWaitingTask;
	}

	public boolean hasTask(DownloadTask task) {
		if (task == null)
			return false;
		// Pausing and failed tasks are not counted, which lets beginTask queue them again.
		return mWaitingTask.contains(task) || mDownloadingTask.contains(task);
	}

	public boolean isQueueFulled() {
		return mDownloadingTask.size() >= MAX_DOWNLOAD_SIZE;
	}

	public boolean isTaskDownloading(DownloadTask task) {
		return mDownloadingTask.contains(task);
	}

	public boolean isTaskWaiting(DownloadTask task) {
		return mWaitingTask.contains(task);
	}

	/**
	 * A task in neither list is returned unchanged and nothing else happens.
	 */
	public DownloadTask pauseTask(DownloadTask task) {
		if (task == null) {
			task = null;
		} else if (mDownloadingTask.contains(task)) {
			mDownloadingTask.remove(task);
			mPausingTask.add(task);
			task.cancel();
		} else if (mWaitingTask.contains(task)) {
			mWaitingTask.remove(task);
			mPausingTask.add(task);
			task.cancel();
		}
		return task;
	}

	/**
	 * Removing first keeps a single copy when the task was already waiting; either way it ends up
	 * at the head and runs next.
	 */
	public void putTaskToFront(DownloadTask task) {
		try {
			mWaitingTask.remove(task);
			mWaitingTask.addFirst(task);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setMaxDownloadSize(int maxDownloadSize) {
		// Takes effect at poll's next check; lowering it does not stop downloads already running.
		this.MAX_DOWNLOAD_SIZE = maxDownloadSize;
	}
}
