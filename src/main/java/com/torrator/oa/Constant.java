/*
 * Holds the app-wide constants: the back-press and post-sign timing windows, the photo request
 * code and photo limit, and the upload folder on external storage. It also holds the server links,
 * all built from one base address that the oa.ip system property can replace, the fallback office
 * coordinates and radius, and the preference keys for stored office data.
 */
package com.torrator.oa;

import android.os.Environment;

import java.io.File;

public class Constant {

	/**
	 * MainActivity finishes on a second back press at most this many milliseconds after the first.
	 */
	public static final long duringTime = 2000;//按两次返回时间间隔
	public static final long SEND_SIGNS_DURING = 5000;//打卡后需要的时间
	
	public static final int REQUEST_TAKE_PHOTO = 110;//请求拍照的标记
	public static final int IMAGE_MAX_NUMBER = 4;//最大可打卡图片数量
	/**
	 * Evaluated once, when the class is first loaded.
	 */
	private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "oaapp" + File.separator;
	/** 上传图片的位置 */
	public static final String IMAGES_DIRECTORY = BASE_PATH + "uploadImages" + File.separator;
	/** OA服务器地址，可用系统属性oa.ip指定 */
	private static final String IP = System.getProperty("oa.ip", "http://oa.company.example");
	/** 发送打卡信息的数据链接 */
	public static final String URL1 = IP + "/ajax/worklog/saveWorkLog.action";
	/** 获取公司位置信息的链接 */
	public static final String URL2 = IP + "/ajax/workset/checkWorkSet.action";
	/** 默认进入的页面 */
	public static final String URL3 = IP;
	/** 上传图片的链接 */
	public static final String URL4 = IP + "/ajax/worklog/uploadPhoto.action";
	/** 默认纬度信息 */
	public static final double BAIDU_LATITUDE_DEFAULT = 39.963175;
	/** 默认经度信息 */
	public static final double BAIDU_LONGITUDE_DEFAULT = 116.400244;
	/**获取的地理位置信息的地址前缀*/
	public static final String BAIDU_LATITUDE = "latitude";
	public static final String BAIDU_LONGITUDE = "longitude";
	/**SharedPreferenced的存储标识*/
	public static final String SP_BAIDU_LONGITUDE = "jingdu";
	public static final String SP_BAIDU_LATITUDE = "weidu";
	public static final String SP_PLACE_RADIUS = "placeError";
	public static final String SP_WORK_PLACE = "workPlace";
	/**
	 * Used when no radius is stored or the stored text cannot be parsed as an integer.
	 */
	public static final int SIGN_PLACE_RADIUS = 100;//默认打卡半径
	
}
