/*
 * Maps opaque ids to absolute file paths and optional x/y values so callers can pass an id instead
 * of a path. Mappings live in in-memory maps and, after initSharedPreferences, are also written to
 * shared preferences so later lookups can still find them. Ids ending in "filePath" resolve
 * through these stores. Other ids are treated as names inside the temp directory. A delegate
 * registered before the first instance() call is notified on construction and handles bitmap ids.
 */
package com.nd.smartcan.commons.util.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.commons.utilsimp.helper.IJsTempFileManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 将绝对路径暂存在内存文件中
 */
public final class JsTempFileManager
{
	private static final String TAG = JsTempFileManager.class.getSimpleName();
	
	/**
	 * Volatile so the double-checked locking in instance() never hands out a partly built object.
	 */
	private volatile static JsTempFileManager mManager = null;
	
	/**
	 * Maps each generated id, or a "scale_"-prefixed id, to its absolute path; reads and writes
	 * lock on the class.
	 */
	private HashMap<String, String> fileMap = new HashMap<String, String>();
	/**
	 * Holds the x/y pair per id, persisted as "<id>.x" and "<id>.y".
	 */
	private HashMap<String, int[]> fileMapxy = new HashMap<String, int[]>();
	private SharedPreferencesUtil mSp;
	private static final String PATH_TAG = "filePath";
	
	private JsTempFileManager() 
	{
		// Runs only if setJsTempFileManager was called before the first instance().
		if(sJsTempFileManager != null){
			sJsTempFileManager.newJsTempFileManager();
		}
	}

	public static JsTempFileManager instance()
	{
		if(mManager == null) {
			synchronized (JsTempFileManager.class) {
				if(mManager == null) {
					mManager = new JsTempFileManager();
				}
			}
		}

		return mManager;
	}
	
	private boolean isGifPicture(String filePath) {
		// Example: "a/b.GIF" gives suffix "GIF" and returns true, while "Gif" returns false.
		int point = filePath.lastIndexOf(".");
		if (point == -1)
			return false;
		
		String suffix = filePath.substring(point + 1);

		if (suffix != null && (suffix.equals("gif") || suffix.equals("GIF"))) return true;
		return false;
	}
	/**
	 * 将切割的图片uuid存放到fileMap中，用于原图与切割的图对应上
	 */
	private String setScaleImageUUid(String imageFilePath, String uuid) {
		// The mapping is kept only if the derived cached file exists; id "X" becomes key
		// "scale_X".
		String filePath = MafFileUtil.getCachePhotoPath(imageFilePath);
		if (filePath == null)
			return null;
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			String key = "scale_" + uuid;
			fileMap.put(key, filePath);
			if (mSp != null)
				mSp.putString(key, filePath);
			return key;
		}
		
