/*
 * Chooses and remembers a storage root, and builds app directories from it. getStorageDirPath
 * reads the root from SharedPrefs under "StorageDirPath"; when it is missing or reports no space,
 * a StorageUtil instance looks for one, first the primary external storage, then volumes found by
 * calling StorageManager's getVolumePaths and getVolumeState through reflection. getActiveDirPath,
 * getPluginCacheDir and getSubDirPath append AppConstants.ThirdPartyConfig.APP_PATH to that root
 * or fall back to app-private directories. getExternalOrInternalDir and getDirAbsolutePath instead
 * use the app's own external files directory or internal files directory.
 */
package com.torvivik.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.torvivik.common.SharedPrefs;
import com.torvivik.config.AppConstants;
import com.torvivik.os.ActivityTracker;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 管理设备存储路径
 */
@TargetApi(18)
public class StorageUtil {

	private Context appContext;
	private StorageManager storageManager;
	/**
	 * Both methods are looked up in the constructor; if the lookup fails they stay null, and the
	 * later invoke calls throw into their own catch blocks.
	 */
	private Method volumeStateMethod;
	private Method volumePathsMethod;
	/**
	 * Cached list of volume paths that are mounted and report nonzero size, reused once it is
	 * non-empty.
	 */
	List<String> mountedPaths;


    /**
     * 获取共享存储总空间大小
     */
    public static long getTotalBytes(String storagePath, Context context) {

        // Any failure, such as an invalid path, leaves the result at 0, which callers treat as
        // unusable storage.
        long totalBytes = 0;// Total storage size
        File file;
        try {
            file = new File(storagePath);
            StatFs stats = new StatFs(file.getPath());

            long blockSize;
            long totalBlocks;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stats.getBlockSize();
                totalBlocks = stats.getBlockCount();
            } else {
                blockSize = stats.getBlockSizeLong();
                totalBlocks = stats.getBlockCountLong();
            }

            // 检查该路径是否可写，不可写则视为无空间
            if (DeviceUtils.isMiuiRom(DeviceUtils.getRomName())) {
                try{
                    // A random UUID name keeps the probe from colliding with an existing file.
                    File tempfile = new File(file,  UUID.randomUUID() +".text");
                    tempfile.createNewFile();
                    tempfile.delete();
                }catch(Exception e){
                    e.printStackTrace();
                    return 0;
                }
            }

            // For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes; both factors
            // are long, so large volumes do not overflow.
            totalBytes = totalBlocks * blockSize;
        } catch (Exception e) {
        }

