/*
 * Holds a comment call's outcome: a numeric response code and a cid string. Because responseCode
 * is a primitive int, it reads 0 if never set, while cid stays null.
 */
package com.ixrito.app.net;

public class CommentResult {
    private int responseCode;
    private String cid;

    @Override
    public String toString() {
        return "CommentResult{" +
                "responseCode=" + responseCode +
                ", cid='" + cid + '\'' +
                '}';
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
