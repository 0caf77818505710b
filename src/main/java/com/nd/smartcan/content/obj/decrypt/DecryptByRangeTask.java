/*
 * Decrypts a byte range [rangeBegin, rangeEnd) of an AES/ECB-encrypted file and streams the
 * plaintext to a listener. run first checks the range, then resolves the encryption type and key,
 * falling back to a record found by the file's MD5. It widens the range to 16-byte block
 * boundaries and reads that window in chunks of up to 100K. Each chunk is decrypted through
 * DecryptorFactory, trimmed at both ends, and passed to onNotifyBytes with its file offset. The
 * task ends with exactly one onNotifySuccess or onNotifyFail call.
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

public class DecryptByRangeTask implements  Runnable{
    private static final String TAG = DecryptByRangeTask.class.getSimpleName();
    String localPath;
    String encryption;
    String secretKey;
    long rangeBegin;
    long rangeEnd;
    /**
     * Set from the file length at the start of run, not in the constructor.
     */
    long mTotalSize;// 文件的大小
    /**
     * 102400 is a multiple of 16, so every full chunk holds whole AES blocks and can be decrypted
     * on its own under ECB.
     */
    int bytesReadMax = (100 * 1024); //每次读取数据的大小
    private byte[] mFileIOBuffer = new byte[bytesReadMax]; // 100K的数组
    IDecryptListener decryptListener;
    public DecryptByRangeTask(String localPath,String encryption,String secretKey,long rangeBegin,long rangeEnd,IDecryptListener decryptListener){
        this.localPath=localPath;
        this.encryption = encryption;
        this.secretKey=secretKey;
        this.rangeBegin=rangeBegin;
        this.rangeEnd=rangeEnd;
        this.decryptListener=decryptListener;

    }

    @Override
    public void run() {

        File file = new File(localPath);
        mTotalSize = file.length();//文件总大小
        // Both ends must lie within the file. A range past the end is reported through
        // onNotifyFail and nothing is read.
        if ( !(rangeBegin <= mTotalSize && rangeEnd <= mTotalSize)) {
            if (decryptListener != null) {
                decryptListener.onNotifyFail("",new Exception("rangeBegin or rangeEnd has to be less than fileLength:"+mTotalSize));
            }
            return;
        }
        int toSkipLeft;  //开始位置开始向左偏移量。
        int toSkipRight; //结束位置开始向右偏移量。
        long bytesToBegin;  //解密的时候开始字节位置。
        String   decryptType ;
        long bytesToEnd ;  //解密的时候结束字节位置。

        // When no encryption type was passed in, the type and key are both replaced by the stored
        // record whose MD5 matches the file contents.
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

         // The type "none" needs no key. Any other type with a blank key is rejected before the
         // file is opened.
         if (!this.encryption.equals("none") && (TextUtils.isEmpty(this.secretKey) || TextUtils.isEmpty(this.secretKey.trim()))) {
            if (decryptListener != null) {
                decryptListener.onNotifyFail("",new Exception("encryption and secretKey mismatching"));
            }
            return;
        }


        //计算开始位置和结束位置的偏移量
        if (rangeBegin%16==0){
            toSkipLeft=0;
            bytesToBegin=rangeBegin;//解密开始的位置
        }else {
            // Example: rangeBegin 20 gives bytesToBegin 16 and toSkipLeft 4, so decryption starts
            // on a block boundary and 4 plaintext bytes are dropped later.
            bytesToBegin=rangeBegin-rangeBegin%16;//解密开始的位置
            toSkipLeft=new Long(rangeBegin%16).intValue();
        }
        // Example: rangeEnd 50 in a 100-byte file gives bytesToEnd 64 and toSkipRight 14. If
        // rounding up reaches or passes the file end, the window is clamped to the file length
        // instead.
        if (rangeEnd<mTotalSize){
            if (rangeEnd%16==0){
                toSkipRight=0;
                bytesToEnd=rangeEnd;//解密结束的位置
            }else {
                bytesToEnd=rangeEnd+16-rangeEnd%16;//解密结束的位置
                toSkipRight=16-new Long(rangeEnd%16).intValue();
                if ( bytesToEnd >= mTotalSize ){
                    bytesToEnd =  mTotalSize;
                    toSkipRight=new Long(mTotalSize-rangeEnd).intValue();
                }
            }
        }else {
            toSkipRight=0;
            bytesToEnd=mTotalSize;
        }

        Logger.i(TAG, "文件总大小：" + mTotalSize);
        Logger.i(TAG, "缓冲区大小：" + mFileIOBuffer.length);
        Logger.i(TAG, "rangeBegin：" + rangeBegin);
        Logger.i(TAG, "rangeEnd：" + rangeEnd);
        Logger.i(TAG, "开始位置向左偏移量toSkipLeft：" + toSkipLeft);
        Logger.i(TAG, "结束位置向右偏移量toSkipRight：" + toSkipRight);
        Logger.i(TAG, "解密数据开始位置bytesToBegin：" + bytesToBegin);
        Logger.i(TAG, "解密数据结束位置bytesToEnd：" + bytesToEnd);

        InputStream is=null;
        long totalRead=0;  //累计读取文件的长度，分多次读，如：100k，100K,120K,当分三次，所以需累计，才与解密的长度一致
        try {
            is = new FileInputStream(file);
            // skip may move fewer bytes than asked, so it loops. A result of zero or less is
            // treated as an error, which keeps the loop from spinning forever.
            long toSkip = bytesToBegin;
            while (toSkip > 0) {
                long skipped = is.skip(toSkip);
                if (skipped <= 0) {
                    throw new IOException("can not skip to bytesToBegin:" + bytesToBegin);
                }
                toSkip -= skipped;
            }
            int read = 0;  //每次读取的字节长度，最大不能超过bytesReadMax
            int maxReadBufferSize = 0;
            // Each read is capped by the free space left in the buffer and by the bytes left in
            // the aligned window, so nothing past bytesToEnd is ever read.
            while ((read = is.read(mFileIOBuffer, maxReadBufferSize, (int) Math.min(bytesReadMax - maxReadBufferSize, bytesToEnd - bytesToBegin - totalRead - maxReadBufferSize))) > 0) {
                Logger.e(TAG, "本次读取:" + read);
                maxReadBufferSize += read;
                Logger.e(TAG, "累计读取:" + maxReadBufferSize);
                // Counts the bytes of the aligned window not yet read, including the bytes held in
                // the buffer.
                long slaveRead=bytesToEnd-bytesToBegin-totalRead-maxReadBufferSize;
                Logger.e(TAG, "剩余未读取:" + slaveRead);
                // A chunk is decrypted only when the buffer is full or the window is used up, so
                // short reads never split a block.
                if (maxReadBufferSize != bytesReadMax && slaveRead != 0) {//如果读取缓存区内容没有达到上限，则继续读取。
                    continue;
                }


                // The copy is needed because mFileIOBuffer is refilled for the next chunk.
                byte[] tmpByte = Arrays.copyOf(mFileIOBuffer, maxReadBufferSize);

                totalRead=bytesToEnd-bytesToBegin-slaveRead;
                Logger.e(TAG, "总共读取:" + (bytesToBegin + totalRead));
                if(decryptListener != null){
                    // Padding is removed only from the chunk that ends at the file end. Chunks
                    // inside the file carry no padding and are decrypted with NoPadding.
                    if(slaveRead==0 && bytesToEnd==mTotalSize){
                        decryptType = AESDecryptor.PKCS5_PADDING;
                    }else{
                        decryptType = AESDecryptor.NO_PADDING;
                    }
                    byte[] decryBytes;
                    // bytesTo is the file offset where this chunk starts.
                    long bytesTo=totalRead-maxReadBufferSize+bytesToBegin;
                    Logger.e(TAG,"解密开始tmpByte.length："+tmpByte.length);
                    Logger.e(TAG,"解密开始encryption："+encryption);
                    Logger.e(TAG,"解密开始transformation："+decryptType);

                    decryBytes=DecryptorFactory.getInstance()
                            .getDecryptor(this.encryption)
                            .decrypt(this.secretKey, tmpByte, decryptType);
                    Logger.e(TAG,"解密结束decryBytes.length："+decryBytes.length);
                    // The first chunk loses toSkipLeft bytes at the front, so its reported offset
                    // bytesTo+toSkipLeft equals rangeBegin. Continuing the example above: 48
                    // decrypted bytes are cut to [4, 34), which gives 30 bytes at offset 20.
                    if (bytesTo <= rangeBegin) { //这是第一块
                        if (slaveRead == 0) {
                            byte[] resultdecryBytes=  Arrays.copyOfRange(decryBytes, 0+toSkipLeft,decryBytes.length-toSkipRight);
                            Logger.e(TAG,"判断是第一块也是最后一块，返回resultdecryBytes.length："+resultdecryBytes.length);
                            decryptListener.onNotifyBytes(resultdecryBytes,resultdecryBytes.length,bytesTo+toSkipLeft);
                        }else {
                            byte[] resultdecryBytes=  Arrays.copyOfRange(decryBytes, 0+toSkipLeft,decryBytes.length );
                            Logger.e(TAG,"判断是第一块，返回resultdecryBytes.length："+resultdecryBytes.length);
                            decryptListener.onNotifyBytes(resultdecryBytes,resultdecryBytes.length,bytesTo+toSkipLeft);
                        }

                    } else if (slaveRead == 0) {    //这是最后一块
                        byte[] resultdecryBytes=  Arrays.copyOfRange(decryBytes, 0 ,decryBytes.length-toSkipRight);
                        Logger.e(TAG,"判断是最后一块，返回resultdecryBytes.length："+resultdecryBytes.length);
                        decryptListener.onNotifyBytes(resultdecryBytes,resultdecryBytes.length,bytesTo);
                    }else{
                        byte[] resultdecryBytes=  Arrays.copyOfRange(decryBytes, 0 ,decryBytes.length);
                        decryptListener.onNotifyBytes(resultdecryBytes,resultdecryBytes.length,bytesTo);
                    }
                }

                // Resetting the fill position starts the next chunk at the front of the buffer.
                maxReadBufferSize = 0;

            }
        } catch (Exception e){
            // Any IO, lookup or cipher failure ends the task here, and onNotifySuccess is not
            // called.
            if (decryptListener != null) {
                decryptListener.onNotifyFail("",e);
            }

            return ;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // A failure to close the stream is also reported as a failure, and the return
                    // inside finally skips the success call.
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
