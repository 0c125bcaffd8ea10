/*
 * Shows the comments attached to one page address and lets a logged-in user add one. onCreate
 * reads the address from the launching intent, wires the send button and asks UbscService for the
 * list; commentListListener receives the reply and hands the items to CommentListView, whose
 * adapter inflates one comment_item row per entry. The send handler checks the login fields in
 * Config.User, posts the text through UbscService.Comment, and commentListener clears the input
 * and fetches the list again when the post succeeds. Both service calls report back through
 * listener objects held as fields, so results arrive as callbacks rather than return values.
 */
package com.sellara;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.service.ServiceResponse;
import com.sellara.service.ubsc.CommentItem;
import com.sellara.service.ubsc.CommentListResponse;
import com.sellara.service.ubsc.UbscService;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends Activity {
	private UbscService mUbscService;
	private CommentListView mCommentListView;

	private EditText mSendText;
	private ImageView mSendButton;
	
	/**
	 * Replaced as a whole by each successful list response rather than appended to.
	 */
	private List<CommentItem> mCommentList = new ArrayList<CommentItem>();
	/**
	 * Page address from the "CurrentURL" extra; the same value keys both the list request and
	 * every posted comment.
	 */
	private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment);
		
		mUbscService=UbscService.getInstance();
		ListView listView = (ListView)this.findViewById(R.id.comment_reply_list);
		mSendButton = (ImageView)this.findViewById(R.id.comment_reply_button);
		mSendButton.setOnClickListener(sendListener);
		mSendText = (EditText)this.findViewById(R.id.comment_reply_write);
		// Wraps the layout's ListView and installs its adapter, so LoadListItem can refill the
		// rows later.
		mCommentListView = new CommentListView(this,listView);
		Intent intent = this.getIntent();
		mUrl = intent.getExtras().getString("CurrentURL");
		// The first fetch runs once per creation; its result arrives in commentListListener.
		updateCommentList();
	}
	
	private void updateCommentList() {
		mUbscService.CommentList(mUrl,commentListListener);
	}
	
	View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		@SuppressLint("ShowToast")
		public void onClick(View v) {
			//隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Runs before the login check, so the keyboard closes on every tap, including taps
			// that lead to the login screen.
			imm.hideSoftInputFromWindow(mSendText.getWindowToken(), 0 );
			
	      	// Logged in means User_ID and User_Name are both non-empty; Config.User starts both as
	      	// "", so a fresh session takes the else branch.
	      	if(Config.User.User_ID != null && !Config.User.User_ID.isEmpty()
	      		&& !(Config.User.User_Name.equals(""))){
	      		String sendContent = mSendText.getText().toString();
		      	// Empty text sends nothing and shows no message.
		      	if (sendContent != null && !sendContent.isEmpty()) {
		      		mUbscService.Comment(mUrl, sendContent, Config.User.User_ID,
		      				commentListener);
		      	}
	      	} else {
	      		Toast.makeText(CommentActivity.this, 
	      				getText(R.string.login_first), Toast.LENGTH_SHORT).show();
	      		// This activity stays underneath; after logging in and coming back, the user has
	      		// to tap send again.
	      		Intent intent = new Intent(CommentActivity.this,UserLoginActivity.class);
				startActivity(intent);
	      	}
		}
	};
	
	@SuppressLint("ShowToast")
	UbscService.OnCommentListener commentListener = new UbscService.OnCommentListener() {
		@Override
		public void OnCommentListSuccess(ServiceResponse resp) {
			// On a response that is not a success nothing is shown and the typed text stays in
			// place.
			if (resp.isSucess()) {
				Toast.makeText(CommentActivity.this,
						CommentActivity.this.getText(R.string.add_comment_Success), Toast.LENGTH_SHORT).show();
				// Clears the input, then fetches the whole list again so the new comment appears
				// as the server returns it.
				mSendText.getText().clear();
				updateCommentList();
			}
		}
		@Override
		public void OnCommentListError(Exception ex) {
		}
	};
	
	@SuppressLint("ShowToast")
	UbscService.OnCommentListListener commentListListener = new UbscService.OnCommentListListener() {
		@Override
		public void OnCommentListSuccess(CommentListResponse resp) {
			if (!resp.isSucess()) {
				// Shows the server's description of the failure and leaves the current rows
				// untouched.
				Toast.makeText(CommentActivity.this, "Fail: " + resp.getRetdesc(), Toast.LENGTH_SHORT).show();
			} else {
				mCommentList = resp.getItems();
				mCommentListView.LoadListItem(mCommentList);
			}
		}

		@Override
		public void OnCommentListError(Exception ex) {
			
		}
	};
	
	public class CommentListView {
		private CommentListAdapter mListAdapter;
		
		CommentListView(Context content,ListView listView) {
			mListAdapter = new CommentListAdapter(content,0);
			listView.setAdapter(mListAdapter);
		}
		
		public void LoadListItem(List<CommentItem> comments) {
			// Clearing first means a null list leaves the view empty instead of keeping the old
			// rows.
			mListAdapter.clear();
			if (comments != null){
				mListAdapter.addAll(comments);
			}
		}
		
		private class CommentListAdapter extends ArrayAdapter<CommentItem> {
			Context mContext;
			
			/**
			 * getView inflates comment_item itself, so the resource id passed to super is not used
			 * to build rows.
			 */
			public CommentListAdapter(Context context, int resource) {
				super(context, resource);
				mContext = context;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when there is no row to reuse; a reused row has its texts
				// overwritten below.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
				}
				CommentItem item = getItem(position);
				TextView username = (TextView)convertView.findViewById(R.id.username);
				TextView commenttime = (TextView)convertView.findViewById(R.id.commenttime);
				TextView usercomments = (TextView)convertView.findViewById(R.id.usercomments);
				username.setText(item.username);
				// The time line is the send_comment_at text followed directly by createtime, with
				// no separator added.
				commenttime.setText(CommentActivity.this.getText(R.string.send_comment_at)+item.createtime);
				usercomments.setText(item.content);
				
				// The avatar is requested only when a non-empty URL is present.
				if (item.headPicUrl != null && !item.headPicUrl.isEmpty()) {
					ImageView userPic = (ImageView)convertView.findViewById(R.id.userPic);
					ImageLoader.getInstance().displayImage(item.headPicUrl,userPic);
				}
				return convertView;
			}
		}
	}
	
	public void promptLogin(){
		// Offers the same login screen as the send handler, behind a confirm dialog; the negative
		// button just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
		builder.setTitle("您还没有登录，现在登录？")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(CommentActivity.this,UserLoginActivity.class);
				startActivity(intent);
			}
		})
		.show();
	}
}
