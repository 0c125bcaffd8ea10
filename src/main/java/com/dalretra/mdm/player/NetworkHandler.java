/*
 * Brings up a mobile data connection for a chosen APN type and reports which connection is active.
 * netConnect is the entry point. It registers a receiver for data-state broadcasts. On builds
 * whose NetworkInfo has getApType, it starts a ConnectThread that polls for a matching network.
 * Otherwise it calls connectForAndroid, which finds or inserts a row in the telephony carriers
 * table, makes it the preferred APN and requests a mobile network feature. The receiver sets
 * isConnected when a CONNECTED broadcast names apnType, or reruns connectForAndroid for another
 * APN; close unregisters it. The static address and cmwapFlag are shared by all instances, and
 * isNeedDNS and getIPbyName split a host from a URL and resolve it.
 */
package com.dalretra.mdm.player;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dalretra.mdm.util.LogUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkHandler extends Thread {
	public static final String TAG = "NetworkHandler";

	/**
	 * Single-row view of the preferred APN: getCurrentApnInUse reads it, and setDefaultAPN writes
	 * an apn_id into it to change which carriers row is preferred.
	 */
	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * The full carriers table: searchApn scans every row of it and InsertAPN adds new rows to it.
	 */
	public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	/**
	 * Static, so every instance shares it; each isNeedDNS call that finds a host in its url
	 * overwrites it.
	 */
	private static String address = null;
	/**
	 * Static and shared. netConnect, resetApn and ConnectThread write it.
	 */
	public static boolean cmwapFlag = false;
	/**
	 * Static and shared; when it is not null, connectForOMS copies it into apnType before polling
	 * starts.
	 */
	public static String defaultApn = null;


	Context activityInstance = null;
	/**
	 * Target APN name, compared ignoring case with broadcast apn extras, NetworkInfo extra info
	 * and carriers rows; getApType reduces it to "wap" or "internet" for OMS matching.
	 */
	private String apnType = null;
	/**
	 * Interface name of the network matched on the OMS path; getNetworkInfo and
	 * getSucceedConnection set it to null before scanning.
	 */
	public String connName = null;
	ConnectivityManager connectivity = null;
	ConnectThread ct = null;
	/**
	 * Set true by the receiver, ConnectThread or getNetworkInfo and reset to false by netConnect;
	 * ConnectThread keeps looping until it is true.
	 */
	public boolean isConnected = false;

    /**
     * Filled by netConnect from isOMS(); while it is true the receiver ignores broadcasts, and it
     * selects the branch in getSucceedConnection.
     */
    public boolean isOMS = false;
	private ConnectivityBroadcastReceiver mReceiver = null;
	ContentResolver resolver = null;

	/**
	 * Holds the result of the getNetworkInfo call made at the start of connectForAndroid.
	 */
	public boolean sleepFlag = false;

	TelephonyManager telephonyManager = null;

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		private ConnectivityBroadcastReceiver() {
		}
		public void onReceive(Context context, Intent intent) {
			
			// Intents with any other action are logged in full, yet their state and apn extras are
			// still read and acted on below.
			if (!intent.getAction().equals("android.intent.action.ANY_DATA_STATE")) {
				LogUtil.i("netinfo", (new StringBuilder())
							.append("onReceived() called with ")
							.append(" and ")
							.append(intent)
							.toString());
			}
			
			String state = intent.getStringExtra("state");
			String apn = intent.getStringExtra("apn");
			LogUtil.i("netinfo", (new StringBuilder())
						.append("received state:")
						.append(state)
						.append(" apn:")
						.append(apn)
						.toString());
			// Only CONNECTED broadcasts carrying both extras on non-OMS builds act. For example,
			// with apnType "cmwap", a broadcast apn "cmwap" ends the wait, while a broadcast apn
			// "cmnet" calls connectForAndroid again to recheck and reselect the APN.
			if (apn != null && state != null && !NetworkHandler.this.isOMS
					&& state.equalsIgnoreCase("CONNECTED")){
				if (apn.equalsIgnoreCase(NetworkHandler.this.apnType)){
					NetworkHandler.this.isConnected = true;
				} else {
					NetworkHandler.this.connectForAndroid();
				}
			}
		}
	}

	/**
	 * OMS polling loop: each pass requests the feature named by getApType, then scans every
	 * network for one whose ap type equals it and that is connected.
	 */
	private class ConnectThread extends Thread {
		/**
		 * At 50 passes with a one-second sleep after each failed pass, the wait is bounded to
		 * about 50 seconds plus the time of the calls.
		 */
		int Max = 50;
		int count = 0;

		public void run() {
			while (!isConnected) {
				if (count >= Max) {
					LogUtil.i("net", "------------------->Stop connect network!!");
					break;
				}
				// The feature requested here is "wap" or "internet", not the APN name itself.
				startNetwork(getApType());
				NetworkInfo[] anetworkinfo = connectivity.getAllNetworkInfo();
				try {
					// getApType and getInterfaceName exist only on OMS builds
					Class class1 = Class.forName("android.net.NetworkInfo");
					Method method = class1.getMethod("getApType", new Class[0]);
					Method method1 = class1.getMethod("getInterfaceName", new Class[0]);
					int i = anetworkinfo.length;
					for (int j = 0; j < i; j++) {
						NetworkInfo networkinfo = anetworkinfo[j];
						String apType = (String) method.invoke(networkinfo, new Object[0]);
						String interfaceName = (String) method1.invoke(networkinfo, new Object[0]);
						LogUtil.i("net","*****************************************************************");
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getApType = ").append(apType)
							.toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getTypeName  = ")
							.append(networkinfo.getTypeName()).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getType  = ")
							.append(networkinfo.getType()).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getSubtypeName  = ")
							.append(networkinfo.getSubtypeName()).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getSubtype  = ")
							.append(networkinfo.getSubtype()).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getInterfaceName = ")
							.append(interfaceName).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getExtraInfo  = ")
							.append(networkinfo.getExtraInfo()).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect isAvailable  = ")
							.append(networkinfo.isAvailable()).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect isConnected  = ")
							.append(networkinfo.isConnected()).toString());
						LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect isConnectedOrConnecting  = ")
							.append(networkinfo.isConnectedOrConnecting()).toString());
						// Both the ap type and the connected state must match. For example,
						// apnType "cmnet" gives "internet", so a connected network reporting ap
						// type "wap" is skipped. A null ap type throws here, and the catch ends
						// this pass's scan.
						if (!(apType.equals(getApType())
								&& networkinfo.isConnected())){
							continue;
						}
						// The interface name is fetched again and kept in connName for later
						// readers.
						connName = (String) method1.invoke(networkinfo, new Object[0]);
						// bind sockets to the interface of the connected network
						Method method2 = Class.forName("java.net.Socket").getMethod("setInterface",
										 new Class[] { String.class });
						LogUtil.i("net", (new StringBuilder())
							.append("connName:").append(connName).toString());
						// getMethod throws instead of returning null, so if Socket has no
						// setInterface the catch ends the pass before isConnected is set.
						if (method2 != null) {
							Object[] aobj = { connName };

							// A null target means setInterface is invoked as a static method.
							method2.invoke(null, aobj);
						}
						isConnected = true;
						// cmwapFlag follows the ap type actually found: any ap type containing
						// "wap" sets it.
						if (apType.indexOf("wap") == -1) {
							cmwapFlag = false;
						} else {
							cmwapFlag = true;
						}
						break;
					}
				} catch (Exception e) {
				}
				// Leaves the loop without sleeping or counting once a pass has connected.
				if (isConnected) {
					break;
				}
				// Only failed passes are counted toward Max.
				count++;
				try {
					sleep(1000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}

		ConnectThread() {
		}
	}

	/**
	 * apnType must not be null, since equals is called on it. The value "default" is replaced by
	 * getDefaultApnType's choice.
	 */
	public NetworkHandler(Context context, String apnType) {
		activityInstance = context;
		resolver = activityInstance.getContentResolver();
		// "connectivity" and "phone" are the string values of Context.CONNECTIVITY_SERVICE and
		// Context.TELEPHONY_SERVICE.
		connectivity = (ConnectivityManager) activityInstance
				.getSystemService("connectivity");
		telephonyManager = (TelephonyManager) activityInstance
				.getSystemService("phone");
		this.apnType = apnType;
		
		LogUtil.i("netinfo", (new StringBuilder()).append("NetworkHandler apnType:").append(apnType).toString());

		// Case-sensitive, so "DEFAULT" is kept as given; getDefaultApnType may also leave
		// "default" in place when neither Wi-Fi nor an operator rule applies.
		if (apnType.equals("default")){
			getDefaultApnType();
		}

		// The network operator logged here is the one getDefaultApnType uses, while InsertAPN and
		// searchApn use the SIM operator logged next.
		LogUtil.i("netinfo", (new StringBuilder())
					.append("mcc+mnc:")
					.append(telephonyManager.getNetworkOperator()).toString());
		LogUtil.i("netinfo", (new StringBuilder())
					.append("getSimOperator")
					.append(telephonyManager.getSimOperator()).toString());
	}

	/**
	 * If no matching connection exists, an APN row is inserted only when the preferred APN is not
	 * apnType and no matching row exists. That row, or the found one, is then made preferred (when
	 * there is one) and the feature "*" is requested. Only apnType "cmwap" gets the name "CMWAP";
	 * every other type is inserted as "CMNET".
	 */
	private void connectForAndroid(){
		// getNetworkInfo returns early, setting isConnected, on connected Wi-Fi for a non-cmwap
		// target or on a connected network whose extra info equals apnType; in that case no APN is
		// touched.
		sleepFlag = getNetworkInfo();
		LogUtil.i("netinfo", (new StringBuilder()).append("isConnected:").append(isConnected).toString());
		if (isConnected) {
			return;
		}

		String currentApn = getCurrentApnInUse();
		int apnId = searchApn(apnType);

		// For example, apnType "cmnet" with preferred APN "cmwap" and no matching row inserts a
		// "CMNET" row. If the preferred APN is already "cmnet" but no row matches, nothing is
		// inserted and apnId stays -1.
		if (!((currentApn != null) && (currentApn.equalsIgnoreCase(apnType))) && (apnId == -1)) {
            if (apnType.equalsIgnoreCase("cmwap")) {
                apnId = InsertAPN("CMWAP", apnType);
            } else {
                apnId = InsertAPN("CMNET", apnType);
            }
		}
		// with no row found or inserted (-1), the preferred APN is left as it is
		if (apnId != -1) {
			setDefaultAPN(apnId);
		}
		// No polling follows on this path; the call returns after the request, and a later
		// CONNECTED broadcast is what sets isConnected.
		startNetwork("*");
	}

    /**
     * Logs mobile networks and the preferred APN, then may replace apnType with defaultApn and
     * starts a ConnectThread. It returns at once; the outcome appears later in isConnected.
     */
    private void connectForOMS(){

		listActiveNetworkInfo();
		String currentApn = getCurrentApnInUse();
		if (currentApn != null){
			LogUtil.i("netinfo", (new StringBuilder())
					.append("currentApn:")
					.append(currentApn).toString());
		}
		if (defaultApn != null){
			apnType = defaultApn;
		}
		// Each call starts another thread, and ct refers only to the newest one.
		ct = new ConnectThread();
		ct.start();
    }

	/**
	 * Host last stored by isNeedDNS, or null before any call has stored one.
	 */
	public static String getAddressName() {
		return address;
	}

	/**
	 * Any apnType containing "wap" gives "wap", matched case-sensitively except for "cmwap"
	 * itself; everything else, including "WIFI" and "cmnet", gives "internet".
	 */
	private String getApType() {
		if (apnType.equalsIgnoreCase("cmwap") || apnType.indexOf("wap") != -1) {
			return "wap";
		} else {
			return "internet";
		}
	}

	public static boolean isNeedDNS(String url) {
		try {
			String host = url.substring(url.indexOf("://") + 3);
			if (host.indexOf("/") != -1) {
				host = host.substring(0, host.indexOf("/"));
			}
			if (host.indexOf(":") != -1) {
				host = host.substring(0, host.indexOf(":"));
			}
			NetworkHandler.setAddressName(host);
			// find() accepts a dotted run anywhere in the host, so a host such as
			// "1.2.3.4.example" also returns false.
			Pattern pattern = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
			Matcher matcher = pattern.matcher(NetworkHandler.getAddressName());
			boolean find = matcher.find();
			// a host name needs DNS, a numeric address does not
			if (find == false) {
				return true;
			}
			LogUtil.i("netinfo", "isNeedDNS: false");
			return false;
		} catch (Exception e) {
			LogUtil.e("netinfo", e.toString());
			LogUtil.i("netinfo", "isNeedDNS: true");
		}
		return true;
	}

	/**
	 * netConnect uses this value to choose the OMS path: true on OMS builds, whose NetworkInfo has
	 * getApType.
	 */
	public static boolean isOMS() {
		try {
			Class.forName("android.net.NetworkInfo").getMethod("getApType", new Class[0]);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only logs each network, and only while the mobile network reports CONNECTED.
	 */
	private void listActiveNetworkInfo() {
		NetworkInfo networkinfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkinfo.getState() == android.net.NetworkInfo.State.CONNECTED) {
			NetworkInfo anetworkinfo[] = connectivity.getAllNetworkInfo();
			int i=0;
			int len = anetworkinfo.length;
			for(int j = 0; j < len ; j++ ) {
				NetworkInfo ni = anetworkinfo[j];
				String extraInfo = ni.getExtraInfo();
				LogUtil.i("netinfo","**************************************");
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect getTypeName  = ")
						.append(ni.getTypeName()).toString());
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect getType  = ")
						.append(ni.getType()).toString());
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect getSubtypeName  = ")
						.append(ni.getSubtypeName()).toString());
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect getSubtype  = ")
						.append(ni.getSubtype()).toString());
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect getExtraInfo  = ")
						.append(extraInfo).toString());
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect isAvailable  = ")
						.append(ni.isAvailable()).toString());
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect isConnected  = ")
						.append(ni.isConnected()).toString());
				LogUtil.i("netinfo", (new StringBuilder())
						.append("--0--> connect isConnectedOrConnecting  = ")
						.append(ni.isConnectedOrConnecting()).toString());
				if (ni.isConnected()){
					i++;
				}
			}
		}
	}

	/**
	 * Writes the static field, so the host is seen by every instance.
	 */
	private static void setAddressName(String url) {
		LogUtil.i("netinfo", (new StringBuilder())
				.append("address:")
				.append(url).toString());
		address = url;
	}

	/**
	 * Returns the _id of the inserted row, or -1 when insert returns null or throws SQLException.
	 * mcc is the first three characters of the SIM operator and mnc is the rest. For example,
	 * "12345" gives mcc "123", mnc "45" and numeric "12345". A SIM operator shorter than five
	 * characters, or null, keeps the defaults above.
	 */
	public int InsertAPN(String name, String apn) {
		int apnId = -1;
		LogUtil.i("netinfo", "insertAPN");
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("name", name);
		contentvalues.put("apn", apn);
		contentvalues.put("current", Integer.valueOf(1));
		// Exact, case-sensitive match: only "cmwap" gets proxy, port and type "default,wap"; any
		// other value, even "CMWAP", gets type "default,internet".
		if (apn.equals("cmwap")) {
			contentvalues.put("proxy", "10.0.0.172");
			contentvalues.put("port", "80");
			contentvalues.put("type", "default,wap");
		} else {
			contentvalues.put("type", "default,internet");
		}

		String mcc = "460";
		String mnc = "00";
		String simOperator = telephonyManager.getSimOperator();
		if (simOperator != null && simOperator.length() >= 5) {
			mcc = simOperator.substring(0, 3);
			mnc = simOperator.substring(3);
		}

		String numeric = (new StringBuilder()).append(mcc).append(mnc).toString();
		contentvalues.put("numeric", numeric);
		contentvalues.put("mcc", mcc);
		contentvalues.put("mnc", mnc);
		Cursor cursor = null;
		try {
			Uri uri = resolver.insert(APN_TABLE_URI, contentvalues);

			if (uri != null) {
				// Reads the new row back through the returned row URI to learn its _id.
				cursor = resolver.query(uri, null, null, null, null);
				int idIndex = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				apnId = cursor.getShort(idIndex);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			LogUtil.d(TAG, e.getMessage());
			if (cursor != null) {
				cursor.close();
			}
		}
		return apnId;
	}

	/**
	 * True only when mobile and Wi-Fi both report CONNECTED at once; either one alone gives false.
	 */
	public boolean checkNetworkInfo() {
		NetworkInfo.State state = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State state1 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (state == NetworkInfo.State.CONNECTED && state1 == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clearing mReceiver lets the next netConnect register a fresh receiver. If unregistering
	 * throws, mReceiver stays set, and netConnect will not register again.
	 */
	public void close() {
		try {
			if (mReceiver != null){
				activityInstance.unregisterReceiver(mReceiver);
			}
			mReceiver = null;
		} catch (Exception e) {
			LogUtil.e("netinfo", (new StringBuilder())
					.append("unregisterReceiver error:")
					.append(e.toString()).toString());
		}
	}

	public String getApnType() {
		return apnType;
	}

	/**
	 * Returns the apn column of the first preferapn row, or null when that view has no rows.
	 */
	public String getCurrentApnInUse() {
		String apnStr = null;
		Cursor c = resolver.query(PREFERRED_APN_URI, new String[] { "_id",
				"apn", "type" }, null, null, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			long id = c.getLong(0);
			apnStr = c.getString(1);
			String type = c.getString(2);
			LogUtil.i("netinfo", (new StringBuilder())
					.append("CurrentApn: _id=").append(id).append(" apn=")
					.append(apnStr).append(" type=").append(type).toString());
		}
		return apnStr;
	}

	/**
	 * A connected Wi-Fi sets "WIFI" first, but a recognised network operator overrides it. For
	 * example, operator "46002" gives mcc "460" and mnc "02", so the result is "cmnet". Any other
	 * code keeps "WIFI" or the value already held.
	 */
	public String getDefaultApnType() {
		NetworkInfo networkinfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkinfo.getState() == android.net.NetworkInfo.State.CONNECTED) {
			apnType = "WIFI";
		}
		String operator = telephonyManager.getNetworkOperator();
		if (operator != null && operator.length() >= 5) {
			String mcc = operator.substring(0, 3);
			String mnc = operator.substring(3);
			if (mcc.equals("460")) {
				if (mnc.equals("00") || mnc.equals("02") || mnc.equals("07")) {
					apnType = "cmnet";
				}
				if (mnc.equals("01") || mnc.equals("06")) {
					apnType = "3gnet";
				}
				if (mnc.equals("03") || mnc.equals("05")) {
					apnType = "ctnet";
				}
			}
		}
		LogUtil.i("netinfo",
				(new StringBuilder()).append("getDefaultApnType:").append(
						apnType).toString());
		return apnType;
	}

	/**
	 * Tries the lookup up to maxTries times, 500 ms apart, and returns the first address. Returns
	 * null if every try fails or maxTries <= 0. Blocks the calling thread the whole time.
	 */
	public String getIPbyName(String url, int maxTries) {
		int tries = 0;
		String ip = null;
		while (tries < maxTries) {
			try {
				InetAddress inetaddress = InetAddress.getByName(url);
				ip = inetaddress.getHostAddress();
				LogUtil.i("netinfo", (new StringBuilder())
						.append("Address:")
						.append(url)
						.append(" IP:")
						.append(ip).toString());
				return ip;
			} catch (UnknownHostException eu) {
				eu.printStackTrace();
			}
			try {
				// sleep is the static Thread.sleep, so it pauses the calling thread, not this
				// object.
				sleep(500L);
			} catch (InterruptedException eu) {
				eu.printStackTrace();
			}
			tries++;
		}
		return ip;
	}

	/**
	 * Scans networks in array order and returns true at the first match below, setting
	 * isConnected. If none matches it returns false and leaves isConnected unchanged.
	 */
	public boolean getNetworkInfo() {

		NetworkInfo anetworkinfo[] = connectivity.getAllNetworkInfo();
		connName = null;
		int i = anetworkinfo.length;
		int j = 0;
		while (j < i) {
			NetworkInfo networkinfo = anetworkinfo[j];
			String extraInfo = networkinfo.getExtraInfo();
			LogUtil.i("net","*****************************************************************");
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getTypeName  = ")
						.append(networkinfo.getTypeName()).toString());
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getType  = ")
						.append(networkinfo.getType()).toString());
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getSubtypeName  = ")
						.append(networkinfo.getSubtypeName()).toString());
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getSubtype  = ")
						.append(networkinfo.getSubtype()).toString());
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getExtraInfo  = ")
						.append(extraInfo).toString());
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect isAvailable  = ")
						.append(networkinfo.isAvailable()).toString());
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect isConnected  = ")
						.append(networkinfo.isConnected()).toString());
			LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect isConnectedOrConnecting  = ")
						.append(networkinfo.isConnectedOrConnecting()).toString());
			LogUtil.i("netinfo", (new StringBuilder())
						.append("apnType:")
						.append(apnType).toString());
			// For a cmwap target Wi-Fi does not count, so only a connected network whose extra
			// info is the cmwap APN satisfies it.
			if (!apnType.equalsIgnoreCase("cmwap")
					&& networkinfo.getTypeName().equalsIgnoreCase("WIFI")
					&& networkinfo.isConnected()) {
				isConnected = true;
				return isConnected;
			}
			// The network's extra info holds its APN name here and is compared with apnType
			// ignoring case.
			if ((extraInfo != null) && (extraInfo.equalsIgnoreCase(apnType)) && networkinfo.isConnected()) {
				isConnected = true;
				return isConnected;
			}            
			j++;
		}
		return false;
	}

	/**
	 * Returns "WIFI" for a connected Wi-Fi. Otherwise it returns the extra info of the first
	 * connected network that qualifies, or null if none does or reflection throws. On OMS the
	 * network must also have the ap type of getApType, and its interface name goes to connName.
	 */
	public String getSucceedConnection() {
		NetworkInfo anetworkinfo[] = connectivity.getAllNetworkInfo();
		connName = null;
		if (isOMS) {
			try {
				Class class1 = Class.forName("android.net.NetworkInfo");
				Method method = class1.getMethod("getApType", new Class[0]);
				Method method1 = class1.getMethod("getInterfaceName",
						new Class[0]);
				int i = anetworkinfo.length;
				for (int j = 0; j < i; j++) {
					NetworkInfo networkinfo = anetworkinfo[j];
					String apType = (String) method.invoke(networkinfo,
							new Object[0]);
					LogUtil.i("net",
							"*****************************************************************");
					LogUtil.i(
							"net",
							(new StringBuilder())
									.append("--0--> connect getApType = ")
									.append(apType).toString());
					LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getTypeName  = ")
							.append(networkinfo.getTypeName()).toString());
					LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getType  = ")
							.append(networkinfo.getType()).toString());
					LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getSubtypeName  = ")
							.append(networkinfo.getSubtypeName()).toString());
					LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getSubtype  = ")
							.append(networkinfo.getSubtype()).toString());
					LogUtil.i(
							"net",
							(new StringBuilder())
									.append("--0--> connect getInterfaceName = ")
									.append(
											(String) method1.invoke(
													networkinfo, new Object[0]))
									.toString());
					LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect getExtraInfo  = ")
							.append(networkinfo.getExtraInfo()).toString());
					LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect isAvailable  = ")
							.append(networkinfo.isAvailable()).toString());
					LogUtil.i("net", (new StringBuilder())
							.append("--0--> connect isConnected  = ")
							.append(networkinfo.isConnected()).toString());
					LogUtil.i("net",
							(new StringBuilder())
									.append("--0--> connect isConnectedOrConnecting  = ")
									.append(
											networkinfo
													.isConnectedOrConnecting())
									.toString());
					// The Wi-Fi test runs per network in array order, so a matching mobile network
					// listed earlier is returned before Wi-Fi.
					if (networkinfo.getTypeName().equalsIgnoreCase("WIFI")
							&& networkinfo.isConnected()) {
						return "WIFI";
					}
					if (apType.equals(getApType()) && networkinfo.isConnected()) {
						connName = (String) method1.invoke(networkinfo,
								new Object[0]);
						return networkinfo.getExtraInfo();
					}
				}

			} catch (Exception e) {
			}
		} else {
			int k = anetworkinfo.length;
			for (int l = 0; l < k; l++) {
				NetworkInfo networkinfo1 = anetworkinfo[l];
				String extraInfo = networkinfo1.getExtraInfo();
				LogUtil.i("net",
						"*****************************************************************");
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getTypeName  = ")
						.append(networkinfo1.getTypeName()).toString());
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getType  = ")
						.append(networkinfo1.getType()).toString());
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getSubtypeName  = ")
						.append(networkinfo1.getSubtypeName()).toString());
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getSubtype  = ")
						.append(networkinfo1.getSubtype()).toString());
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect getExtraInfo  = ")
						.append(extraInfo).toString());
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect isAvailable  = ")
						.append(networkinfo1.isAvailable()).toString());
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect isConnected  = ")
						.append(networkinfo1.isConnected()).toString());
				LogUtil.i("net", (new StringBuilder())
						.append("--0--> connect isConnectedOrConnecting  = ")
						.append(networkinfo1.isConnectedOrConnecting())
						.toString());
				if (networkinfo1.getTypeName().equalsIgnoreCase("WIFI")
						&& networkinfo1.isConnected()) {
					extraInfo = "WIFI";
				}
				// Connected networks with null extra info are passed over, except Wi-Fi, which was
				// given "WIFI" above.
				if (extraInfo != null && networkinfo1.isConnected()) {
					return extraInfo;
				}
			}

		}
		return null;
	}

	/**
	 * The receiver is registered before connecting, so ANY_DATA_STATE broadcasts raised by the
	 * connect steps reach it. A new receiver and filter are made, and registered, only when
	 * mReceiver is null; a second call keeps the registered one.
	 */
	public void netConnect() {
		// Cleared so that only a confirmation arriving during this attempt counts.
		isConnected = false;
		isOMS = isOMS();
		LogUtil.i("netinfo", (new StringBuilder())
				.append("isOMS:")
				.append(isOMS).toString());
		IntentFilter intentfilter = null;
		if (mReceiver == null) {
			mReceiver = new ConnectivityBroadcastReceiver();
			intentfilter = new IntentFilter();
			intentfilter.addAction("android.intent.action.ANY_DATA_STATE");
		}
		try {
			if (intentfilter != null) {
				activityInstance.registerReceiver(mReceiver, intentfilter);
			}

			if (isOMS){
				connectForOMS();
			} else {
				connectForAndroid();
			}

			// Uses apnType after connectForOMS may have replaced it with defaultApn. On OMS,
			// ConnectThread may later overwrite cmwapFlag from the ap type it finds.
			if (apnType.equalsIgnoreCase("cmwap")) {
				cmwapFlag = true;
			} else {
				cmwapFlag = false;
			}
		} catch (Exception e) {
			LogUtil.e("netinfo", (new StringBuilder())
					.append("registerReceiver error:").append(e.toString())
					.toString());
		}
	}

	/**
	 * Changes the target and cmwapFlag without reconnecting; the new value is used from the next
	 * netConnect or receiver check.
	 */
	public void resetApn(String apnType) {
		LogUtil.i("netinfo", (new StringBuilder())
				.append("resetApn to ").append(apnType).toString());
		this.apnType = apnType;
		if (apnType.equalsIgnoreCase("cmwap")) {
			cmwapFlag = true;
		} else {
			cmwapFlag = false;
		}
	}

	/**
	 * Returns the _id of the first row whose apn equals apn ignoring case and whose mcc and mnc
	 * equal the SIM's, or the defaults. A cmwap row must also have that proxy, port "80" and
	 * "default" in its type. Returns -1 when no row qualifies.
	 */
	public int searchApn(String apn) {
		String mcc = "460";
		String mnc = "00";
		String nullText = "null";
		boolean flag = false;
		Cursor cursor = resolver.query(APN_TABLE_URI, new String[] { "_id",
				"apn", "type", "name", "proxy", "port", "mcc", "mnc" }, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			String rowApn = cursor.getString(1);
			// Null columns become the text "null", so the comparisons below cannot throw.
			if (rowApn == null) {
				rowApn = nullText;
			}
			String type = cursor.getString(2);
			if (type == null) {
				type = nullText;
			}

			String name = cursor.getString(3);
			if (name == null) {
				name = nullText;
			}

			String proxy = cursor.getString(4);
			if (proxy == null) {
				proxy = nullText;
			}

			String port = cursor.getString(5);
			if (port == null) {
				port = nullText;
			}

			String rowMcc = cursor.getString(6);
			if (rowMcc == null) {
				rowMcc = nullText;
			}

			String rowMnc = cursor.getString(7);
			if (rowMnc == null) {
				rowMnc = nullText;
			}

			mcc = "460";
			mnc = "00";
			// The SIM operator is read again for every row, so each row is compared with the
			// current value.
			String simOperator = telephonyManager.getSimOperator();
			if (simOperator != null && simOperator.length() >= 5) {
				mcc = simOperator.substring(0, 3);
				mnc = simOperator.substring(3);
			}

			LogUtil.i("searchApn---->", (new StringBuilder())
					.append("id:").append(id)
					.append(",name:").append(name)
					.append(",apn:").append(rowApn)
					.append(",type:").append(type)
					.append(",mcc:").append(rowMcc)
					.append(",mnc:").append(rowMnc).toString());

			// Advancing before the checks keeps the loop moving on every path that does not
			// return.
			cursor.moveToNext();

			if (rowApn.equalsIgnoreCase(apn)) {
				if (rowMcc.equals(mcc) && rowMnc.equals(mnc)) {
					if (rowApn.equalsIgnoreCase("cmwap")) {
						if (proxy.equals("10.0.0.172") && port.equals("80")
								&& type.indexOf("default") != -1) {
							flag = true;
						} else {
							flag = false;
						}
					} else {
						flag = true;
					}

					if (flag) {
						LogUtil.i("searchApn as targetApn:", (new StringBuilder())
							.append("id:").append(id)
							.append(",name:").append(name)
							.append(",apn:").append(rowApn)
							.append(",type:").append(type).toString());
						return id;
					}
					// Reached only for a cmwap row that matched apn and operator but failed the
					// proxy, port or type check.
					LogUtil.i("netinfo", (new StringBuilder())
							.append("type:").append(type)
							.append(", indexOf:").append("default".indexOf(type))
							.toString());
				}
			}
		}
		return -1;
	}

	/**
	 * Unlike resetApn, leaves cmwapFlag unchanged.
	 */
	public void setApnType(String apnType) {
		this.apnType = apnType;
	}

	/**
	 * Writes apn_id into preferapn so that row apnId becomes the preferred APN. Returns true when the
	 * follow-up query yields a cursor, and false if anything throws.
	 */
	public boolean setDefaultAPN(int apnId) {
		LogUtil.i("netinfo", (new StringBuilder())
				.append("SetDefaultAPN:").append(apnId).toString());
		boolean flag = false;
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("apn_id", Integer.valueOf(apnId));
		try {
			resolver.update(PREFERRED_APN_URI, contentvalues, null, null);
			// Reads the preferred row back, selecting _id equal to apnId, only to log its name,
			// apn and type.
			Cursor cursor = resolver.query(PREFERRED_APN_URI, new String[] {
					"name", "apn", "type" }, (new StringBuilder()).append(
					"_id=").append(apnId).toString(), null, null);
			cursor.moveToFirst();
			if (cursor != null) {
				flag = true;
				String name = cursor.getString(0);
				String apn = cursor.getString(1);
				String type = cursor.getString(2);
				LogUtil.i("netinfo", (new StringBuilder())
						.append("Name:").append(name).append(" Apn:").append(apn)
						.append(" Type:").append(type).toString());
				cursor.close();
			}
		} catch (Exception e) {
			LogUtil.d(TAG, e.getMessage());
		}
		return flag;
	}

	/**
	 * Asks ConnectivityManager to enable a feature on the mobile network and returns its int
	 * result. It is called with "*" by connectForAndroid and with "wap" or "internet" by
	 * ConnectThread.
	 */
	public int startNetwork(String feature) {
		int result = connectivity.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
		LogUtil.i("net", (new StringBuilder())
				.append("-------------------> connect state = ").append(result)
				.toString());
		return result;
	}

	/**
	 * Counterpart of startNetwork: releases the named feature on the mobile network and returns
	 * the manager's result.
	 */
	public int stopNetwork(String feature) {
		int result = connectivity.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
		LogUtil.i("net", (new StringBuilder())
				.append("-------------------> connect state = ").append(result)
				.toString());
		return result;
	}
}
