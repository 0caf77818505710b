/*
 * Describes one extended resource attached to an answer: title, asset and resource ids, asset
 * type, source file name, upload origin and an int processing status. Some accessors use camelCase
 * names over snake_case fields and others keep snake_case, so the field name and the accessor name
 * can differ.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class AnswerExpandResouceResp implements Serializable {

    /**
     * Named values for status: 1 and 2 as named, and 0 for the encoding state. They are static but
     * not final, so an assignment anywhere changes them for every reader.
     */
    public static int STATUS_OK = 1;
    public static int STATUS_OKERROR = 2;

    public static int STATUS_ENCODEING = 0;

    /**
     * String constant kept beside the status codes; nothing in this class compares asset_type or
     * any other field against it.
     */
    public static String STATUS_TYPE = "document";

    private String title;
    private String asset_id;

    private String resource_id;

    private int status;

    private String asset_type;

    private String source_file_name;

    private String upload_origin;

    public String getAssetId() {
        return asset_id;
    }

    public String getAssetType() {
        return asset_type;
    }

    public String getResource_id() {
        return resource_id;
    }

    public String getSourceFileName() {
        return source_file_name;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpload_origin() {
        return upload_origin;
    }

    public void setAssetId(String asset_id) {
        this.asset_id = asset_id;
    }

    public void setAssetType(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setSourceFileName(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpload_origin(String upload_origin) {
        this.upload_origin = upload_origin;
    }
}
