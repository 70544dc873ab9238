/*
 * Part of the stand-in for the Aliyun SLS log producer (com.aliyun.sls.android.producer), which
 * no registry serves: where logs would go and how many unsent ones may wait. This build has no
 * sender, so only the limit on waiting logs is kept (the client reads it); the service address,
 * credentials and file settings have nothing to act on and are not kept.
 */
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {

    private int persistentMaxLogCount;

    public LogProducerConfig(Context context) {
    }

    public void setEndpoint(String endpoint) {
    }

    public void setProject(String project) {
    }

    public void setLogstore(String logstore) {
    }

    public void setAccessKeyId(String accessKeyId) {
    }

    public void setAccessKeySecret(String accessKeySecret) {
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
    }

    public void setPersistent(int persistent) {
    }

    public void setPersistentFilePath(String persistentFilePath) {
    }

    public void setPersistentForceFlush(int persistentForceFlush) {
    }

    public void setPersistentMaxFileCount(int persistentMaxFileCount) {
    }

    public void setPersistentMaxFileSize(int persistentMaxFileSize) {
    }

    public void setPersistentMaxLogCount(int persistentMaxLogCount) {
        this.persistentMaxLogCount = persistentMaxLogCount;
    }

    int getPersistentMaxLogCount() {
        return persistentMaxLogCount;
    }
}
