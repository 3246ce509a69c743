/*
 * Plain serializable data holder: a ParseResult wraps at most one ParseCustomNotification, whose
 * boxed fields are each read and written through a getter and setter and printed by toString.
 * Neither class parses or checks anything. Every field starts null and stays null until its setter
 * assigns it.
 */
package com.ixrito.app.net;

import java.io.Serializable;

public class ParseResult implements Serializable {

    /**
     * Declared static so it can be created and serialized without an enclosing ParseResult
     * instance. It holds values only and has no behaviour beyond field access.
     */
    public static class ParseCustomNotification implements Serializable {
        private String custommegalol;
        private String type;
        private String packageid;
        private String trackinglink;
        private String link;
        private String title;
        private String message;
        /**
         * Boxed types let a missing value stay null instead of defaulting to 0 or false. Callers
         * that unbox getTime, getVibrate, getSound, getForce or getAppversion must check for null
         * first, or unboxing throws.
         */
        private Long time;
        private Boolean vibrate;
        private Boolean sound;
        private Boolean force;
        private Integer appversion;

        @Override
        public String toString() {
            // Strings are wrapped in single quotes while numbers and flags are not, so a null
            // string prints as 'null' and a null number as plain null.
            return "ParseCustomNotification{" +
                    "custommegalol='" + custommegalol + '\'' +
                    ", type='" + type + '\'' +
                    ", packageid='" + packageid + '\'' +
                    ", trackinglink='" + trackinglink + '\'' +
                    ", link='" + link + '\'' +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", time=" + time +
                    ", vibrate=" + vibrate +
                    ", sound=" + sound +
                    ", force=" + force +
                    ", appversion=" + appversion +
                    '}';
        }

        public Boolean getForce() {
            return force;
        }

        public void setForce(Boolean force) {
            this.force = force;
        }

        public String getTrackinglink() {
            return trackinglink;
        }

        public void setTrackinglink(String trackinglink) {
            this.trackinglink = trackinglink;
        }

        public Integer getAppversion() {
            return appversion;
        }

        public void setAppversion(Integer appversion) {
            this.appversion = appversion;
        }

        public String getCustommegalol() {
            return custommegalol;
        }

        public void setCustommegalol(String custommegalol) {
            this.custommegalol = custommegalol;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPackageid() {
            return packageid;
        }

        public void setPackageid(String packageid) {
            this.packageid = packageid;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public Boolean getVibrate() {
            return vibrate;
        }

        public void setVibrate(Boolean vibrate) {
            this.vibrate = vibrate;
        }

        public Boolean getSound() {
            return sound;
        }

        public void setSound(Boolean sound) {
            this.sound = sound;
        }

    }

    /**
     * Only field of the outer class; it is null until setMegalolcustomnotification assigns it.
     */
    private ParseCustomNotification megalolcustomnotification;

    @Override
    public String toString() {
        // Relies on the nested toString, so the output nests every notification field; a null
        // notification prints as null.
        return "ParseResult{" +
                "megalolcustomnotification=" + megalolcustomnotification +
                '}';
    }

    public ParseCustomNotification getMegalolcustomnotification() {
        return megalolcustomnotification;
    }

    /**
     * Stores the given reference without copying, so later changes to that object show through
     * this result.
     */
    public void setMegalolcustomnotification(ParseCustomNotification megalolcustomnotification) {
        this.megalolcustomnotification = megalolcustomnotification;
    }

}
