/*
 * Decrypts an entire AES/ECB-encrypted file in chunks of up to 100K and streams each plaintext
 * chunk to a listener with its starting file offset. The encryption type and key come from the
 * constructor, or from the stored record that matches the file's MD5 when no type is given. The
 * task ends with one onNotifySuccess or onNotifyFail call.
 */
package com.nd.smartcan.content.obj.decrypt;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.obj.listener.IDecryptListener;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DecryptTask implements  Runnable{
    private static final String TAG = DecryptTask.class.getSimpleName();
    String localPath;
    String encryption;
    String secretKey;

    long mTotalSize;// 文件的大小
    int bytesReadMax = (100 * 1024); //每次读取数据的大小
    private byte[] mFileIOBuffer = new byte[bytesReadMax]; // 100K的数组
    IDecryptListener decryptListener;
    public DecryptTask(String localPath,String encryption,String secretKey,IDecryptListener decryptListener){
        this.localPath=localPath;
        this.encryption = encryption;
        this.secretKey=secretKey;
        this.decryptListener=decryptListener;

    }

    @Override
    public void run() {



        File file = new File(localPath);
        mTotalSize = file.length();//文件总大小

        String   decryptType ;

        // Both the type and the key are replaced by the stored record, so a key passed in alone is
        // ignored when the type is empty.
        if (TextUtils.isEmpty(this.encryption)) {
            String md5=Md5.getFileMD5(file);
            Secretkey secretkey=TaskOrmDao.getSecretkeyByMd5(md5);
            if (secretkey == null) {
                if (decryptListener != null) {
                    decryptListener.onNotifyFail("",new Exception("sdk can not find Secretkey!"));
                }
                return;
            }
            this.encryption=secretkey.getEncryption();
            this.secretKey=secretkey.getSecretKey();
        }
        if (TextUtils.isEmpty(this.encryption)){
            if (decryptListener != null) {
                decryptListener.onNotifyFail("",new Exception("encryption isEmpty"));
            }
            return;
        }

        // The type "none" is the only one allowed with a blank key.
        if (!this.encryption.equals("none") && (TextUtils.isEmpty(this.secretKey) || TextUtils.isEmpty(this.secretKey.trim()))) {
            if (decryptListener != null) {
                decryptListener.onNotifyFail("",new Exception("encryption and secretKey mismatching"));
            }
            return;
        }


        InputStream is=null;
        long totalRead=0;  //累计读取文件的长度，分多次读，如：100k，100K,120K,当分三次，所以需累计，才与解密的长度一致
        try {
            is = new FileInputStream(file);
            int read = 0;  //每次读取的字节长度，最大不能超过bytesReadMax
            int maxReadBufferSize = 0;
            // Each read fills only the space left in the buffer, so a chunk grows across short
            // reads until it is full.
            while ((read = is.read(mFileIOBuffer, maxReadBufferSize, bytesReadMax - maxReadBufferSize)) > 0) {
                Logger.e(TAG, "本次读取:" + read);
                maxReadBufferSize += read;
                Logger.e(TAG, "累计读取:" + maxReadBufferSize);
                // The remaining count is based on the length measured at the start of run, and it
                // reaches zero when the last chunk has been read.
                long slaveRead=mTotalSize-totalRead-maxReadBufferSize;
                 Logger.e(TAG, "剩余未读取:" + slaveRead);
                // Example: a 250K file produces chunks of 100K, 100K and 50K, and only the last
                // one is flushed before the buffer is full.
                if (maxReadBufferSize != bytesReadMax && slaveRead != 0) {//如果读取缓存区内容没有达到上限，则继续读取。
                    continue;
                }


                byte[] tmpByte = Arrays.copyOf(mFileIOBuffer, maxReadBufferSize);

               totalRead+=maxReadBufferSize;
              Logger.e(TAG, "总共读取并返回:" + totalRead);
                if(decryptListener != null){
                    // When the file length is a multiple of 16, every chunk, including the last,
                    // is decrypted without padding removal, so any padding block stays in the
                    // output.
                    if(slaveRead==0 && mTotalSize%16!=0){  //只有文件长度不是16的倍数时，最后一块才按PKCS5Padding解密
                        decryptType = AESDecryptor.PKCS5_PADDING;
                    }else{
                        decryptType = AESDecryptor.NO_PADDING;
                    }

                    byte[] decryBytes;
                    Logger.e(TAG,"解密开始tmpByte.length："+tmpByte.length);
                    Logger.e(TAG,"解密开始encryption："+encryption);
                    Logger.e(TAG,"解密开始transformation："+decryptType);

                    decryBytes=DecryptorFactory.getInstance()
                            .getDecryptor(this.encryption)
                            .decrypt(this.secretKey, tmpByte, decryptType);
                    Logger.e(TAG,"解密结束decryBytes.length："+decryBytes.length);

                    // totalRead already includes this chunk, so subtracting its size gives its
                    // start offset. In the 250K example the offsets are 0, 102400 and 204800.
                    decryptListener.onNotifyBytes(decryBytes,decryBytes.length,totalRead-maxReadBufferSize);
                }

                maxReadBufferSize = 0;

            }
        } catch (Exception e){
            // Any failure ends the task without calling onNotifySuccess.
            if (decryptListener != null) {
                decryptListener.onNotifyFail("",e);
            }

            return ;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    if (decryptListener != null) {
                        decryptListener.onNotifyFail("",e);
                    }
                    return;
                }
            }
        }

        if (decryptListener != null) {
            decryptListener.onNotifySuccess("");
        }
        return;
    }
}
