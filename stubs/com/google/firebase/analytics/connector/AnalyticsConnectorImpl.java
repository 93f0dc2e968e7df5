// Stand-in for Firebase Analytics (not rebuilt): named only in a presence check.
package com.google.firebase.analytics.connector;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
}
