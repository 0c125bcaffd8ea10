package com.sellara;

// Empty placeholder class.
class SjrsSurfaceView {
}