        return totalBytes;
    }
	
	/**
	 * 获取共享存储可用空间大小
	 */
	public static long getAvailableBytes(String storagePath) {
		// Unlike getTotalBytes there is no catch, so a null or invalid path throws to the caller.
		long availableBytes = 0;// Mem left
		File file = new File(storagePath);
		StatFs stats = new StatFs(file.getPath());

		long blockSize;
		long availableBlocks;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stats.getBlockSize();
			availableBlocks = stats.getAvailableBlocks();
		} else {
			blockSize = stats.getBlockSizeLong();
			availableBlocks = stats.getAvailableBlocksLong();

		}
		availableBytes = availableBlocks * blockSize;

		return availableBytes;
	}
	
	/**
	 * 获取外部存储路径
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	
	/**
	 * 获取当前保存的存储路径
	 */
	public static String getStorageDirPath(Context context) {
		String storageDirPath = SharedPrefs.getString("StorageDirPath",null);
		// The cached root is checked on every call, so a path that now reports 0 bytes is
		// replaced. A search that finds nothing is not saved, so the next call searches again and
		// null is returned meanwhile.
		if(storageDirPath == null || getTotalBytes(storageDirPath,context) <= 0){
			StorageUtil storageUtil = new StorageUtil(context);
			storageDirPath = storageUtil.findAvailableStoragePath(context);
			saveStorageDirPath(context,storageDirPath);
		}
		return storageDirPath;
	}

	/**
	 * 保存当前设备的存储路径
	 */
	public static void saveStorageDirPath(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			SharedPrefs.putString("StorageDirPath", path);
		}
	}

	/**
	 * 获取active目录路径
	 */
	public static String getActiveDirPath(Context context) {
		String activeDir = "";
		if(context == null){
			return activeDir;
		}
		//避免多次调用getStorageDirPath
		String storageDirPath = getStorageDirPath(context);
		if (!TextUtils.isEmpty(storageDirPath)) {
			// The result looks like root + APP_PATH + "/active"; unlike getPluginCacheDir, this
			// method does not create the directory.
			activeDir = storageDirPath + AppConstants.ThirdPartyConfig.APP_PATH + "/active";
		}else{
			activeDir = context.getFilesDir() + "/active";
		}

		return activeDir;
	}

	public static String getPluginCacheDir(Context context) {
		String dexPath = "";
		if(context == null){
			return dexPath;
		}
		//避免多次调用getStorageDirPath
		String storageDirPath = getStorageDirPath(context);
		if (!TextUtils.isEmpty(storageDirPath)) {
			dexPath = storageDirPath + AppConstants.ThirdPartyConfig.APP_PATH + "/pluginCache";
		}else{
			dexPath = context.getFilesDir() + "/pluginCache";
		}

		try{
			File file = new File(dexPath);
			// The mkdirs result is ignored, so the returned path may not exist if creation failed.
			file.mkdirs();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return dexPath;
	}

	public static String getSubDirPath(Context context,String subPath){
		//若没有外部存储权限，使用内部路径
		String path = "";
		if(context == null){
			return path;
		}
		// External storage is used only when it is mounted and its root is writable; otherwise
		// files go to a private directory.
		boolean hasExternalStoragePermission = isExternalStorageMounted() && Environment.getExternalStorageDirectory().canWrite();
		if(!hasExternalStoragePermission){
			// getDir returns a private app directory for subPath and creates it if needed.
			path  = context.getDir(subPath, Context.MODE_PRIVATE).getPath();
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			path = getStorageDirPath(context) + AppConstants.ThirdPartyConfig.APP_PATH + "/" + subPath;
			// Only the parent is created; the leaf directory is left to the caller, as
			// saveImageToGallery does with its mkdir.
			File file = new File(path).getParentFile();
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return path;
	}

	public StorageUtil(Context context) {
		this.appContext = context;
		if(appContext != null && appContext!=null && (Build.VERSION.SDK_INT >= 11)){
			storageManager = (StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE);
			try {
				volumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
				volumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public List<String> getMountedVolumePaths(Context context) {

		// An empty cached list does not count as cached, so a query that found nothing is repeated
		// on the next call.
		if(this.mountedPaths!=null && this.mountedPaths.size()>0){
			return mountedPaths;
		}
		this.mountedPaths = new ArrayList<String>();
		try {
			if (Build.VERSION.SDK_INT >= 11) {
				String[] paths = (String[]) volumePathsMethod.invoke(storageManager);
				for (int i=0; i<paths.length; i++) {
					//排除总空间为0或未挂载的路径
					if(StorageUtil.getTotalBytes(paths[i], context) != 0l && getVolumeState(paths[i]).equals(Environment.MEDIA_MOUNTED)) {
						this.mountedPaths.add(paths[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.mountedPaths;
	}


	private String getVolumeState(String volidPath) {
		String state = "";
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				state = (String) volumeStateMethod.invoke(storageManager, volidPath);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	/**
	 * 获取外部存储路径，其总空间不大于0时取第一个总空间大于0的挂载路径，都没有则返回null
	 */
	public String findAvailableStoragePath(Context context) {
		// The primary external storage wins whenever it reports space; mounted volumes are only
		// consulted when it reports 0 bytes, and null means none qualified.
		String result = StorageUtil.getExternalStoragePath();
		if(StorageUtil.getTotalBytes(result,context) <= 0){
			List<String> mountedPaths = getMountedVolumePaths(context);
			if (mountedPaths != null && mountedPaths.size() > 0) {
				for(String mountPath:mountedPaths){
					if(StorageUtil.getTotalBytes(mountPath,context) > 0 ){
						return mountPath;
					}
				}
			}
			result = null;
		}
		return result ;
	}
	
	
	/**
	 * 外部存储卡是否已挂载
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 外部存储或者内部存储目录
	 */
	public static File getExternalOrInternalDir(Context context, String name){
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		// A null context falls back to the tracked application.
		if(context == null) {
			context = ActivityTracker.getApplication();
		}

		File file;
		if(isExternalStorageMounted()){
			// getExternalFilesDir can return null when shared storage is unavailable, which makes
			// this method return null.
			file = context.getExternalFilesDir(name);
		}else{
			file = new File(context.getFilesDir() + File.separator + name);
		}

		// The directory is returned only if it already exists or mkdirs succeeds; otherwise null.
		if(file != null && (file.exists() || file.mkdirs())) {
			return file;
		}
		return null;
	}

	/**
	 * 外部或者内部存储目录绝对路径
	 */
	public static String getDirAbsolutePath(Context context, String name) {
		// An empty name, a null directory or any exception leaves the empty string as the result.
		String dir = "";
		if (TextUtils.isEmpty(name)) {
			return dir;
		}
		
		Context tmpContext;
		if(context == null){
			tmpContext = ActivityTracker.getApplication();
		} else {
			tmpContext= context;
		}

		try {
			File file = StorageUtil.getExternalOrInternalDir(tmpContext, name);
			if(file != null){
				dir = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dir;
	}

}
