package com.torrono.mobile.jszs.net.reponse;

/**
 * Answer of the upgrade check: data is null when the app is up to date (code 10005).
 */
public class GsgCheckApkUpgradeResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String apkVersion;
        /**
         * "advise" (optional), "force" or "user" (required).
         */
        private String updateStrategy;
        private String apkUrl;
        private String description;

        public String getApkVersion() {
            return apkVersion;
        }

        public String getUpdateStrategy() {
            return updateStrategy;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public String getDescription() {
            return description;
        }
    }
}
