/*
 * Writes buffered log text into a ring of files named <storageName>.0 to <storageName>.(N-1).
 * saveLog keeps appending to the current file while its tracked length leaves room. Otherwise it
 * picks a file through the static createCurrentFile and generateFile. These report back through
 * this object's ICycleIndexRecord methods the chosen file's length and each slot they create or
 * overwrite. The next slot to overwrite is a cycle index persisted in shared preferences.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.looperThread.AsyCycleConstant;
import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.commons.util.system.io.FileIOUtils;
import com.nd.smartcan.commons.util.system.io.FileUtils;

import java.io.File;
import java.util.Map;

public class LogSaveImp implements ICycleIndexRecord, IDataSave {

    private static final String TAG = "LogSaveImp";
    private Map extend = null;
    private Context mContext;
    private long index = 0;
    private String mStorageDir;
    private String mStorageName;
    /**
     * Length tracked for currentFile: set to the chosen file's size (0 when freshly created), then
     * increased by each saved string's length.
     */
    private long haveWrite = 0;
    /**
     * Next slot to overwrite once every slot is over the limit; kept in 0..mSingleStorageNumber-1.
     */
    private int cycleIndex = 0;
    private int mSingleStorageNumber;
    private int mSingleStorageSize;
    private Object lock = new Object();
    private File currentFile = null;
    private SharedPreferencesUtil mSharedPreferencesUtil = null;
    private boolean mHasGetCycleIndex = false;
    private String mSharedPreferencesKey;

    /**
     * Returns the first slot from .0 upward that is within the limit or can be created; only when
     * every slot is oversized does it overwrite the slot at the cycle index. From no files and
     * index 0 with 10 slots, .0 is created (index 1), then .1 once .0 fills, and so on until the
     * index wraps to 0. The next full round then recreates .0, then .1, replacing the oldest file
     * each time.
     */
    public static File createCurrentFile(String storageDir, String storageName, int singleStorageSize, int singleStorageNumber, ICycleIndexRecord recordable) {

        if (recordable == null) {
            Log.e(TAG, "createCurrentFile fail, please check ICycleIndexRecord");
            return null;
        }

        File intensiveFile;

        for (int i = 0; i < singleStorageNumber; i++) {
            intensiveFile = generateFile(storageDir, storageName + "." + i, singleStorageSize, false, recordable);
            if (intensiveFile != null) {
                return intensiveFile;
            }
        }

        return generateFile(storageDir, storageName + "." + recordable.getCycleIndex(), singleStorageSize, true, recordable);
    }

    /**
     * An existing file no larger than the limit is reused and its length reported. An oversized
     * one yields null unless isCreatingError, which deletes and recreates it. Every creation
     * reports length 0 and advances the cycle index by one.
     */
    static File generateFile(String fileDir, String fileName, int singleStorageSize, boolean isCreatingError, ICycleIndexRecord recordable) {

        if (TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName) || singleStorageSize <= 0) {
            Log.e(TAG, "generateFile fail, please check mStorageDir mStorageName and mSingleStorageSize");
            return null;
        }

        String filePath = fileDir + File.separator + fileName;
        if (FileUtils.isFileExists(filePath)) {

            File currentFile = new File(filePath);
            long fileSize;
            if ((fileSize = currentFile.length()) <= singleStorageSize) {
                if (recordable != null) {
                    recordable.setExistFileLength(fileSize);
                }
                return currentFile;
            }

            if (!isCreatingError) {
                return null;
            }

            if (FileUtils.createFileByDeleteOldFile(filePath)) {
                if (recordable != null) {
                    recordable.setExistFileLength(0);
                    recordable.addCycleIndex(1);
                }
                return new File(filePath);
            }
        } else {
            if (FileUtils.createOrExistsFile(filePath)) {
                if (recordable != null) {
                    recordable.setExistFileLength(0);
                    recordable.addCycleIndex(1);
                }
                return new File(filePath);
            }
            return null;
        }

        return null;
    }

    private void initCycleIndex() {
        if (!mHasGetCycleIndex) {
            // Keying by directory and name keeps a separate index per log location.
            mSharedPreferencesKey = mStorageDir + File.separator + mStorageName;
            mSharedPreferencesUtil = new SharedPreferencesUtil(mContext);
            cycleIndex = mSharedPreferencesUtil.getInt(mSharedPreferencesKey, 0);
            Log.d(TAG, "SharedPreferencesUtil key = " + mSharedPreferencesKey + ",初始化 cycleIndex = " + cycleIndex);
            mHasGetCycleIndex = true;
        }
    }

    @Override
    public void addCycleIndex(int addNum) {
        cycleIndex += addNum;
        // Wraps the index, e.g. 9 + 1 with 10 slots gives 0; it is persisted only once
        // initCycleIndex has built the preferences helper.
        cycleIndex %= mSingleStorageNumber;

        if (mSharedPreferencesUtil != null) {
            mSharedPreferencesUtil.putInt(mSharedPreferencesKey, cycleIndex);
        }
    }

    @Override
    public void setExistFileLength(long existFileLength) {
        haveWrite = existFileLength;
    }

    @Override
    public int getCycleIndex() {
        return cycleIndex;
    }

    @Override
    public boolean saveLog(IBuffer buffer) {
        Log.d(TAG, "---------------------日志触发一次存储------------------------- " + index++);
        if (buffer == null || buffer.isEmpty()) {
            return false;
        }

        synchronized (lock) {
            String data = buffer.toString();
            // The strict comparison sends a write that would reach the limit to file selection,
            // which may return the same file. With limit 100, 90 tracked and 20 more, the file
            // (size 90) is reused and grows to 110; the next save skips it as oversized.
            if (currentFile != null && haveWrite + data.length() < mSingleStorageSize) {
                haveWrite += data.length();
                return FileIOUtils.writeFileFromString(currentFile, data, true);
            } else {
                initCycleIndex();
                currentFile = createCurrentFile(mStorageDir, mStorageName, mSingleStorageSize, mSingleStorageNumber, this);
                if (!FileUtils.isFileExists(currentFile)) {
                    return false;
                }
                // generateFile has just reset haveWrite to the chosen file's existing length, so
                // this adds onto it.
                haveWrite += data.length();
                return FileIOUtils.writeFileFromString(currentFile, data, true);
            }
        }
    }

    @Override
    public String getName() {

        return TAG;
    }

    @Override
    public void setConfigParam(Context context, int singleStorageNumber, int singleStorageSize, String storagePath, String storageName, Map extend) {

        this.mContext = context.getApplicationContext();
        this.mSingleStorageNumber = singleStorageNumber;
        this.mSingleStorageSize = singleStorageSize;
        this.mStorageDir = storagePath;
        this.mStorageName = storageName;
        this.extend = extend;

        if (mSingleStorageNumber <= 0) {
            mSingleStorageNumber = AsyCycleConstant.DEFAULT_STORAGE_NUMBER;
        }
        // Limits below the default size become 100 * 1024 (102400).
        if (mSingleStorageSize < AsyCycleConstant.DEFAULT_STORAGE_SIZE) {
            mSingleStorageSize = 100 * 1024;
        }

    }
}
