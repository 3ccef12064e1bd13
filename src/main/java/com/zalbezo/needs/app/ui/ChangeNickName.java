/*
 * Edits the user's nickname and shows a live remaining-length counter. Length is weighted:
 * characters accepted by IfChinese.isChinese count 2 and all others count 1, against a budget of
 * 20. On confirm, a non-empty name is sent through NDUserImpl.user_info_update with empty strings
 * for the other two fields. On success it broadcasts USER_LOGIN_ACTION, stores the nickname
 * locally and returns it as the "username" extra.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.needs.app.api.IfChinese;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

public class ChangeNickName extends Activity {
	EditText content;
	TextView hasnum;
	/**
	 * The budget in weighted units; maxNum copies it for the "/20" part of the counter.
	 */
	int num = 20;
	int maxNum = num;
	private Context mContext;//上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nick_name);
		mContext = this;
		content = (EditText)findViewById(R.id.new_nick_name);
		// The caller must pass "oldusername": a null value makes trueLength and setSelection below
		// throw.
		String oldName = getIntent().getStringExtra("oldusername"); 
		content.setText(oldName);
		
		// Example: "ab" followed by two Chinese characters weighs 1+1+2+2 = 6, so the counter
		// shows 14/20.
		int textNum = trueLength(oldName);
		hasnum = (TextView)findViewById(R.id.nick_text_num);
		hasnum.setText((maxNum-textNum)+"/"+maxNum);
		// Puts the cursor at the end of the prefilled name.
		content.setSelection(oldName.length());
		ImageView backToUserInfo = (ImageView)findViewById(R.id.back_to_user_info);
		TextView changeOk = (TextView)findViewById(R.id.change_ok);
		changeOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This checks raw character count, not weighted length, so a name made only of
				// spaces is accepted.
				if(content.getText().length()>0){
					NDUserImpl userImp = new NDUserImpl();
					userImp.user_info_update(content.getText().toString(), "", "", 
							new NDAnalyzeBackBlock<Object>() {

								@Override
								public void OnAnalyzeBackBlock(
										NDCommonResult commonResult, Object data) {

									// Only the success case is handled; a failed update leaves the
									// screen open with no message.
									if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
										Intent intent = new Intent();
										String nickName = content.getText().toString();
										sendBroadcast(new Intent(Contants.USER_LOGIN_ACTION));
										NDSaveData.EditUserInfo(Contants.NICKNAME, nickName, mContext);									
										intent.putExtra("username", nickName);
										setResult(RESULT_OK, intent);
										finish();
									}
									
								}
					}, mContext);

				}else{
					Toast.makeText(getApplicationContext(), "昵称不能为空！", Toast.LENGTH_SHORT).show();
				}

				

			}
		});
		backToUserInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		((EditText)findViewById(R.id.new_nick_name)).addTextChangedListener(new TextWatcher() {

			// Holds the text from the latest onTextChanged, which afterTextChanged reads to test
			// the budget.
			private CharSequence temp;
		    private int selectionStart;  
		    private int selectionEnd; 
		    
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
		
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
			    temp = s;
			}
			
			// Same weighting as the outer trueLength: 2 per character isChinese accepts, 1 per
			// other character.
			int trueLength(CharSequence c) {  
				int clength = 0;  
		        
		        for (int i = 0; i < c.length(); i++) {  
		        	
		            if (IfChinese.isChinese(c.charAt(i))) {  
		            	clength+=2;  
		            	
		            } else {  
		            	clength += 1;  
		            }  
		        }
		        
		        return clength;
		          	
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is updated before any trimming, so for one pass it can show a
				// negative number such as -1/20.
				int number = num-trueLength(s);
				hasnum.setText(number+"/"+maxNum);
				
                selectionStart = content.getSelectionStart();  
                selectionEnd = content.getSelectionEnd(); 
                
                // Example: at 19 units, typing a Chinese character gives 21 > 20, so the character
                // just before the cursor is deleted. The text is written back, which fires this
                // watcher again on the shorter text.
                if (trueLength(temp) > num) {  
                    s.delete(selectionStart - 1, selectionEnd);  
                    int tempSelection = selectionEnd;  
                    content.setText(s);  
                    content.setSelection(tempSelection);  
                } 
			}
		});
		
	}
	/**
	 * Used only for the initial counter value in onCreate; the watcher uses its own copy.
	 */
	private int trueLength(CharSequence c) {  
		int clength = 0;  
        
        for (int i = 0; i < c.length(); i++) {              	
            if (IfChinese.isChinese(c.charAt(i))) {  
            	clength+=2;  
            	
            } else {  
            	clength += 1;  
            }  
        }
        
        return clength;
          	
	}
	
}
