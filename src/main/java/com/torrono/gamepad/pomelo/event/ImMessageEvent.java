/*
 * Groups the message payload types as classes nested in one interface, each extending Base so it
 * carries a from string and is Serializable. Nested classes of an interface are implicitly public
 * and static, so callers create them as new ImMessageEvent.Barrage(from) without any outer
 * instance. MicState, IflytekCommand and Control take their payload in the constructor. PlaySong,
 * UseProps, Faces and Barrage take only from and expect their other fields to be set afterwards
 * through setters. Barrage is the only type whose getters change values on the way out.
 */
package com.torrono.gamepad.pomelo.event;

import android.text.TextUtils;

import java.io.Serializable;

import u3.a_2;

public interface ImMessageEvent {

    /**
     * Holds one boolean for whether a microphone is open, alongside the sender.
     */
    class MicState extends Base {

        private boolean micOpen;

        public MicState(String from, boolean micOpen) {
            super(from);
            this.micOpen = micOpen;
        }

        public boolean isMicOpen() {
            return micOpen;
        }

        public void setMicOpen(boolean micOpen) {
            this.micOpen = micOpen;
        }

        /**
         * Includes from, which Barrage's toString leaves out.
         */
        @Override
        public String toString() {
            return "MicState{" +
                    "from='" + from + '\'' +
                    ", micOpen=" + micOpen +
                    '}';
        }
    }

    class IflytekCommand extends Base {

        private String command;
        private String action;

        /**
         * Routes both values through the setters rather than assigning the fields directly, so
         * each arrives by the same path as later updates.
         */
        public IflytekCommand(String from, String command, String action) {
            super(from);
            setCommand(command);
            setAction(action);
        }

        public String getAction() {
            return action;
        }

        public String getCommand() {
            return command;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setCommand(String command) {
            this.command = command;
        }
    }

    class PlaySong extends Base {

        private String songCode;
        private String entry;
        private String source;
        private String mpid;

        /**
         * Only the sender is set here; songCode, entry, source and mpid stay null until their
         * setters run.
         */
        public PlaySong(String from) {
            super(from);
        }

        public String getEntry() {
            return entry;
        }

        public String getMpid() {
            return mpid;
        }

        public String getSongCode() {
            return songCode;
        }

        public String getSource() {
            return source;
        }

        public void setEntry(String entry) {
            this.entry = entry;
        }

        public void setMpid(String mpid) {
            this.mpid = mpid;
        }

        public void setSongCode(String songCode) {
            this.songCode = songCode;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    class UseProps extends Base {

        private String animationImage;
        /**
         * Held as an int rather than a boolean, as is isSave, and nothing here limits the values
         * either one can take.
         */
        private int useScoreEffect;
        private int isSave;

        public UseProps(String from) {
            super(from);
        }

        public String getAnimationImage() {
            return animationImage;
        }

        public int getIsSave() {
            return isSave;
        }

        public int getUseScoreEffect() {
            return useScoreEffect;
        }

        public void setAnimationImage(String animationImage) {
            this.animationImage = animationImage;
        }

        public void setIsSave(int isSave) {
            this.isSave = isSave;
        }

        public void setUseScoreEffect(int useScoreEffect) {
            this.useScoreEffect = useScoreEffect;
        }
    }

    class Faces extends Base {

        private String facesCode;
        private String facesGif;
        /**
         * Defaults to zero when never set, which cannot be told apart from an explicit zero
         * position.
         */
        private int facesPosition;

        public Faces(String from) {
            super(from);
        }

        public String getFacesCode() {
            return facesCode;
        }

        public String getFacesGif() {
            return facesGif;
        }

        public int getFacesPosition() {
            return facesPosition;
        }

        public void setFacesCode(String facesCode) {
            this.facesCode = facesCode;
        }

        public void setFacesGif(String facesGif) {
            this.facesGif = facesGif;
        }

        public void setFacesPosition(int facesPosition) {
            this.facesPosition = facesPosition;
        }
    }

    /**
     * Carries one content string that is set in the constructor and returned unchanged, unlike
     * Barrage.getContent.
     */
    class Control extends Base {

        private String content;

        public Control(String from, String content) {
            super(from);
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    class Barrage extends Base {

        /**
         * Values meant for type, but setType accepts any string, so nothing enforces them.
         */
        public static final String TYPE_BARRAGE = "barrage";
        public static final String TYPE_JOIN_ROOM = "joinRoom";
        public static final String TYPE_LEVEL_ROOM = "leaveRoom";

        private String content;
        private String source;
        private String nickname;
        private String avatar;
        private String status;
        /**
         * Starts as TYPE_BARRAGE, so a Barrage whose type is never set reads as an ordinary
         * barrage.
         */
        private String type = TYPE_BARRAGE;

        public Barrage(String from) {
            super(from);
        }

        public String getAvatar() {
            return avatar;
        }

        /**
         * Returns content passed through a_2.a instead of the stored value, while setContent and
         * toString use the raw string.
         */
        public String getContent() {
            return a_2.a(content);
        }

        public String getNickname() {
            // TextUtils.isEmpty treats null and an empty string alike, so both yield the fixed
            // fallback name, while a nickname of one space is returned as it is.
            if (TextUtils.isEmpty(nickname)) {
                return "访客";
            }
            return nickname;
        }

        public String getSource() {
            return source;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Shows the raw content and nickname, not the getter results, and leaves out type and
         * from.
         */
        @Override
        public String toString() {
            return "Barrage{" +
                    "content='" + content + '\'' +
                    ", source='" + source + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    /**
     * Common parent of every nested type, and its protected from lets subclasses such as MicState
     * read the field directly in toString.
     */
    class Base implements Serializable {

        protected String from;

        public Base(String from) {
            this.from = from;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }
    }
}
