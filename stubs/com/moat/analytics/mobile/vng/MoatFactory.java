// Stand-in for Moat ad measurement bundled with Vungle (not rebuilt): named only in a presence check.
package com.moat.analytics.mobile.vng;

public class MoatFactory {
}
