/** Stand-in for the host's upgrade library (lib.upgrade): the download of a new version (its url). */
package com.sysaren.linkme.lib.upgrade.trans;

/**
 * 升级包下载信息
 */
public class UpTransNode {
    private final String url;

    public UpTransNode(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
