// Stand-in for the Vungle SDK 6.x (ad service; not rebuilt): its ad activity, named only in a presence check.
package com.vungle.warren.ui;

public class VungleActivity {
}
