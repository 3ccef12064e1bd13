/*
 * Hosts a ChapterFragment in a FragmentActivity. On every start it signs in with a fixed email and
 * password and saves the returned token under Contants.TOKEN in the Contants.USERINFO_FILE user
 * defaults. A button asks NDCourseImpl for the chapter list of course "17". The activity also
 * serves as an NDAnalyzeBackBlock<LoginFailRsp>, whose callback only writes a log line.
 */
package com.zalbezo.needs.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalbezo.needs.app.bean.LoginFailRsp;
import com.zalbezo.needs.app.bean.LoginSuccesRsp;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDUserDefaults;
import com.zalbezo.needs.logic.Model.GetChapterlist;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

public class ShowLiveLessonActivity extends FragmentActivity implements NDAnalyzeBackBlock<LoginFailRsp> {

    private ChapterFragment mChapterFragment;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the support library's saved-fragment state before super.onCreate stops a
        // recreated activity from restoring its old ChapterFragment, so the one initView adds is
        // the only copy.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.showlivelesson_main_layout);
        initView();
        initData();

        Button btn = (Button) findViewById(R.id.button1);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NDCourseImpl coureseapi = new NDCourseImpl();
                // The reply reaches an empty callback, so the button changes nothing on screen.
                coureseapi.course_chapter_list("17", new NDAnalyzeBackBlock<GetChapterlist>() {
                    @Override
                    public void OnAnalyzeBackBlock(NDCommonResult rest, GetChapterlist chapterlist) {
                    }

                }, mContext);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the login request is sent again
        // after every return to it.
        NDUserImpl userapi = new NDUserImpl();
        userapi.user_login_with_email("tester@mail.example", "PASSWORD_PLACEHOLDER", new NDAnalyzeBackBlock<LoginSuccesRsp>() {
            @Override
            public void OnAnalyzeBackBlock(NDCommonResult rest,
                                           LoginSuccesRsp logininfo) {
                // Only a non-null reply stores a token; the result code is not checked, and a null
                // reply leaves any earlier token in place.
                if (logininfo != null) {
                    String token = logininfo.getToken();
                    NDUserDefaults.getUserDefaults(mContext, Contants.USERINFO_FILE).putString(Contants.TOKEN, token);
                }
            }
        }, mContext);
    }

    private void initView() {
        mChapterFragment = new ChapterFragment();
        // commit schedules the add, so the fragment is attached on a later pass of the main thread
        // rather than at once.
        getSupportFragmentManager().beginTransaction().add(R.id.test_Charer, mChapterFragment).commit();
    }

    private void initData() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void OnAnalyzeBackBlock(NDCommonResult result, LoginFailRsp data) {
        Log.i("2222", "");
    }

}
