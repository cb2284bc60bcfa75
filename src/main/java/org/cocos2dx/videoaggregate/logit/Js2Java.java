package org.cocos2dx.videoaggregate.logit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.cocos2dx.UpdateManager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.player.PlayerActivity;
import org.cocos2dx.player.STMediaPlayer;
import org.cocos2dx.utils.LogUtils;
import org.cocos2dx.utils.MacAddressGetter;
import org.cocos2dx.utils.STLocalStorage;
import org.cocos2dx.utils.ToastUtil;
import org.cocos2dx.videoaggregate.constants.Constant;
import org.json.JSONException;
import org.json.JSONObject;

public class Js2Java{
	protected static final String TAG = "Js2Java";
	public static Js2Java js2java = null;
	/**
	 * Holds the context set by setApp; it is null until then, so storage, toast, network, payment,
	 * path and analytics calls made earlier throw a NullPointerException.
	 */
	public static AppActivity js2javacontext = null;
	public static PlayerActivity js2javaPlayerContext = null;
	public static STMediaPlayer mediaPlayer = null;
	public static Java2Js java2js = null;
	/**
	 * These product fields are static and shared, so whatever one payment call sets stays visible
	 * to the next.
	 */
	public static String PID = null;//产品唯一标识
	public static String Pprice = null;//产品价格
	public static String pDes = null;//产品描述
	public static String pVideoName = null;
		