		return null;
	}
	
	/**
	 * 返回绝对路径
	 */
	public String getFilePathByUUid(String uuid)
	{
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		// The trim affects only the suffix check; the untrimmed id is the lookup key.
		if (uuid.trim().endsWith(PATH_TAG)) {
			String filePath;
			synchronized (JsTempFileManager.class) {
				filePath = fileMap.get(uuid);
			}
			if (TextUtils.isEmpty(filePath) && mSp != null) {
				filePath = mSp.getString(uuid);
			}
			return filePath;
		}
		File tempDir = MafFileUtil.getTempDir();
		if (tempDir == null) {
			return null;
		} else {
			// The path is built without checking that the file exists.
			return tempDir.getPath() + File.separator + uuid;
		}
	}
	public int[] getFileZoomByUUid(String uuid)
	{
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		if (uuid.trim().endsWith(PATH_TAG)) {
			int[] xy;
			synchronized (JsTempFileManager.class) {
				xy = fileMapxy.get(uuid);
			}
			if (xy == null && mSp != null) {
				// -1 marks a missing value, so a stored coordinate of -1 reads as absent.
				int x = mSp.getInt(uuid + ".x", -1);
				int y = mSp.getInt(uuid + ".y", -1);
				if (x != -1 && y != -1) {
					xy = new int[]{x, y};
				}
			}
			return xy;
		}
		return null;
	}
	
	/**
	 * 根据InputStream和fileName生成uuid
	 */
	public String getUUid(InputStream inputStream, String fileName)
	{
		File file = MafFileUtil.fileInputNewGenerateFile(inputStream, fileName);
		if(file != null){
			// The generated file's name serves as the id.
			return file.getName();
		}else{
			return null;
		}
	}
	
	/**
	 * Only the first non-null context takes effect; until then nothing is persisted.
	 */
	public void initSharedPreferences(Context context) {
		if (context != null && mSp == null) {
			mSp = new SharedPreferencesUtil(context.getApplicationContext());
			Logger.i(TAG, "initSharedPreferences");
		}
	}
	
	private static IJsTempFileManager sJsTempFileManager;
	public static void setJsTempFileManager(IJsTempFileManager jsTempFileManager){
		sJsTempFileManager = jsTempFileManager;
	}
	
	@TargetApi(14)
	public String getUUid(Bitmap bitmap, Bitmap.CompressFormat compressFormat)
	{
		if(sJsTempFileManager == null){
			return null;
		}
		return sJsTempFileManager.getUUid(bitmap,compressFormat);
	}
	
	/**
	 * 根据文件路径生成uuid,并保存缩放尺寸
	 */
	public String getUUid(String filePath,int x,int y)
	{
		synchronized (JsTempFileManager.class) {
			if(TextUtils.isEmpty(filePath)){
				return null;
			}
			
			File file = new File(filePath);
			if(file.exists() && file.isFile()){
				// Makes a fresh id on every call, even for a path already mapped.
				String uuid = MafFileUtil.generateUniqueFileName(PATH_TAG);
				fileMap.put(uuid, filePath);
				fileMapxy.put(uuid, new int[]{x, y});
				if (mSp != null) {
					mSp.putString(uuid, filePath);
					mSp.putInt(uuid + ".x", x);
					mSp.putInt(uuid + ".y", y);
				}
				return uuid;
			} else {
				Logger.d(TAG, "file创建失败，filepath为空，null，或非法字符");
				return null;
			}
		}
	}
	
	/**
	 * 根据文件路径生成uuid
	 */
	public String getUUid(String filePath)
	{
		return getUUid(filePath, false);
	}
	
	/**
	 * 根据文件路径生成uuid
	 */
	public String getUUid(String filePath, boolean isScaleImg)
	{
		Log.i("xmr", "============ start =============");
		synchronized (JsTempFileManager.class) {
			if(TextUtils.isEmpty(filePath)){
				return null;
			}
			
			// Reverse lookup, memory first and then prefs, so repeated calls for one path reuse
			// its id; for scale requests the found id is wrapped by setScaleImageUUid.
			if (fileMap != null && fileMap.containsValue(filePath)) {
				Set<String> keyMap = fileMap.keySet();
				if (keyMap != null) {
					for (String key : keyMap) {
						if (key != null && fileMap.get(key).equals(filePath)) {
							if (isScaleImg && !isGifPicture(filePath)) {
								return setScaleImageUUid(filePath, key);
							} else {
								return key;
							}
						}
					}
				}
			}
			
			if (mSp != null) {
				Map<String, ?> keyMap = mSp.getAll();
				if (keyMap.containsValue(filePath)) {
					Set<String> keys = keyMap.keySet();
					if (keys != null) {
						for (String key : keys) {
							if (key != null && keyMap.get(key).equals(filePath)) {
								if (isScaleImg && !isGifPicture(filePath)) {
									Log.i("xmr", "SP getUUid: success");
									return setScaleImageUUid(filePath, key);
								} else {
									return key;
								}
							}
						}
					}
				}
			}
			
			File file = new File(filePath);
			if(file.exists() && file.isFile()){
				String uuid = MafFileUtil.generateUniqueFileName(PATH_TAG);
				if(uuid != null && fileMap != null){
					fileMap.put(uuid, filePath);
					if (mSp != null) {
						mSp.putString(uuid, filePath);
					}
				
					// GIFs get the plain id even when scaling is asked. Otherwise, if the scaled
					// copy is missing, null is returned although the id was stored.
					if (isScaleImg && !isGifPicture(filePath))
						return setScaleImageUUid(filePath, uuid);
					else
						return uuid;
				}
			} else {
				Logger.d(TAG, "file创建失败，filepath为空，null，或非法字符");
			}
		}
		return null;
	}
}
