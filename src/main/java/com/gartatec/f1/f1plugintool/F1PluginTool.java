/*
 * Extends the Unity player activity with public methods that the game calls for device information
 * and device actions. These cover running services and processes, APK install, vibration,
 * clipboard, video picking, media scanning, CPU temperature, memory, refresh rate, Wi-Fi bars and
 * cellular signal level. Init caches the current Unity activity and its base context, and the
 * context-based methods need it to run first. UnityFunc stores a game object and method name that
 * CallUnity sends messages to. APK install can pause on a settings screen with request code 321,
 * after which onActivityResult resumes it with the saved apkPath, while a static telephony
 * listener keeps a shared signal level that getLteLevel reads.
 */
package com.gartatec.f1.f1plugintool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class F1PluginTool extends UnityPlayerActivity {

	/**
	 * Base context set by Init; setVibrator, GetRomSpace, SetBoardText and GetBoardText use it
	 * directly, so Init must run before them, while isExists returns an empty string when it is
	 * still null.
	 */
	private Context con = null;

	/**
	 * Filled lazily from UnityPlayer.currentActivity by IsRunning and Init only; InstallApk,
	 * ChoiceVideo, refreshAlbum and GetRefreshRate read it without filling it.
	 */
	private Activity mActivity = null;
	ZipResourceFile expansionFile = null;
	
	/**
	 * Created on first use by getWifiSignal and then reused.
	 */
	private WifiManager mWifiManager = null;
	/**
	 * Shared by isWifiConnect and isOpenNetWork, whichever runs first creates it.
	 */
	private ConnectivityManager mConnManager;
	/**
	 * Saved by InstallApk before it opens the install-permission screen, because onActivityResult
	 * has no other way to know which file to install afterwards.
	 */
	private String apkPath ="";
	
	/**
	 * Target object and method for CallUnity, both null until UnityFunc is called.
	 */
	String m_gameObjectName;
	String m_funName;
	
	/**
	 * Last signal level reported by the telephony listener, written on the listener callback and
	 * read by getLteLevel; it stays 0 until the first callback arrives.
	 */
	private static int mLteLevel = 0;
	/**
	 * Set only after a listener is registered, so onCreate does not register a second one; if no
	 * TelephonyManager was found it stays false and the next onCreate tries again.
	 */
	private static boolean mListening;
	
	// 类加载时即开始监听信号强度
	static {
		// This runs once, when the class is first loaded; the level it feeds is static and shared
		// by every instance. Loaded before any game activity runs (as the launcher activity), it
		// has no context yet, and onCreate starts the listener.
		if (UnityPlayer.currentActivity != null) {
			listenSignalStrengths(UnityPlayer.currentActivity);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with this activity only when the static initializer found no current activity
		// or could not register.
		if (!mListening) {
			listenSignalStrengths(this);
		}
	}
	/**
	 * Returns true if a running service's class name, or failing that a running process name,
	 * matches className; with full true the match must be exact, otherwise a substring is enough,
	 * so "com.example" with full false matches a service named "com.example.Svc".
	 */
	public boolean IsRunning(String className, boolean full) {
		if(mActivity==null){
			mActivity = UnityPlayer.currentActivity;
		}  
		Log.d("Unity", "IsRunning Begin");
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);  
		// Integer.MAX_VALUE places no cap on how many running services are returned.
		List<RunningServiceInfo> run_list = am.getRunningServices(Integer.MAX_VALUE);
		Log.d("Unity", "run_list " + run_list.size());
		for(int i =0;i<run_list.size();i++)  
		{  
			RunningServiceInfo info = run_list.get(i);  
			if(info == null)  
				continue;  
			String service_name = info.service.getClassName();  
			Log.d("Unity", service_name+", packageName = "+className);
			if(full){
				if(service_name.equals(className))  
				{  
					return true;  
				}  
			}
			else{
				if(service_name.contains(className))  
				{  
					return true;  
				}  
			}
		}  
		// Reached only when no service matched, since each service match returns at once.
		List<ActivityManager.RunningAppProcessInfo>processList  = am.getRunningAppProcesses(); 
		Log.d("Unity", "processList " + processList.size());
		for (int i = 0; i < processList.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = processList.get(i);  
			if(info == null)  
				continue; 
			String processName = info.processName;
			Log.d("Unity", processName+", packageName = "+className);
			if(full){
				if(processName.equals(className))  
				{  
					isRunning = true;  
					break;  
				}  
			}
			else{
				if(processName.contains(className))  
				{  
					isRunning = true;  
					break;  
				}  
			}
		}

		return isRunning;  
	}
	
	/**
	 * Caches the current Unity activity and its base context for the other methods and reports
	 * whether an activity was found.
	 */
	public boolean Init(){
		if(mActivity==null){
			mActivity = UnityPlayer.currentActivity;
		}
		con = mActivity.getBaseContext();
		
		if(mActivity != null){
			return true;
		}
		else {
			Log.d("Unity", "mActivity == null");
			return false;
		}		
	}	
	
	
	/**
	 * Must be called before CallUnity, which otherwise passes null object and method names to
	 * UnitySendMessage.
	 */
	public void UnityFunc(String unityObj,String unityCallFun){
		m_gameObjectName = unityObj;
		m_funName = unityCallFun;
	}
	
	public void CallUnity(String info){
		UnityPlayer.UnitySendMessage(m_gameObjectName, m_funName, info);
	}
	
	/**
	 * On Android 8.0 and later, without permission to install unknown apps it opens that settings
	 * page with request code 321 and stops, and onActivityResult continues with apkPath once the
	 * user returns with RESULT_OK; with permission it hands off to CanInstallApk. Earlier versions
	 * build the install intent here, and a missing file returns silently.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public void InstallApk(String filePath) {
		apkPath = filePath;
		// 8.0及以上需申请安装权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean haveInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
			if (!haveInstallPermission) {
				Uri packageUri = Uri.parse("package:" + mActivity.getPackageName());
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri); // 设置权限
				mActivity.startActivityForResult(intent, 321);
			}
			else
			{
				CanInstallApk(filePath);
			}
			return;
		}
		
		File apkfile = new File(filePath);
		if (!apkfile.exists()) {
			return;
		}

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);        
		// 版本在7.0以上是不能直接通过uri访问的
		Uri apkUri;
		// From 7.0 the installer gets a content URI from the FileProvider whose authority is the
		// package name plus ".fileProvider", plus read permission; earlier versions pass a file
		// URI. setFlags replaces all flags, so each branch sets only its one flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { 
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			apkUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileProvider", apkfile);
		} else {
			apkUri = Uri.fromFile(apkfile);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");		
		UnityPlayer.currentActivity.startActivity(intent);
	}
	/**
	 * Builds the same install intent as the pre-8.0 path of InstallApk with no permission check,
	 * so it is called once install permission is known or granted; a missing file does nothing.
	 */
	public void CanInstallApk(String filePath) {
		File apkfile = new File(filePath);
		if (!apkfile.exists()) {
			return;
		}
		

		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);       
        // 版本在7.0以上是不能直接通过uri访问的
  		Uri apkUri;
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { 
  			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
  			apkUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileProvider", apkfile);
  		} else {
  			apkUri = Uri.fromFile(apkfile);
  			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  		}
  		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        UnityPlayer.currentActivity.startActivity(intent);
	}
	
	/**
	 * time is the vibration length in milliseconds, widened to long for Vibrator.vibrate.
	 */
	public void setVibrator(int time) {
		Vibrator vibrator = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}
	
	/** 
	 * get mobile phone model 
	 */
	public String GetMobilePhoneMode(){
		return android.os.Build.MODEL; 
	}
	
	public String GetCpuInfo(){
		return android.os.Build.HARDWARE; 
	}
	
	/** 
	 * get total memory of the device
	 */
	public long GetRomSpace(){

		ActivityManager activityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		return memoryInfo.totalMem;
	} 
	/**
	 * Counts the thermal_zoneN entries, then reads each zone's type and temp in order, and every
	 * zone with a readable temp overwrites tempValue, so the last such zone decides the result.
	 * Zones whose type contains "cpu", and unknown types, are treated as millidegrees: 45000 gives
	 * "45.0". "tsens_tz_sensor" and "exynos" values above 100 are divided by 10 (456 gives
	 * "45.6"), otherwise kept as is (45 gives "45"), and a negative reading gives "Unknow".
	 */
	public String GetCpuTemp(){	
		FileReader fr = null;
        BufferedReader br = null;
		String tempValue = "Unknow";
		try {
			// listFiles returns null when the directory cannot be listed, and reading its length
			// then throws, which the catch turns into "Unknow".
			int numThermalZones = new File("/sys/class/thermal/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("thermal_zone[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }).length;

			String tempType = "";
			// Zones are read as thermal_zone0 up to count minus 1; a missing number makes
			// FileReader throw, and the value found so far is returned.
			for (int i = 0; i < numThermalZones; i++) {
				// The type line picks the scaling rule below; an empty type file keeps the
				// previous zone's type.
				fr = new FileReader("/sys/class/thermal/thermal_zone" + i + "/type");
				br = new BufferedReader(fr);
				String line = null;
				
				if ((line = br.readLine()) != null) {
					tempType = line;
				}
				br.close();

				fr = new FileReader("/sys/class/thermal/thermal_zone" + i + "/temp");
				br = new BufferedReader(fr);
				line = br.readLine();
				br.close();
				Log.d("Unity CPU", tempType);
				if (line != null) {
					if (tempType.contains("cpu")) {
						// Long.parseLong throws on a non-numeric line, which ends the loop through
						// the catch with the last value set.
						long temp = Long.parseLong(line);
						tempValue = (temp >= 0) ? (float) (temp / 1000.0) + "" : "Unknow";
					} else if (tempType.contains("tsens_tz_sensor")) {
						long temp = Long.parseLong(line);
						tempValue = (temp >= 0) ? (temp > 100 ? (float) (temp / 10.0) + "" : temp + "") : "Unknow";
					}else if(tempType.contains("exynos")){
					    long temp = Long.parseLong(line);
                                            tempValue = (temp >= 0) ? (temp > 100 ? (float) (temp / 10.0) + "" : temp + "") : "Unknow";
					} else {
						long temp = Long.parseLong(line);
						tempValue = (temp >= 0) ? (float) (temp / 1000.0) + "" : "Unknow";
					}
				}
			}
			return tempValue;
		} catch (Exception e) {
			Log.d(e.toString(), "first");
			return tempValue;
		} finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e2) {
                Log.d(e2.toString(), "second");
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e22) {
                Log.d(e22.toString(), "second");
            }
        }
	}
	
	/**
	 * Checks only write-storage permission. If it is missing, it requests both storage
	 * permissions, behind an explanation dialog when the system says one should be shown. It then
	 * starts the video picker with request code 66 without waiting for the permission result. When
	 * permission is already held, it opens the picker directly. The picker only starts if
	 * mActivity was set by Init or IsRunning.
	 */
	public void ChoiceVideo(){
		String[] permissions = new String[] {
	            Manifest.permission.READ_EXTERNAL_STORAGE
	    ,       Manifest.permission.WRITE_EXTERNAL_STORAGE
	    };

		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if(ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(UnityPlayer.currentActivity)  
                .setCancelable(false)
                .setMessage("需要手机存储权限来保存游戏截图！")
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    	Log.d("Unity", "点击取消");
                    }
                })
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {

                    @SuppressLint("NewApi")
                	@Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    	// 申请权限
		                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions,200);
		                //打开相册的Intent
		                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
						if(mActivity != null) {
							mActivity.startActivityForResult(intent, 66); //打开相册
						}		                		                
                    }
                }).show();

            } else {
        		// 申请权限
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions,200);
                //打开相册的Intent
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				if(mActivity != null) {
					mActivity.startActivityForResult(intent, 66); //打开相册
				}		                
            }
        } else {
        	//打开相册的Intent
        	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        	if(mActivity != null) {
				mActivity.startActivityForResult(intent, 66); //打开相册
			}	
        }
				
	}

	public void refreshAlbum(String path, String file) {
        if (file == null || file.equals("")) {
          return;
        } else {
          File pathFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
          File newFile = new File(pathFile, file);
          Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          intent.setData(Uri.fromFile(newFile));
          mActivity.sendBroadcast(intent);
        }
      }
	
	//判断视频是否存在
	public String isExists(String videoName){
		String filepath = "";

		if(con != null){
			ContentResolver cr = con.getContentResolver();
			Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,  null, null, null);
			if(cursor != null){
				for(; cursor.moveToNext();){
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks
                    // the column, which this method does not catch.
                    String filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String filedata = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					if(filename.equals(videoName)){
						filepath = filedata;
						break;
                    }
				}
				cursor.close();
			}
		}
		return filepath;
	}

	public void SetBoardText(String info) {
		// Replaces the primary clip with a plain-text clip without a label.
		ClipboardManager clipboard = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText(null, info);
		clipboard.setPrimaryClip(clipData);
	}
	
	/**
	 * Returns the text of the first item of the primary clip, or an empty string when there is no
	 * clip.
	 */
	public String GetBoardText() {
		ClipboardManager clipboard = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {
			return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		}
		else {
            return "";
        }
	}
	  /** 
         * 获取当前版本 (versionCode) 
         */  
        public  int getVersionCode(Context context){  
            int versionCode = 0;     
            try {    
            	PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            	versionCode=packageInfo.versionCode;
            } catch (Exception e) {  
              e.printStackTrace();  
            }   
          return versionCode;  
        }
        
    	/**
    	 * mkdirs also creates any missing parent directories; its result is not checked.
    	 */
    	public void createDirectoryIfNeeded(String directoryPath) {
		  File fileDir = new File(directoryPath);
		  if (!fileDir.exists() || !fileDir.isDirectory()) {
		  	fileDir.mkdirs();
		  }
		}
	    	
    	 /**
    	  * Returns true for a path under any of the DataAndroid asset prefixes listed, and false
    	  * for a null or empty string.
    	  */
    	 public boolean isStartWithStr(String str) {
    	        if (TextUtils.isEmpty(str)) {
    	            return false;
    	        }
    	        return str.startsWith("assets/DataAndroid/config_dat") || str.startsWith("assets/DataAndroid/jit") || str.startsWith("assets/DataAndroid/jit64") || str.startsWith("assets/DataAndroid/DataAndroid");
    	    }
    	 
    	public String getAndroidVersion(){
    		return android.os.Build.VERSION.RELEASE;
    	}
    	
    	/**
    	 * Reads settings.xml into a Bundle, preferring a file named assets/settings.xml under the
    	 * package code path and otherwise opening it from the app's assets. Only start tags whose
    	 * first attribute is "name" are used, and the element name picks the type, so an integer
    	 * element named "x" with text 3 becomes putInt("x", 3). Any exception stops parsing and
    	 * returns the entries collected so far.
    	 */
    	private Bundle getXml(Context context){
    		Bundle bundle = new Bundle();
    		InputStream inputStream = null;
    		try {
    			File settingXmlFile = new File(context.getPackageCodePath(),"assets/settings.xml");
    			if(settingXmlFile.exists()){
    				inputStream = new FileInputStream(settingXmlFile);
    			}
    			else{
    				inputStream = context.getAssets().open("settings.xml");
    			}
    			XmlPullParserFactory pullParserFactory;
    			pullParserFactory = XmlPullParserFactory.newInstance();
    			pullParserFactory.setNamespaceAware(true);
    			XmlPullParser parser = pullParserFactory.newPullParser();
    			//遍历settings.xml的内容
    			parser.setInput(inputStream, null);
    			int eventType = parser.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				switch (eventType) {
    				case XmlPullParser.START_TAG:
    					// Skips tags with no attributes or whose first attribute is not "name",
    					// such as the root element.
    					if (parser.getAttributeCount() == 0) {
    						break;
    					}
    					String key = parser.getName();
    					if(!parser.getAttributeName(0).equals("name")){
    						break;
    					}
    					String name = parser.getAttributeValue(0);
    					if(key.equalsIgnoreCase("integer")){
    						// nextText moves the parser to the element's end tag, so the following
    						// next() continues after this element; a value that does not parse
    						// throws and ends the whole read.
    						bundle.putInt(name, Integer.parseInt(parser.nextText()));
    					}
    					else if(key.equalsIgnoreCase("string")){
    						bundle.putString(name, parser.nextText());
    					}
    					else if(key.equalsIgnoreCase("bool")){
    						bundle.putBoolean(name, Boolean.parseBoolean(parser.nextText()));
    					}
    					else if(key.equalsIgnoreCase("float")){
    						bundle.putFloat(name, Float.parseFloat(parser.nextText()));
    					}
    					// Tags named other than integer, string, bool or float are ignored.
    					break;
    				default:
    					break;
    				}
    				eventType = parser.next();
    			}
        	}catch (Exception e) {
    			e.printStackTrace();
    		}
    		return bundle;
    	}

	/**
	 * Asks the runtime, through reflection on dalvik.system.VMRuntime, whether the current process
	 * runs in 64-bit mode; any reflective failure, or a result that is not a Boolean, gives false.
	 */
	public boolean is64Bit() {
        try {
            Class vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            if (vmRuntimeClass != null) {
                Method methodgetRuntime = vmRuntimeClass.getDeclaredMethod("getRuntime", new Class[0]);
                if (methodgetRuntime != null) {
                    Object vmRuntime = methodgetRuntime.invoke(null, new Object[0]);
                    if (vmRuntime != null) {
                        Method methodis64bit = vmRuntimeClass.getDeclaredMethod("is64Bit", new Class[0]);
                        if (methodis64bit != null) {
                            Object result = methodis64bit.invoke(vmRuntime, new Object[0]);
                            if (result instanceof Boolean) {
                                return ((Boolean) result).booleanValue();
                            }
                        }
                    }
                }
            }
        } catch (Throwable tr) {
        	tr.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Refresh rate of the default display in frames per second; needs mActivity set.
	 */
	public float GetRefreshRate() {
        return mActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
    }
	
	/**
	 * Registers a listener for signal-strength changes with the given context's TelephonyManager.
	 * Each callback stores a level in the shared mLteLevel, and the Log.d calls here only trace
	 * progress.
	 */
	private static void listenSignalStrengths(Context context) {
        Log.d("Unity", "mActivity == null 1");
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            Log.d("Unity", "mActivity == null 2");
            return;
        }
        Log.d("Unity", "mActivity == null 3");
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                try {
                    Log.d("Unity", "mActivity == null 4");
                    @SuppressWarnings("rawtypes")
                    Class signalClass = signalStrength.getClass();

                    @SuppressWarnings("unchecked")
                    Method lte = signalClass.getMethod("getLteLevel", new Class[0]);
                    // The boxed Integer result is turned into text and parsed back to an int.
                    String temp = String.valueOf(lte.invoke(signalStrength, new Object[0]));
                    mLteLevel = Integer.parseInt(temp);
                    Log.d("Unity", "mActivity == null mLteLevel + " + mLteLevel);

                    // An LTE level of 0 is read as no LTE signal, so the GSM level is used
                    // instead.
                    if (mLteLevel == 0) {
                        Method m = signalClass.getMethod("getGsmLevel", new Class[0]);
                        String rawValue = String.valueOf(m.invoke(signalStrength, new Object[0]));
                        mLteLevel = Integer.parseInt(rawValue);
                        Log.d("Unity", "mActivity == null G mLteLevel + " + mLteLevel);
                    }

                } catch (Throwable e) {
                	e.printStackTrace();
                }

            }
        },PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Set after registration so that onCreate and the static initializer do not add a second
        // listener.
        mListening = true;
    }
	
	public int getLteLevel(){
	    return mLteLevel;
    }
	/**
	 * Maps the Wi-Fi RSSI in dBm to bars: 0 to -50 gives 4, -51 to -70 gives 3, -71 to -100 gives
	 * 2 and anything else 0, so -65 gives 3. It returns 0 when Wi-Fi is not connected or no active
	 * network is available, and -1 if an exception is thrown before rssi is assigned.
	 */
	public int getWifiSignal() {
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}

		int rssi = -1;
		try {
			if (!isWifiConnect() || !isOpenNetWork()) {
				rssi = 0;
			} else {
				WifiInfo info = mWifiManager.getConnectionInfo();
				rssi = info.getRssi();				
				if (rssi <= 0 && rssi >= -50) {
					rssi = 4;
				} else if (rssi < -50 && rssi >= -70) {
					rssi = 3;
				} else if (rssi < -70 && rssi >= -80) {
					rssi = 2;
				} else if (rssi < -80 && rssi >= -100) {
					rssi = 2;
				} else {
					rssi = 0;
				}
			}

		} catch (Exception e) {			
		}
		return rssi;
	}

	/**
	 * Reports the connection state of the Wi-Fi network info.
	 */
	private boolean isWifiConnect() {
		if (mConnManager == null) {
			mConnManager = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return this.mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}

	/**
	 * Reports whether the active network is available, and false when there is no active network.
	 */
	private boolean isOpenNetWork() {
		if (mConnManager == null) {
			mConnManager = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo activeNetInfo = mConnManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			return activeNetInfo.isAvailable();
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 321 is the request code InstallApk uses for the install-permission screen; apkPath was
		// saved there so the install can resume here.
		if (Activity.RESULT_OK == resultCode && 321 == requestCode)
		{
			CanInstallApk(apkPath);
		}
		
		}
}
