/*
 * Launches driving routes in an installed map app. Each navigateWith method builds that app's URI
 * from an optional start and a destination, pins an ACTION_VIEW intent to the app's package and
 * starts it from the given Context. The is...Installed methods test the same package constants
 * through ApplicationLoader.applicationContext's package manager. startActivity throws
 * ActivityNotFoundException when the pinned package cannot handle the intent. Two helpers convert
 * between the BD-09 and GCJ-02 systems, and of the navigation methods only navigateWithBaiduMap
 * calls one of them.
 */
package org.normebex.messenger;


import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;


public class MapNavigation {

	public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
	public static final String AMAP_PACKAGE = "com.autonavi.minimap";
	public static final String TENCENT_MAP_PACKAGE = "com.tencent.map";
	public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

	/**
	 * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
	 * 即 百度 转 谷歌、高德
	 */
	public static double[] bdToGcj(double bd_lat, double bd_lon) {

		// Shifts the point by fixed offsets and applies small sine and cosine corrections to its
		// angle and its distance from the origin. Index 0 of the result gets the x component and
		// index 1 the y component, where x came from bd_lon and y from bd_lat.
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
		double[] temp = new double[2];
		temp[1] = z * Math.sin(theta);
		temp[0] = z * Math.cos(theta);
		return temp;
	}


	/**
	 * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 将 GCJ-02 坐标转换成 BD-09 坐标
	 * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 谷歌、高德 坐标 转换成 百度坐标
	 */
	private static double[] gcjToBd(double gd_lon, double gd_lat) {

		// Applies the angle and distance corrections with the opposite signs to bdToGcj, and adds
		// the fixed offsets after them rather than before.
		double x = gd_lon, y = gd_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		double[] temp = new double[2];
		temp[0] = z * Math.cos(theta) + 0.0065;
		temp[1] = (z * Math.sin(theta) + 0.006);
		return temp;
	}

	public static boolean isBaiduMapInstalled() {
		return isPackageInstalled(BAIDU_MAP_PACKAGE);
	}

	public static boolean isAmapInstalled() {
		return isPackageInstalled(AMAP_PACKAGE);
	}

	public static boolean isGoogleMapsInstalled() {
		return isPackageInstalled(GOOGLE_MAPS_PACKAGE);
	}

	private static boolean isPackageInstalled(String packageName) {
		try {
			// Flag 0 asks for no extra package details; only presence matters, and an absent
			// package surfaces as NameNotFoundException.
			ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isTencentMapInstalled() {
		return isPackageInstalled(TENCENT_MAP_PACKAGE);
	}

	public static void navigateWithBaiduMap(Context c, double slat, double slon, String sname, double dlat, double dlon, String dname) {
		// 转换目的地坐标从谷歌到百度
		double[] latlon = gcjToBd(dlat, dlon);
		dlat = latlon[0];
		dlon = latlon[1];

		StringBuilder baiduMapNavigation = new StringBuilder("baidumap://map/direction?mode=driving&");
		// A start latitude of exactly 0 counts as no start, so the origin parameter is left out
		// and only the destination is sent.
		if (slat != 0) {
			latlon = gcjToBd(slat, slon);
			slat = latlon[0];
			slon = latlon[1];
			// Uri.encode escapes spaces, '|' and '&' in names so they cannot split the query or
			// the latlng|name pair.
			baiduMapNavigation.append("origin=latlng:").append(slat).append(",").append(slon).append("|name:").append(Uri.encode(sname));
		}
		baiduMapNavigation.append("&destination=latlng:").append(dlat).append(",").append(dlon).append("|name:").append(Uri.encode(dname));
		Intent baiduIntent = new Intent(Intent.ACTION_VIEW);
		baiduIntent.setPackage(BAIDU_MAP_PACKAGE);
		baiduIntent.setData(Uri.parse(baiduMapNavigation.toString()));
		c.startActivity(baiduIntent);
	}

	public static void navigateWithAmap(Context c, double slat, double slon, String sname, double dlat, double dlon, String dname) {
		// Coordinates are sent exactly as given, with no conversion; a zero start latitude again
		// drops sname, slat and slon.
		StringBuilder amapNavigation = new StringBuilder("amapuri://route/plan?sourceApplication=exampleapp");
		if (slat != 0) {
			amapNavigation.append("&sname=").append(Uri.encode(sname)).append("&slat=");
			amapNavigation.append(slat).append("&slon=").append(slon);
		}
		amapNavigation.append("&dlat=").append(dlat).append("&dlon=").append(dlon).append("&dname=").append(Uri.encode(dname)).append("&dev=0&t=0");
		Intent gaodeIntent = new Intent(Intent.ACTION_VIEW);
		gaodeIntent.setPackage(AMAP_PACKAGE);// 包名
		gaodeIntent.setData(Uri.parse(amapNavigation.toString()));
		c.startActivity(gaodeIntent);
	}

	public static void navigateWithGoogleMaps(Context c, double slat, double slon, String sname, double dlat, double dlon, String dname) {
		// google maps navigation
		final String googleMapsNavigation = "google.navigation:q=" + dlat + "," + dlon;
		Uri gmmIntentUri = Uri.parse(googleMapsNavigation);
		Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		googleMapsIntent.setPackage(GOOGLE_MAPS_PACKAGE);
		c.startActivity(googleMapsIntent);
	}

	public static void navigateWithTencentMap(Context c, double slat, double slon, String sname, double dlat, double dlon, String dname) {
		// 导航
		StringBuilder tencentMapNavigation = new StringBuilder("qqmap://map/routeplan?type=drive&policy=0&referer=examplecorp");
		// As in the other builders, a start latitude of exactly 0 drops the from and fromcoord
		// parameters.
		if (slat != 0) {
			tencentMapNavigation.append("&from=").append(Uri.encode(sname)).append("&fromcoord=");
			tencentMapNavigation.append(slat).append(",").append(slon);
		}
		tencentMapNavigation.append("&to=").append(Uri.encode(dname)).append("&tocoord=");
		tencentMapNavigation.append(dlat).append(",").append(dlon);
		Intent tencentIntent = new Intent(Intent.ACTION_VIEW);
		tencentIntent.setPackage(TENCENT_MAP_PACKAGE);
		tencentIntent.setData(Uri.parse(tencentMapNavigation.toString()));
		c.startActivity(tencentIntent);
	}
}
