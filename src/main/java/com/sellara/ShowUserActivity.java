/*
 * Shows the signed-in user's name, avatar and card image from Config.User, with a logout button.
 * Images load through ImageLoader only when their URL is non-null and non-empty. The card view is
 * sized to a square as wide as the screen. Logout blanks the stored name and token, saves them
 * with ConfigUtils and closes the screen.
 */
package com.sellara;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigUtils;

public class ShowUserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_show);
		Button off = (Button) findViewById(R.id.logout);
		TextView uname = (TextView) findViewById(R.id.Uname);
		String name = Config.User.User_Name;
		uname.setText(name);
		ImageView tdcimg = (ImageView) findViewById(R.id.card);
		ImageView headimg = (ImageView) findViewById(R.id.headimg);
		if(Config.User.User_iconimg !=null&&Config.User.User_iconimg.length() !=0){
			ImageLoader.getInstance().displayImage(Config.User.User_iconimg, headimg);
		}
		if(Config.User.User_tdcimg !=null&&Config.User.User_tdcimg.length() !=0){
			ImageLoader.getInstance().displayImage(Config.User.User_tdcimg, tdcimg);	
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = tdcimg.getLayoutParams();
		// Both sides take the screen width in pixels, e.g. 1080 by 1080 on a display 1080 pixels
		// wide.
		params.height = dm.widthPixels;
		params.width = dm.widthPixels;
		tdcimg.setLayoutParams(params);

		off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared in Config before SaveUserInfo so the saved user info holds the blank
				// values.
				Config.User.User_Name = "";
				Config.User.User_Token = "";
				ConfigUtils.SaveUserInfo(ShowUserActivity.this);
				ShowUserActivity.this.finish();
			}
		});
	}

}
