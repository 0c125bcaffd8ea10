/*
 * Hosts a MoreFragment, registers with ActivityManager for its lifetime, and passes a collected
 * URL back to its caller.
 */
package com.sellara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sellara.XXXXXXXXXX.R;

public class MoreActivity extends FragmentActivity{

    /**
     * Result code a child returns together with a "url" extra.
     */
    private static final int CollectActivityCode = 1119;
    private static final int MoreActivityCode = 1411;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.OnActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		MoreFragment fragment = new MoreFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_to_be_replace, fragment).commit();
	}


	@Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityManager.OnActivityDestoryed(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Branches on the result code: a CollectActivityCode result has its "url" forwarded under
        // MoreActivityCode, and then this activity finishes.
        switch (resultCode) {
            case CollectActivityCode:
                String url = intent.getStringExtra("url");
                Intent data = new Intent();
                data.putExtra("url", url);
                setResult(MoreActivityCode, data);
                finish();
                break;
        }
    }
}
