/*
 * Holds the data for one ad: link, image, numeric id, package name, title, body text and
 * call-to-action label, plus a MoPub native ad response attached at runtime. Callers fill it
 * through either constructor and the setters, then call createImageItem to turn the ad into an
 * ImageItem. The native response is the only field kept out of Java serialization.
 */
package com.ixrito.app.net;

import com.ixrito.app.net.model.ImageItem;
import com.mopub.nativeads.NativeResponse;

import java.io.Serializable;

public class AdItem implements Serializable {
    private String adLink;
    private String adImage;
    private Integer adId;
    private String adPackageName;
    private String text;
    private String callToAction;
    private String title;

    /**
     * Being transient, this field is skipped by Java serialization, so a deserialized AdItem has
     * null here until setNativAd is called again.
     */
    private transient NativeResponse nativAd;

    public  AdItem(){

    }

    /**
     * Leaves text and callToAction null; createImageItem copies them only if they are set later
     * through their setters.
     */
    public AdItem(String adLink, String adImage, Integer adId, String title, String adPackageName) {
        this.adLink = adLink;
        this.adImage = adImage;
        this.adId = adId;

        this.title = title;

        this.adPackageName = adPackageName;
    }

    /**
     * Leaves out text, callToAction and the native response, so two items that differ only in
     * those fields print the same.
     */
    @Override
    public String toString() {
        return "AdItem{" +
                "adLink='" + adLink + '\'' +
                ", adImage='" + adImage + '\'' +
                ", adId=" + adId +
                ", title='" + title + '\'' +
                ", adPackageName='" + adPackageName + '\'' +
                '}';
    }

    public NativeResponse getNativAd() {
        return nativAd;
    }

    public void setNativAd(NativeResponse nativAd) {
        this.nativAd = nativAd;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public void setAdPackageName(String adPackageName) {
        this.adPackageName = adPackageName;
    }

    public void setAdId(Integer adId) {
        this.adId = adId;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Passes true, the id, title, image and link to the ImageItem constructor. A null adId becomes
     * 0, so adId null gives id 0 and adId 7 gives 7. Text and call-to-action are copied only when
     * non-null, so a null here leaves whatever ImageItem holds by default.
     */
    public ImageItem createImageItem(){
        int id = adId!=null?adId:0;
        ImageItem it = new ImageItem(true, id, title,
                this.adImage, this.adLink);
        if(getText()!=null)
            it.setMsg(getText());
        if(getCallToAction()!=null)
            it.setCallToAction(getCallToAction());
        return it;
    }

}
