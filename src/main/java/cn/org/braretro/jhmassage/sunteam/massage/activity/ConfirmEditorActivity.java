/*
 * Base screen for editing one line of text, prefilled from the "USERNAME" intent extra, with
 * confirm and cancel buttons. onCreate first stores the extra in etDefault and in the shared
 * CustomDefineUser.curUserName, then inflates the layout and fills the field from etDefault. On
 * the field, Left moves focus up and Right, Center and Enter move it down. Back deletes the last
 * character on the field and closes the screen elsewhere, while star and pound are swallowed. The
 * confirm button hands the field's text to confirmComplete, which is empty here and which
 * ModifyUserNameActivity overrides to check and save the name.
 */
package cn.org.braretro.jhmassage.sunteam.massage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.braretro.jhmassage.R;
import cn.org.braretro.jhmassage.sunteam.massage.CustomDefineUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmEditorActivity extends Activity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher
{
	private EditText mEditText;
	private Button mBtCancel, mBtConfirm;
	private TextView mTvHint;

	private String mTitle, etDefault, etHint, tvHint;
	private int cancelId, confirmId;
	private int backgroundColor, hightlightColor, fontColor;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getIntentPara must run before initView, because initView copies etDefault into the
		// field.
		getIntentPara();
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/*
	 * 左键向上移动焦点，右键、确认键和回车键向下移动焦点
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Each listed key is consumed on both down and up, but focus moves only on ACTION_DOWN, so
		// one press moves focus by one step and the release is not passed on.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:

				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					View next = v.focusSearch(View.FOCUS_UP);
					// focusSearch returns null when no focusable view lies in that direction, and
					// focus then stays where it is.
					if (next != null)
					{
						next.requestFocus();
					}
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					View next = v.focusSearch(View.FOCUS_DOWN);
					if (next != null)
					{
						next.requestFocus();
					}
				}
				return true;
			default:
				break;
		}
		return false;
	}

	/*
	 * 实时监听输入情况
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// A pure deletion reports count 0, so there is no inserted text to take out of s.
		if (count <= 0)
		{
			return;
		}

		String strConfirm = s.toString().substring(start, start + count);
	}

	@Override
	public void afterTextChanged(Editable s) { // ///no use
		String getStr = s.toString();
		String getHint = "";
		if (getStr == null || getStr.isEmpty())
		{
			getHint = mEditText.getHint().toString();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
	}


	private void exitConfirmEditor(boolean isConfirm)
	{
		String strCancel = mBtCancel.getText().toString();
	}

	/*
	 * 屏蔽*键和#键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Star and pound are reported as handled without calling super, so neither reaches the
		// default key handling; every other key falls through to it.
		boolean isComplete = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_STAR:
			case KeyEvent.KEYCODE_POUND:
				isComplete = true;
				break;
			default:
				break;
		}
		if (!isComplete)
		{
			isComplete = super.onKeyDown(keyCode, event);
		}
		return isComplete;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean isComplete = false;

		switch (keyCode)
		{
			// processKeyBack always returns true, so the default Back handling never runs; off the
			// field, processKeyBack closes the screen itself.
			case KeyEvent.KEYCODE_BACK:
				isComplete = processKeyBack();
				break;
			case KeyEvent.KEYCODE_MENU:
				// The Menu release is consumed, and invalidKey does nothing, so the key has no
				// effect.
				invalidKey();
				isComplete = true;
				break;
			default:
				break;
		}
		if (!isComplete)
		{
			isComplete = super.onKeyUp(keyCode, event);
		}
		return isComplete;
	}

	/*
	 * format Description: 过滤特殊字符
	 *
	 * @param src
	 *
	 * @return
	 */
	public String format(String src) {
		// Every character listed in the class is removed wherever it occurs, for example "a#b!c"
		// becomes "abc"; the pattern is compiled again on each call.
		String regEx = "[`~!@#$%^&*()《》+=|{}•｛｝￡€｜™〖〗':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(src);
		return mat.replaceAll("");
	}

	/*
	 * onClickForConfirm Description: 对于提交按钮OnClick处理
	 */
	public void onClickForConfirm(View view)
	{
		String textStr = mEditText.getText().toString();
		confirmComplete(textStr);
	}

	/*
	 * confirmComplete Description: 检查并保存确认的文字，由子类实现
	 */
	public void confirmComplete(String str)
	{
	}

	/*
	 * onClickForCancel Description: 对于取消按钮OnClick处理
	 */
	public void onClickForCancel(View view)
	{
		exitConfirmEditor(false);
		finish();
	}

	/*
	 * getFocusString Description: 返回当前获得焦点的项String
	 *
	 * @return
	 */
	private String getFocusString()
	{
		// Only one of the three views can hold focus; with none focused the result is the empty
		// string, and an empty field yields its hint instead.
		String str = "";
		if (mEditText.isFocused())
		{
			str = mEditText.getText().toString();
			if (str.isEmpty())
			{
				str = mEditText.getHint().toString();
			}
		}
		else if (mBtConfirm.isFocused())
		{
			str = mBtConfirm.getText().toString();
		}
		else if (mBtCancel.isFocused())
		{
			str = mBtCancel.getText().toString();
		}
		return str;
	}

	/*
	 * processKeyBack() Description: 返回键处理
	 */
	private boolean processKeyBack()
	{
		// Back acts as a delete key while the field has focus, so leaving with Back needs focus
		// moved to a button first.
		if (mEditText.isFocused())
		{
			delTailCh(mEditText);
		}
		else
		{
			exitConfirmEditor(false);
			finish();
		}
		return true;
	}

	/*
	 * delTailCh Description: edittext删除字符
	 */
	private void delTailCh(EditText edittext)
	{
		Editable text = edittext.getText();
		// The guard keeps an empty field from deleting the range -1 to 0; the removed character is
		// always the last one, not the one before the cursor, so "abc" becomes "ab" wherever the
		// cursor is.
		if (text.length() > 0)
		{
			text.delete(text.length() - 1, text.length());
		}
	}

	/*
	 * initView() Description: 初始化view
	 */
	@SuppressWarnings("deprecation")
	private void initView()
	{
		setContentView(R.layout.confirm_editor);
		mEditText = findViewById(R.id.et_editor);
		mBtConfirm = findViewById(R.id.bt_confirm);
		mBtCancel = findViewById(R.id.bt_cancel);
		mTvHint = findViewById(R.id.tv_hint);
		// The label and hint come from fixed string resources, so the screen reads as a user-name
		// editor whichever subclass uses it.
		mTvHint.setText(R.string.modify_user);
		mEditText.setHint(R.string.user_name);
		mEditText.setText(etDefault);
		// Only the field moves focus on keys; on a button the confirm key presses it.
		mEditText.setOnKeyListener(this);
		for (View view : new View[]{mEditText, mBtConfirm, mBtCancel})
		{
			view.setOnFocusChangeListener(this);
		}
		mEditText.addTextChangedListener(this);
	}

	/*
	 * getIntentPara() Description: 初始化传递变量
	 */
	private void getIntentPara()
	{
		// curUserName keeps the name as it was before editing; ModifyUserNameActivity later passes
		// it to setCustomUser as the name to replace.
		etDefault = getIntent().getStringExtra("USERNAME");
		CustomDefineUser.curUserName = etDefault;
	}

	/*
	 * invalidKey() Description: 不响应的按键暂时处理函数
	 */
	private void invalidKey()
	{

	}
}
