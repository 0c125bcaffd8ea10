package com.sellara;

// Empty placeholder class.
class MonitorActivity {
}
