package com.sellara;

import android.support.v4.app.FragmentActivity;

//二维码扫描
public class ScanQrCodeActivity extends FragmentActivity
{
}
