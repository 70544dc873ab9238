package ak.im.module;

/**
 * A firmware file to install on a Bluetooth key: where it is, its version and type, and its MD5
 * (worked out from the file before the update).
 */
public class FirmwareInfo {

    private String filePath;
    private String version;
    private String type;
    private String md5;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
