/*
 * Uploads a file in fixed 512 KiB chunks, using the data part of a GetTokenEntity. doNet works out
 * the chunk count. For each chunk, getSpliteFile copies that slice into one temp file beside the
 * source, and sendPart then posts it as a multipart form to the URL from getResourceUri. Chunks go
 * out strictly in order, one blocking call at a time, and the Dentry parsed from the last response
 * is returned.
 */
package com.nd.apm.cs;

import android.text.TextUtils;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.MarsNetDao;
import com.torsavio.smartbaseutils.utils.JsonParser;
import com.nd.apm.cs.bean.CSTokenUploadRequestEntity;
import com.nd.apm.cs.bean.Dentry;
import com.nd.apm.cs.bean.GetTokenEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class CSTokenUploadDao extends MarsNetDao<Dentry, CSTokenUploadRequestEntity> {

    private GetTokenEntity.DataBean tokenBean;

    private File file;

    private String fileName;

    private JsonParser parser = new JsonParser();

    /**
     * 1 * 512 * 1024 = 524,288 bytes per chunk.
     */
    final int BLOCK_SIZE = 1 * 512 * 1024;

    /**
     * Only the token's data part is kept. getData never returns null, so tokenBean is always set,
     * though its fields may be null.
     */
    public CSTokenUploadDao(GetTokenEntity getTokenEntity, File file, String fileName) {
        tokenBean = getTokenEntity.getData();
        this.file = file;
        this.fileName = fileName;
    }

    /**
     * 从源文件的指定位置切出一个分片，写入同目录下的临时文件
     *
     * @param oldFile    源文件
     * @param block      分包大小
     * @param startIndex 开始位置(从哪个位置读取源文件数据)
     * @return 分片临时文件
     */
    private File getSpliteFile(File oldFile, int block, int startIndex) {
        OutputStream oStream = null;
        RandomAccessFile rfile = null;
        // Every chunk reuses the same path, temp.part in the source's directory, and any old copy
        // is deleted first. Each call therefore overwrites the previous chunk, which must be sent
        // before the next one is cut.
        File tempFile = new File(oldFile.getParent() + File.separator + "temp" + ".part");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        byte[] buffer = null;
        try {
            rfile = new RandomAccessFile(oldFile, "r");
            long fileSize = oldFile.length();
            // The last chunk is shorter: for a 1,200,000-byte file and start 1,048,576, block
            // becomes 151,424.
            if (startIndex + block > fileSize) {       //误差防范
                block = (int) (fileSize - startIndex);
            }
            buffer = new byte[block];
            rfile.seek(startIndex);
            // One read call fills the buffer, and only the x bytes it actually returned are
            // written out.
            int x = rfile.read(buffer);
            rfile.close();
            oStream = new FileOutputStream(tempFile);
            oStream.write(buffer, 0, x);
        } catch (IOException e) {
            // On an I/O error the exception is only printed, and the temp file is still returned.
            e.printStackTrace();
        } finally {
            try {
                if (oStream != null) {
                    oStream.flush();
                    oStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (rfile != null) {
                    rfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFile;
    }

    /**
     * 发送分片文件
     *
     * @param totalSize 文件总大小
     * @param chunks    分片总数
     * @param chunk     当前分片序号
     * @param file      分片文件
     * @return 服务端返回的文件信息
     */
    private Dentry sendPart(long totalSize, int chunks, int chunk, File file) throws MarsNetException {
        MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
        formBodyBuilder.setType(MultipartBody.FORM);
        // The part goes out under the caller's fileName with type application/zip. size is the
        // whole file, chunk is the zero-based index and chunkSize is this part's byte length.
        formBodyBuilder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/zip"), file));
        formBodyBuilder.addFormDataPart("path", tokenBean.getPath());
        formBodyBuilder.addFormDataPart("name", fileName);
        formBodyBuilder.addFormDataPart("scope", "1");
        formBodyBuilder.addFormDataPart("size", String.valueOf(totalSize));
        formBodyBuilder.addFormDataPart("chunks", String.valueOf(chunks));
        formBodyBuilder.addFormDataPart("chunk", String.valueOf(chunk));
        formBodyBuilder.addFormDataPart("chunkSize", String.valueOf(file.length()));

        MultipartBody body = formBodyBuilder.build();

        // The client is built lazily on the first chunk and reused for the rest.
        if (okHttpClient == null) {
            okHttpClient = buildClient().build();
        }

        Request.Builder builder = new Request.Builder();
        builder.url(getResourceUri());
        builder.post(body);

        Request request = builder.build();

        final Response response;

        try {
            response = okHttpClient.newCall(request).execute();

            // An unsuccessful response is thrown as a MarsNetException, with a fixed fallback text
            // when response.message() is empty.
            if (!response.isSuccessful()) {
                response.close();
                throw new MarsNetException(response.code(),
                        !TextUtils.isEmpty(response.message())
                                ? response.message() : "请求失败");
            }

            // A successful body is parsed by the JsonParser into the class from getTargetClass().
            return parser.parse(readFromInputStream(response), getTargetClass());


        } catch (IOException e) {
            // Network I/O failures are reported with code 9999 and the exception's message.
            throw new MarsNetException(9999, e.getMessage());
        }
    }

    /**
     * Puts server first, then token, policy and the URL-encoded date as query values, with
     * rename=true.
     */
    @Override
    protected String getResourceUri() {
        return tokenBean.getServer() + "/v0.1/upload?token=" +
                tokenBean.getToken() + "&policy=" +
                tokenBean.getPolicy() + "&date=" +
                tokenBean.getDate_time() + "&rename=true";
    }

    @Override
    protected Dentry doNet(CSTokenUploadRequestEntity data) throws MarsNetException {
        long mSize = file.length();    //获取需要上传文件的总大小
        // The count rounds up: 1,200,000 / 524,288 ≈ 2.29 gives 3 chunks. An empty file gives 0,
        // so the loop is skipped and null is returned.
        int mCount = (int) Math.ceil(((double) mSize / BLOCK_SIZE));    //计算分多少个包
        Dentry result = null;
        for (int i = 0; i < mCount; i++) {
            int startIndex = i * BLOCK_SIZE;
            File mFile = getSpliteFile(file, BLOCK_SIZE, startIndex);
            // Each response replaces result, so only the last chunk's Dentry is returned. A
            // MarsNetException on any chunk ends the loop and propagates.
            result = sendPart(mSize, mCount, i, mFile);
        }
        return result;
    }
}
