/*
 * Carries the fields of an OSS upload policy. FileUploadRequest reads the access key id, policy,
 * signature, host and dir, while bucket, token and expiration are only stored and returned here.
 */
package app.oss;

public class OssParams {
    private String accessKeyId;//用于标示用户。
    private String bucket;
    private String policy;
    private String signature;//受到安全保护的Policy字符串。

    private String token;
    /**
     * Target URL the upload form is posted to.
     */
    private String host;
    /**
     * Prefix of the object key; FileUploadRequest appends '/' and the filename.
     */
    private String dir;
    private String expiration;

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getBucket() {
        return bucket;
    }

    public String getHost() {
        return host;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getDir() {
        return dir;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getToken() {
        return token;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
