/*
 * Carries the metadata of an uploaded file: storage bucket and object, signature and upload URL,
 * plus the file's id, path, URL, name, size, content type, key and md5 field, on top of whatever
 * BaseResult supplies. Every field here is a String with a plain getter and setter. toString
 * renders only some of them.
 */
package cn.edu.pellazo.aicfe.goots.bean;

public class UploadUtils extends BaseResult {

    //contenttype : string 上传文件类型
    //dentry_id : string 存储平台返回的dentry id
    //id : string 文件id
    //url : string 文件路径
    //path : string 文件相对路径
    //name:string 文件名称
    //size:string 文件大小
    //mime:string 文件类型
    //object:string:对象名
    //signature:string 云存储签名
    //bucket:string 文件存储所在bucket
    //upload_url:string 云存储上传url

    private String bucket;
    /**
     * contenttype and mime are independent fields; setting one leaves the other as it was.
     */
    private String contenttype;
    private String dentry_id;
    private String id;
    /**
     * key and md5 do not appear in the field notes above; like the others, they are simply stored
     * and returned.
     */
    private String key;
    private String md5;
    private String mime;
    private String name;
    private String object;
    private String path;
    private String signature;
    /**
     * Size is kept as text, so any arithmetic needs the caller to parse it first.
     */
    private String size;
    private String upload_url;
    private String url;

    public String getBucket() {
        return bucket;
    }

    public String getContenttype() {
        return contenttype;
    }

    public String getDentry_id() {
        return dentry_id;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getMd5() {
        return md5;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    public String getObject() {
        return object;
    }

    public String getPath() {
        return path;
    }

    public String getSignature() {
        return signature;
    }

    public String getSize() {
        return size;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public String getUrl() {
        return url;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public void setDentry_id(String dentry_id) {
        this.dentry_id = dentry_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints only id, upload_url, signature, contenttype, bucket, object and path. It leaves
        // out dentry_id, key, md5, mime, name, size, url and any BaseResult state, and a null
        // field appears as null between the quotes.
        return "UploadUtils{" +
                "id='" + id + '\'' +
                ", upload_url='" + upload_url + '\'' +
                ", signature='" + signature + '\'' +
                ", contenttype='" + contenttype + '\'' +
                ", bucket='" + bucket + '\'' +
                ", object='" + object + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
