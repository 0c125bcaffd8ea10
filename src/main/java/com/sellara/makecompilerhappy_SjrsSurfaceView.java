package com.sellara;

// Empty placeholder class.
class makecompilerhappy_SjrsSurfaceView {
}
