/*
 * Holds the startup configuration carried in a response. BaseResponse supplies the shared response
 * fields, and this class adds one nested DataBean reached through getData and setData. DataBean
 * keeps its switch values, media URLs and start and end times as plain strings, next to two
 * boolean flags. No member parses, validates or cross-checks a value, so callers must read the
 * switch and time strings themselves and cope with a null data or null fields.
 */
package com.torrono.mobile.jszs.net.reponse;

public class GsgValidStartUpResponse extends BaseResponse {

    /**
     * Stays null until setData is called, so callers must check it before reading any DataBean
     * field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Switch values are kept as strings, not booleans; which string means on is decided by the
         * code that reads them.
         */
        private String startVideoSwitch;
        private String backgroundVideoSwitch;
        private String imageUrl;
        /**
         * Each start and end pair is an unparsed string, so this class enforces no order between a
         * start time and its end time.
         */
        private String imageStartTime;
        private String imageEndTime;
        private String startVideoUrl;
        private String startVideoStartTime;
        private String startVideoEndTime;
        private String backgroundVideoUrl;
        private String backgroundVideoStartTime;
        private String backgroundVideoEndTime;
        /**
         * These primitive flags read as false when never set, while the string fields read as
         * null.
         */
        private boolean logEnabled;
        private boolean tradeEnabled;

        public String getStartVideoSwitch() {
            return startVideoSwitch;
        }

        public void setStartVideoSwitch(String startVideoSwitch) {
            this.startVideoSwitch = startVideoSwitch;
        }

        public String getBackgroundVideoSwitch() {
            return backgroundVideoSwitch;
        }

        public void setBackgroundVideoSwitch(String backgroundVideoSwitch) {
            this.backgroundVideoSwitch = backgroundVideoSwitch;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageStartTime() {
            return imageStartTime;
        }

        public void setImageStartTime(String imageStartTime) {
            this.imageStartTime = imageStartTime;
        }

        public String getImageEndTime() {
            return imageEndTime;
        }

        public void setImageEndTime(String imageEndTime) {
            this.imageEndTime = imageEndTime;
        }

        public String getStartVideoUrl() {
            return startVideoUrl;
        }

        public void setStartVideoUrl(String startVideoUrl) {
            this.startVideoUrl = startVideoUrl;
        }

        public String getStartVideoStartTime() {
            return startVideoStartTime;
        }

        public void setStartVideoStartTime(String startVideoStartTime) {
            this.startVideoStartTime = startVideoStartTime;
        }

        public String getStartVideoEndTime() {
            return startVideoEndTime;
        }

        public void setStartVideoEndTime(String startVideoEndTime) {
            this.startVideoEndTime = startVideoEndTime;
        }

        public String getBackgroundVideoUrl() {
            return backgroundVideoUrl;
        }

        public void setBackgroundVideoUrl(String backgroundVideoUrl) {
            this.backgroundVideoUrl = backgroundVideoUrl;
        }

        public String getBackgroundVideoStartTime() {
            return backgroundVideoStartTime;
        }

        public void setBackgroundVideoStartTime(String backgroundVideoStartTime) {
            this.backgroundVideoStartTime = backgroundVideoStartTime;
        }

        public String getBackgroundVideoEndTime() {
            return backgroundVideoEndTime;
        }

        public void setBackgroundVideoEndTime(String backgroundVideoEndTime) {
            this.backgroundVideoEndTime = backgroundVideoEndTime;
        }

        public boolean isLogEnabled() {
            return logEnabled;
        }

        public void setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
        }

        public boolean isTradeEnabled() {
            return tradeEnabled;
        }

        public void setTradeEnabled(boolean tradeEnabled) {
            this.tradeEnabled = tradeEnabled;
        }
    }
}
