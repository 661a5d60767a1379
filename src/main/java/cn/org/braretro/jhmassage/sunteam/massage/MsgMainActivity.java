/*
 * Shows the user names from CustomDefineUser in a list and keeps that list refreshed. The lists
 * are reloaded into the static mMenuList/mUserList, and a new adapter is set, when the handler
 * gets message what == 1 or the MASSAGE_MOD_USER broadcast arrives. Tapping a row opens
 * UserInfoActivity, and the row's button opens userModifyActivity. Releasing the menu key opens
 * ModifyUserNameActivity for the selected row. The receiver registered in onCreate is unregistered
 * in onDestroy, which also destroys the TtsUtils instance when one exists.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.braretro.jhmassage.R;
import cn.org.braretro.jhmassage.sunteam.massage.activity.ModifyUserNameActivity;

import java.util.ArrayList;

public class MsgMainActivity extends Activity
{
    public String mTitle;
    
    /**
     * 请求代码：功能菜单
     */
    private final int REQUESTCODE_FUNCTION_MENU = 99999;
	private ListView mUserlistView;
	/**
	 * After every reload mUserList and mMenuList point to the same list. The row button and
	 * startFunctionMenu index into mUserList by row position.
	 */
	public static ArrayList mMenuList;
	public static ArrayList mUserList;
	public static int mbUserLevel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);	
        
        setContentView(R.layout.massage_main);
        // 初始化标题
        mTitle = this.getResources().getString(R.string.main_title);
        mUserlistView = this.findViewById(R.id.userList);
		// The activity and mHandler are handed over before the list is read, so a later message
		// with what == 1 can trigger a reload.
		CustomDefineUser.setActivity(this,mHandler);
		mMenuList = CustomDefineUser.getUserListItem();
		mUserList = mMenuList;
        // 获取用户信息列表数据
        setListAdpterEx(mMenuList) ;
        
        mUserlistView.setOnItemClickListener(new ItemClickListener());
    
        // This registration is matched by unregisterReceiver in onDestroy.
        userReceiver = new UserReceiver();
        IntentFilter filter = new IntentFilter();
        
        filter.addAction(MASSAGE_MOD_USER);
        registerReceiver(userReceiver, filter);
    }
   
    
    public void setListAdpterEx(ArrayList amMenuList)
    {
    	UserListAdapter ab = new UserListAdapter(this,amMenuList);
		mUserlistView.setAdapter(ab) ;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(userReceiver);
        
        if(TtsUtils.getInstance() != null)
        {
            TtsUtils.getInstance().destroy();
        }
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    /** 点击事件 */
    public class ItemClickListener implements AdapterView.OnItemClickListener
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
        {
            Intent aIntent = new Intent(MsgMainActivity.this,UserInfoActivity.class);
            // The extra is the zero-based row index, not an id from the data.
            aIntent.putExtra("ID",position); 
            MsgMainActivity.this.startActivity(aIntent);
        }
    }
    
    /**
     * The requestCode argument is not read. The position is used as both the "ID" extra and the
     * request code passed to startActivityForResult.
     */
    public void setResultCode(int requestCode,int position,String Mytitle)
	{
    	startNextActivity(UserInfoActivity.class,position,Mytitle,null);
   	}
    
    private void startNextActivity(Class<?> cls,int requestCode, String title, String[] list)
    {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        // This extra can be null, as it is when called from setResultCode.
        intent.putExtra("list", list);
        intent.putExtra("ID",requestCode);
        intent.setClass(MsgMainActivity.this, cls);
        startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that are cancelled or otherwise not OK are ignored before the request code is
        // checked.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        
        if(requestCode == REQUESTCODE_FUNCTION_MENU)
        {
        	// This reloads the lists but does not call setListAdpterEx. The current adapter keeps
        	// the list reference it was built with.
        	mUserList = mMenuList = CustomDefineUser.getUserListItem();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Both the menu key's down and up events are consumed, and its release opens the
        // key-driven editor instead of the options menu.
        if (KeyEvent.KEYCODE_MENU == keyCode)
        {
        	startFunctionMenu();
        	return true;
        }
        
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_MENU == keyCode)
        {
        	return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

	/** Opens the key-driven editor for the selected row; with no row selected (touch mode) nothing opens. */
	private void startFunctionMenu() {
		int position = mUserlistView.getSelectedItemPosition();
		if (position == AdapterView.INVALID_POSITION) {
			return;
		}
		Intent intent = new Intent(this, ModifyUserNameActivity.class);
		intent.putExtra("ID", position);
		// A selected position comes from the adapter, so it is within mUserList's range while both
		// hold the same list.
		intent.putExtra("USERNAME", mUserList.get(position).toString());
		startActivityForResult(intent, REQUESTCODE_FUNCTION_MENU);
	}
	
	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * creates the activity, so handleMessage runs there.
	 */
	Handler mHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	    if(msg.what == 1)
	    		{
	    	    		mUserList = mMenuList = CustomDefineUser.getUserListItem();
	    			setListAdpterEx(mMenuList);
	    		}
	    }
	};
	
    /*
     * Show users in the list view
     */
    public class UserListAdapter extends BaseAdapter
    {
    	/**
    	 * Holds the reference passed in, with no copy made. getCount and getView read it directly.
    	 */
    	ArrayList myData= null;
    	
    	public UserListAdapter(Context context,ArrayList amMenuList)
    	{
		mInflater = LayoutInflater.from(context);
		myData = amMenuList;
    	}
    	private LayoutInflater mInflater;
    	@Override
		public int getCount() {
		return myData.size();
		}

		@Override
		public Object getItem(int position) {
		return myData.get(position);
		}

		@Override
		public long getItemId(int position) {
		// Every row reports id 0. The click listener uses position instead.
		return 0;

		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item, null);//取得视图
			holder.userText = convertView.findViewById(R.id.tvWordItem);
			holder.btnModify = convertView.findViewById(R.id.bt_wordItem);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Items are cast to String, so a non-String element throws ClassCastException here.
		String data = (String) myData.get(position);
		holder.userText.setText(data);
			
		if(holder.btnModify != null)
		{
			// The button's view id is overwritten with the row position on every bind. The click
			// listener reads it back through v.getId(). For example, the third row's button gets
			// id 2.
			holder.btnModify.setId(position);		
						View.OnClickListener listener = new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						// 如果是修改 ,id为item的位置					
						int id = v.getId();
						// The name comes from mUserList rather than this adapter's myData.
						String data = mUserList.get(id).toString();
			            Intent aIntent = new Intent(MsgMainActivity.this,userModifyActivity.class);
			            
			            Bundle bundle = new Bundle();
			            bundle.putInt("ID",id);
			            bundle.putString("USERNAME",data);
			            aIntent.putExtras(bundle);
			            MsgMainActivity.this.startActivity(aIntent);
					}
				};
				
				holder.btnModify.setOnClickListener(listener);
			}
			return convertView;
		}

    }
    
    public class ViewHolder
    {
    		public TextView userText;
        
        public ImageView btnModify;
    }     
    public class UserReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        // The filter holds only this action, and this check repeats that condition.
	        if(intent.getAction().equals(MASSAGE_MOD_USER))
	        {
	        	mUserList = mMenuList = CustomDefineUser.getUserListItem();
	        	setListAdpterEx(mMenuList);	//设置列表适配器	
	        }
		}
    }
    /**
     * Broadcast action that triggers a list reload through UserReceiver.
     */
    public static final String MASSAGE_MOD_USER = "massage.action.update.user";
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    UserReceiver userReceiver = null;
}
