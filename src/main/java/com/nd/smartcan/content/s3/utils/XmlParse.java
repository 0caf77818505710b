/*
 * Handles both ends of an S3 multipart upload's XML using plain string work with no XML parser.
 */
package com.nd.smartcan.content.s3.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * S3 分块上传的 XML：从初始化的响应取 UploadId，生成完成上传的请求体
 */
public final class XmlParse {
    /**
     * The lazy group with \s* on each side trims whitespace, so "<UploadId> abc </UploadId>"
     * yields "abc".
     */
    private static final Pattern UPLOAD_ID = Pattern.compile("<UploadId>\\s*([^<]*?)\\s*</UploadId>");

    private XmlParse() {
    }

    public static String getUploadId(String xml) {
        if (xml == null) {
            return null;
        }
        Matcher m = UPLOAD_ID.matcher(xml);
        // Takes the first match only. The result is null when the tag is absent or the input is
        // null.
        return m.find() ? m.group(1) : null;
    }

    /** 分块按编号升序排列 */
    public static String getCompleteMultipartXmlStream(Map<Integer, String> etags) {
        StringBuilder sb = new StringBuilder("<CompleteMultipartUpload>");
        // Copying into a TreeMap sorts the parts and leaves the caller's map untouched. For
        // example, keys {3, 1, 2} are written in the order 1, 2, 3. A null key throws
        // NullPointerException.
        for (Map.Entry<Integer, String> part : new TreeMap<Integer, String>(etags).entrySet()) {
            sb.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>")
                    .append(escape(part.getValue())).append("</ETag></Part>");
        }
        return sb.append("</CompleteMultipartUpload>").toString();
    }

    private static String escape(String s) {
        // "&" is replaced first so the entities added by later replacements are not escaped again.
        // A quoted etag such as "x" becomes &quot;x&quot;, and a null etag becomes empty.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
