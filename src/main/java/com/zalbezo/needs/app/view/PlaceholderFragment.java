/*
 * Shows a course's five tabs (introduction, chapters, notes, evaluation, discussion) in a
 * ViewPager under a TabPageIndicator. The adapter creates each tab fragment on first request and
 * keeps it in a field, which the getters and lookup methods read. Tab changes and the chapter
 * tab's first-lesson notice go to the host, which must be a ShowNeedActivity because it is cast to
 * one. The course id and join flag come from the arguments set by newInstance and are passed on to
 * the introduction and chapter tabs.
 */
package com.zalbezo.needs.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.ui.playvideo.CourseIntroductionFragment;
import com.zalbezo.needs.app.ui.playvideo.DiscussionFragment;
import com.zalbezo.needs.app.ui.playvideo.EvaluationFragment;
import com.zalbezo.needs.app.ui.playvideo.LessonChapterFragmaent;
import com.zalbezo.needs.app.ui.playvideo.NoteFragment;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.dalvodex.app.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class PlaceholderFragment extends Fragment {

	private static final String ARG_COURSEID = "courseId";
	private static final String ARG_JOIN = "isJoin";
	private static final String ARG_COURSE = "course";

	
	private String courseId;
	private String isJoin;
	private String lessonId;
	private lesson sectionNow;
	private course mCourse;
	private int nowPosition;
	/**
	 * These tab positions must match the order of TITLE, which supplies the tab labels.
	 */
	public static final int COURSE_INTRODUCITON = 0;
	public static final int CHAPTER = 1;
	public static final int NOTE = 2;
	public static final int EVALUATION = 3;
	public static final int DISCUSSION = 4;

	private LessonChapterFragmaent mChapterFragment;
	private NoteFragment mNoteFrament;
	private CourseIntroductionFragment mCouresIntrFrament;

	private EvaluationFragment mEvaluationFragment;
	private DiscussionFragment mDiscussionFragment;
	private ViewPager pager;

	public CourseIntroductionFragment getmCouresIntrFrament() {
		return mCouresIntrFrament;
	}

	public NoteFragment getmNoteFrament() {
		return mNoteFrament;
	}

	public LessonChapterFragmaent getmChapterFragment() {
		return mChapterFragment;
	}

	public DiscussionFragment getmDiscussionFragment() {
		return mDiscussionFragment;
	}

	public EvaluationFragment getmEvaluationFragment() {
		return mEvaluationFragment;
	}

	private final String[] TITLE = { "介绍", "章节", "笔记", "评价", "讨论" };

	private NDCourseImpl courseImpl = new NDCourseImpl();

	/**
	 * Returns a new instance of this fragment for the given course.
	 */

	public static PlaceholderFragment newInstance(String courseId,
			String isJoin, ShowNeedActivity sa, course mCourse) {
		// The values go into the arguments bundle so onCreate can read them back when the fragment
		// is recreated; the course is stored as a Serializable.
		PlaceholderFragment fragment = new PlaceholderFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COURSEID, courseId);
		args.putString(ARG_JOIN, isJoin);
		args.putSerializable(ARG_COURSE, mCourse);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, courseId, isJoin and mCourse stay null, and the tabs are created with
		// null ids.
		if (getArguments() != null) {
			courseId = getArguments().getString(ARG_COURSEID);
			isJoin = getArguments().getString(ARG_JOIN);
			mCourse=(course) getArguments().getSerializable(ARG_COURSE);
					}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.video_fragment_main,
				container, false);
		FragmentStatePagerAdapter adapter = new TabPageIndicatorAdapter(
				getChildFragmentManager());
		pager = (ViewPager) rootView.findViewById(R.id.bottomviewpager);
		pager.setAdapter(adapter);
		final TabPageIndicator indicator = (TabPageIndicator) rootView
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// This selection happens before the listener is attached, so it is not reported to
		// changePage.
		pager.setCurrentItem(0);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Every tab switch passes the new position to the host activity.
			@Override
			public void onPageSelected(int position) {
				((ShowNeedActivity) getActivity()).changePage(position);
			}
		});

		return rootView;
	}

	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds each tab at most once and returns the cached instance on later requests, so
			// the getters and lookups below see the same fragments the pager shows. A position
			// outside 0 to 4 would return null, but getCount keeps the pager from asking for one.
			Fragment myFrag = null;
			if (position == PlaceholderFragment.COURSE_INTRODUCITON) {
				if (mCouresIntrFrament == null) {
					mCouresIntrFrament = CourseIntroductionFragment
							.newInstance(courseId);
				}
				myFrag = mCouresIntrFrament;
			} else if (PlaceholderFragment.CHAPTER == position) {
				if (mChapterFragment == null) {
					mChapterFragment = LessonChapterFragmaent.newInstance(
							courseId, isJoin);
					// When the chapter tab reports its first lesson, its id is kept and the host's
					// changeLessonId and prePlay are called with it. A null lesson is ignored.
					mChapterFragment
							.setListener(new LessonChapterFragmaent.IfirstLessonNotify() {
								@Override
								public void onFirstLeeson(lesson section) {
									if (section != null) {
										lessonId = section.getId();
										 ((ShowNeedActivity)
										 getActivity()).changeLessonId(lessonId);
										 ((ShowNeedActivity)
										 getActivity()).prePlay(section);
									}
								}

							});
				}
				myFrag = mChapterFragment;
			} else if (PlaceholderFragment.DISCUSSION == position) {
				if (mDiscussionFragment == null) {
					mDiscussionFragment = DiscussionFragment
							.newInstance();
				}
				myFrag = mDiscussionFragment;
			} else if (PlaceholderFragment.NOTE == position) {
				if (mNoteFrament == null) {

					mNoteFrament = NoteFragment.newInstance();
				}
				myFrag = mNoteFrament;
			} else if (PlaceholderFragment.EVALUATION == position) {
				if (mEvaluationFragment == null) {
					mEvaluationFragment = EvaluationFragment.newInstance();
				}
				myFrag = mEvaluationFragment;
			}
			return myFrag;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE; for positions 0 to 4 it changes nothing.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

	}

	public void setCurrentItem(int index) {
		// Does nothing before onCreateView has created the pager.
		if (pager != null) {
			pager.setCurrentItem(index);
		}
	}

	public int GetLessonSeqById(lesson lessitem) {
		// Returns the 1-based position of the lesson among its chapter's lessons, in list order.
		// With the list [chapter A, a1, a2, chapter B, b1] and lesson a2, a1 counts 1 and a2
		// counts 2, so the result is 2. If the lesson id is not found, the result is the number of
		// lessons in that chapter. Null input or no chapter tab gives 0.
		int result = 0;
		if (lessitem == null || lessitem.getId() == null
				|| lessitem.getChapterId() == null) {
			return result;
		}
		String charperId = lessitem.getChapterId();
		if (mChapterFragment != null) {
			List<Object> lessonlist = mChapterFragment.getmChapters();
			if (lessonlist != null && lessonlist.size() > 0) {
				for (Object item : lessonlist) {
					if (item instanceof lesson
							&& ((lesson) item).getChapterId().equals(charperId)) {
						result++;
						if (lessitem.getId().equals(((lesson) item).getId())) {
							return result;
						}
					}
				}
			}
		}
		return result;
	}

	public int GetCharperSeqById(String charperIdstr) {
		int result = 0;
		if (charperIdstr == null) {
			return result;
		}
		// Integer.valueOf throws NumberFormatException for text that is not a whole number.
		int charperId = Integer.valueOf(charperIdstr);
		if (mChapterFragment != null) {
			List<Object> lessonlist = mChapterFragment.getmChapters();
			chapter currentChapter = null;
			if (lessonlist != null && lessonlist.size() > 0) {
				// The loop does not stop at a match, so the last chapter whose id equals the
				// parsed number supplies getNumber(); no match gives 0.
				for (Object item : lessonlist) {
					if (item instanceof chapter
							&& ((chapter) item).getId().equals(charperId)) {
						currentChapter = (chapter) item;
					}
				}
			}
			if (null != currentChapter) {
				return currentChapter.getNumber();
			}
		}
		return result;
	}

	public void reFlashTalk() {
		// Reloads the discussion tab only if it has been created.
		if (mDiscussionFragment != null) {
			mDiscussionFragment.getNewData();
		}
	}
}