	/**
	 * Overwrites the static java2js and mediaPlayer fields, which the static play, pause, callback
	 * and download-notify methods read without creating them.
	 */
	public Js2Java(){
		java2js = Java2Js.getInstance();
		mediaPlayer = STMediaPlayer.getInstance();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static Js2Java getInstance(){
		if(js2java == null){
			js2java = new Js2Java();
		}
		return js2java;
	}
	
	public void setApp(AppActivity app){
		js2javacontext = app;
		
	}
	
	/**
	 * Indexes "0" to "5" each select a product id, description and price; any other index keeps
	 * the values left by the previous call, which are null on the first call. The payment activity
	 * is then started for a result with request code 0.
	 */
	public static void payQIPOSDKnit(String index, int channel){
		
		if(index.equals("0")){
			PID = "90001";
			pDes = "24小时会员";
			Pprice = "24";
		}else if(index.equals("1")){
			PID = "90002";
			pDes = "月度会员";
			Pprice = "199";
			
		}else if(index.equals("2")){
			PID= "90003";
			pDes = "季度会员";
			Pprice = "399";
			
		}else if(index.equals("3")){
			PID = "90004";
			pDes = "半年会员";
			Pprice = "599";
			
		}else if(index.equals("4")){
			PID = "90005";
			pDes = "年度会员";
			Pprice = "999";
			
		}else if(index.equals("5")){
			PID = "90006";
			pDes = "终身会员";
			Pprice = "1999";
		}		 
		Intent intent = new Intent();
		intent.setClass(js2javacontext, DangBeiPayActivity.class);
		intent.putExtra("PID", PID);
		intent.putExtra("Pname", "大电影");
		intent.putExtra("Pprice", Pprice);
		intent.putExtra("Pdesc", pDes);	
		intent.putExtra("Pchannel","dangbei");
		intent.putExtra("extra", "QQ");
		js2javacontext.startActivityForResult(intent, 0);

	}
	
	/**
	 * The video name is stored only after the payment activity has been asked to start.
	 */
	public static void callShaFaSDK(String Btnindex, String videoName){	
		payQIPOSDKnit(Btnindex, 1);
		pVideoName = videoName;
		
		Log.e("ST", pVideoName );
	}
	
	public static void callActivity(String live) 
	{
		Log.e("DCS", live);
	
	}
	
	/**
	 * The flag is read and then reset to false, so a set flag is reported once, and later calls
	 * return false until it is set again.
	 */
	public static boolean isGoToActivation(){
		STLocalStorage m_localStorage = STLocalStorage.getInstance(js2javacontext);
		boolean result = m_localStorage.getBooleanItem("MSG_GO_ACTIVATION");
		m_localStorage.setBooleanItem("MSG_GO_ACTIVATION", false);
		
		return result;
	}
	
	/**
	 * The storage key is the title with "_tryflag" appended, so each title has its own flag.
	 */
	public static boolean isVideoTryOuted(String videoTitle){
		STLocalStorage m_localStorage = STLocalStorage.getInstance(js2javacontext);
		boolean result = m_localStorage.getBooleanItem(videoTitle+"_tryflag");
		
		return result;
	}
	public static void showToast(String txt) {
		ToastUtil.showToastC1(js2javacontext , txt);
	}
	
	/**
	 * Only Wi-Fi and Ethernet are checked; a type the device lacks counts as not connecting. With
	 * neither connecting, a toast is shown and nothing else happens.
	 */
	public static void checkNetwork(){
		ConnectivityManager con=(ConnectivityManager) js2javacontext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo ethernetInfo=con.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	    boolean wifi=wifiInfo != null && wifiInfo.isConnectedOrConnecting();  
	    boolean ethernet=ethernetInfo != null && ethernetInfo.isConnectedOrConnecting();  
		if(!(wifi | ethernet)){
			ToastUtil.showToastC1(js2javacontext , "当前无网络，请检查网络后重试！");
		}
	}
	
	public static boolean isTryOuted(){
		return STLocalStorage.getInstance(js2javacontext).getBooleanItem(Constant.ISTRYOUTED);
	}
	
	public static void exitApplication(){
		
		System.exit(0);
	}
	
	public static void ISSBJNI(){
		UpdateManager.confirmUpdate();
	}
	
	public static int queryDownLoadProgress(){
		return UpdateManager.queryDownloadProgress();
	}
	
	/**
	 * The activation query's callback ignores its result, and playback starts at once without
	 * waiting for it.
	 */
	public static void startPlay(String videoInfo, boolean tryPlay) {
		Java2Js.getInstance().isActivated(new Java2JsReturnedCallBack() {
			
			@Override
			public void onReturned(boolean result) {
				System.out.println();
			}
		});
		mediaPlayer.startPlay(videoInfo, tryPlay);		
	}
	
	public static void pause() {
		mediaPlayer.pause();
	}

	/**
	 * Unlike its neighbours, this is an instance method, so it needs the singleton.
	 */
	public boolean isTryPlayExited() {
		return mediaPlayer.isTryPlayExited();
	}
	
	//盒子的mac地址
	public static String getMacAddress(){
		
		
		return MacAddressGetter.getMac();
		
	}
	
	//获取盒子的序列号
	public static String getSerialNumber() {
		return Build.SERIAL;
	}
	
	//获取应用版本号
	public static String getVersion() throws PackageManager.NameNotFoundException {

		PackageManager manager = js2javacontext.getPackageManager();
		PackageInfo info = manager.getPackageInfo(js2javacontext.getPackageName(), 0);
		return info.versionName;
	}
	
	//伪硬件唯一标识
	public static String pseudo_unique_id(){
		// Each Build string adds one digit, its length mod 10, and string concatenation runs left
		// to right, so the result is "35" followed by 13 digits, 15 characters in all; for
		// example, a BRAND of length 6 adds "6" and a length of 10 adds "0".
		String m_szDevIDShort = "35" +
				(Build.BOARD.length()%10)+ (Build.BRAND.length()%10) +
				(Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) +
				(Build.DISPLAY.length()%10) + (Build.HOST.length()%10) +
				(Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
				(Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) +
				(Build.TAGS.length()%10) + (Build.TYPE.length()%10) +
				(Build.USER.length()%10) ; 
		return m_szDevIDShort;
	}
	
	/**
	 * The hour comes from HOUR_OF_DAY, so it is in the 24-hour range 0 to 23; the result looks
	 * like {"hour":9,"minute":5}, or "" if building the JSON fails.
	 */
	public static String getDateTime(){
	    Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		//封装JSON数据
		JSONObject jsonObject = new JSONObject();
		String s = "";
		try {
			jsonObject.put("hour", hour);
			jsonObject.put("minute", minute);
			s = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			s = "";
		}
		
		return s;
	}
	
	public static String checkImageExist(String url){
		// Uses the singleton field, so getInstance must have run.
		String[] strs = js2java.getLocationTarg(url);
		String subDirectory = strs[0];
		String fileName = strs[1];		
		
		String path = getWriteablePath() + "/7po/ImageCache/" + subDirectory + "/" + fileName;
		
		Log.i("Check", path);
		
		File file = new File(path);
		// The path is returned only when it stays inside the cache folder and the file exists;
		// otherwise the caller gets "".
		if (!isInImageCache(subDirectory, fileName) || !file.exists()){
			path = "";
		}
		
		return path;
	}
	
	public static void onJava2jsBack(boolean result) {
		java2js.onReturned(result);
	}
	
	//图片下载方法（Java对外用）
	public static void downLoadImage(String url){
		js2java._downLoadImage(url);
	}
	
	//图片下载方法（内部用）
	public void _downLoadImage(String url){
		DownLoadImageRunnable rb = new DownLoadImageRunnable();
		String[] strs = getLocationTarg(url);
		String subDirectory = strs[0];
		String fileName = strs[1];
		
		// Rejects names such as "../x" that would resolve outside the cache folder, before any
		// directory is made or thread started.
		if (!isInImageCache(subDirectory, fileName)) {
			LogUtils.d("Js2Java", "image path outside cache folder: " + url);
			return;
		}
		
		String savePath = getWriteablePath() + "/7po/ImageCache/" + subDirectory;
		File file = new File(savePath);
		// If a plain file already holds the directory name, it is deleted so the directory can be
		// created in its place.
		if (!file.exists()) {
			file.mkdirs();
		}else if (file.isFile()){
			file.delete();
			file.mkdirs();
		}
		
		savePath = getWriteablePath() + "/7po/ImageCache/" + subDirectory + "/" + fileName;
		rb.setUrl(url, savePath);
		// Each call starts its own thread, so two requests for one URL download at the same time.
		Thread th = new Thread(rb);
		th.start();
	}
	
	/**
	 * Canonical paths resolve "..". The base-plus-separator prefix rejects the base itself and
	 * sibling folders such as ImageCacheX. If resolution fails, the name is treated as outside.
	 */
	private static boolean isInImageCache(String subDirectory, String fileName) {
		try {
			String base = new File(getWriteablePath() + "/7po/ImageCache").getCanonicalPath();
			String target = new File(base, subDirectory + "/" + fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private String[] getLocationTarg(String urlTmp){
		String[] targ = new String[2];
		String url = urlTmp;
		boolean isSmall = false;
		
		//判断资源是原图还是小图
		if (urlTmp.contains("?")) {
			String[] urlSpilt = urlTmp.split("\\?");
			url = urlSpilt[0];
			isSmall = true;
		}
		
		String[] strs = url.split("/");
		String subDirectory = strs[strs.length-2];
		String fileName = strs[strs.length-1];
		
		if (isSmall) {
			String[] smallTmp = fileName.split("\\.");
			fileName = smallTmp[0] + "_s" + "." + smallTmp[1];
		}
		
		targ[0] = subDirectory;
		targ[1] = fileName;
		
		return targ;
	}
	
	//获取SDCard写路径
	public static String getWriteablePath() {
		// Uses external storage when it is mounted, otherwise the app's internal files directory,
		// so cache paths move if the storage state changes between calls.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		String writeString = "";
		if(sdCardExist){
			writeString += Environment.getExternalStorageDirectory();
		}else{
			writeString += js2javacontext.getFilesDir();
		}
		return writeString;
	}	
	
	//图片下载线程
	class DownLoadImageRunnable implements Runnable {
		private String m_url = "";
		private String m_savePath = "";
		/**
		 * The download is written to this sibling ".tmp" path first, so a partial file never takes
		 * the final name.
		 */
		private String m_savePathTmp = "";
		
		public void setUrl(String url, String savePath){
			m_url = url;
			m_savePath = savePath;
			m_savePathTmp = savePath + ".tmp";
		}
		
		@Override
		public void run() {
	        
			URL imageUrl = null;
			InputStream is = null;
			HttpURLConnection conn = null;
	        FileOutputStream output = null;
	        boolean isComplete = false;
	        
	        File imgFileTmp = null;

	        String _url;
			try {
				_url = URLEncoder.encode(m_url);
		        _url = _url.replace("%2F", "/");
		        _url = _url.replace("%3A", ":");
		        _url = _url.replace("%3F", "?");
		        _url = _url.replace("%3D", "=");
		        _url = _url.replace("%26", "&");
		        _url = _url.replace("%25", "%");
		        
		        LogUtils.d("Js2Java", "download by url :" + _url);
		        LogUtils.i("Js2Java", "download by url :" + _url);
		        
				imageUrl = new URL(_url);
		        conn = (HttpURLConnection) imageUrl.openConnection();
		        conn.setRequestMethod("GET");
		        // Only the read timeout is set, at 60000 ms.
		        conn.setReadTimeout(60000);
		        
		        // Only status 200 counts as success; any other code takes the early-return branch.
		        if(conn.getResponseCode() == 200) {
		            is = new BufferedInputStream(conn.getInputStream());
		            byte []buffer = new byte[4096];
		            int size=0;
		            
		            //先下载临时文件，若完成，改文件名
		            imgFileTmp = new File(m_savePathTmp);
		            // A leftover .tmp file from an earlier attempt is removed, so old bytes are
		            // not kept ahead of the new data.
		            if (imgFileTmp.exists()) {
		            	imgFileTmp.delete();
					}
		            imgFileTmp.createNewFile();
		            
		            output = new FileOutputStream(imgFileTmp);
		            while((size = is.read(buffer)) != -1){
		               output.write(buffer,0,size);
		            }
		            output.flush();
		            // Set only after the whole body is read and flushed; any exception skips it,
		            // so the rename below does not happen.
		            isComplete = true;
		        }else{
		        	// A non-200 response returns here, after the finally block, and notifies as
		        	// every other failure does.
		        	conn.disconnect();
		        	java2js.notifyImageDownFinished(m_url);
		        	return;
		        }
				
			} catch (MalformedURLException e) {
				LogUtils.d("Js2Java", "MalformedURLException by DownLoadImageRunnable.run", e);
				LogUtils.i("MalformedURLException by DownLoadImageRunnable.run", e + "");
			} catch (ProtocolException e) {
				LogUtils.d("Js2Java", "ProtocolException by DownLoadImageRunnable.run", e);
				LogUtils.i("ProtocolException by DownLoadImageRunnable.run", e + "");
			} catch (IOException e) {
				LogUtils.d("Js2Java", "IOException by DownLoadImageRunnable.run", e);
				LogUtils.i("IOException by DownLoadImageRunnable.run", e + "");
			}finally{
		        // Closing the stream, input and connection here runs on success, on exceptions and
		        // on the non-200 early return.
		        try {
		        	if (output != null) {
						output.close();
					}
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					LogUtils.d("Js2Java", "IOException by DownLoadImageRunnable.run", e);
					LogUtils.i("IOException by DownLoadImageRunnable.run", e + "");
				}
			}
			
			if (isComplete) {
				// An existing final file is deleted before the rename; whether the rename
				// succeeded is only logged.
				File file = new File(m_savePath);
				if (file.exists()) {
					file.delete();
				}
				boolean renameTo = imgFileTmp.renameTo(file);
				LogUtils.d("Js2Java", imgFileTmp + " renameTo " + file + " is " + renameTo);
				LogUtils.d("最终文件是否存在:", file.exists()+"");
				LogUtils.i("最终文件是否存在:", file.exists()+"");
			}else{
				LogUtils.d("Js2Java", "下载失败！");
				LogUtils.i("Js2Java", "下载失败！");
			}
			
			// Reached after success and after every caught exception, so the bridge hears of each
			// finished attempt.
			java2js.notifyImageDownFinished(m_url);
		}
	}
	
	//umeng统计接口
	public static void onMovie_Event(){
		//首页kan电影事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "movie");
	}
	public static void onMovie_New_Event(){
		//kan电影的最新事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "movie_New");
	}
	public static void onMovie_Hot_Event(){
		//kan电影的最热事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "movie_Hot");
	}
	public static void onMovie_All_Event(){
		//kan电影的全部事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "movie_All");
	}
	
	public static void onMovie_tuijian_Event(){
		//kan电影推荐的事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "movie_tuijian");
	}
	
	/**
	 * Sends the event with one "movie_name" attribute holding the passed name.
	 */
	public static void onMovie_ranking_Event(String movieName){
		//kan电影的排行事件
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("movie_name", movieName);	
		MobclickAgent.onEvent(Js2Java.js2javacontext, "movie_ranking", map);	
	}
	public static void onTvPlay_Event(){
		//首页的kan电视剧事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "TVplay");
	}
	public static void onTvPlay_New_Event(){
		//kan电视剧的最新事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "TVplay_New");
	}
	
	public static void onTvPlay_Hot_Event(){
		//kan电视剧的最热事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "TVplay_Hot");
	}
	
	public static void onTvPlay_All_Event(){
		//kan电视剧的全部事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "TVplay_All");
	}
	public static void onTvPlay_tuijian_Event(){
		//kan电视剧推荐事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "TVplay_tuijian");
	}

	/**
	 * This event also uses the "movie_name" key, under a different event id.
	 */
	public static void onTvPlay_ranking_Event(String movieName){
		//kan电视剧的排行事件
		//第一个参数Context，第二个ID为定义事件名称， 第三个参数map，是 key-value的方式传入参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("movie_name", movieName);	
		MobclickAgent.onEvent(Js2Java.js2javacontext, "TVplay_ranking", map);	
	}
	public static void onSearch_Event(){
		//首页搜索事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "search");	
	}

	public static void onSearchTop_Event(){
		//二级页面搜索事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "search_Top");		
	}
	public static void onActiveBtnClick_Event(){
		//首页立即激活事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "activationButton");	
	}
	
	public static void onPlayBtnClick_Event(){
		//首页立即激活事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "activationButton");		
	}
	public static void onTryPlayBtnClick_Event(){
		//试看按钮事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "shikanButton");		
	}
	/**
	 * Like the other event methods, this one needs the shared context set by setApp first.
	 */
	public static void onCardSecret_Event(){
		//首页卡密键盘的事件
		MobclickAgent.onEvent(Js2Java.js2javacontext, "kamijiemian");		
	}
	
	
	
}
