package com.selvotro.www.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selvotro.www.http.FTADEventHttpAgency;
import com.selvotro.www.logical.HttpResponseHandler;
import com.selvotro.www.logical.ListenerManager;
import com.selvotro.www.logical.SELVOTROLogical;

import java.util.ArrayList;

/**
 * One ad from the ad server. id is the ad space id it was requested for (the cache and listener
 * key), adid the offer. Its on* methods report what the user did: to the server as a tracking
 * event, then to the listeners.
 */
public class Ad implements Parcelable {
    private String id;
    private String type;
    private String adid;
    private String bid;
    private String title;
    private String name;
    private String icon;
    private String score;
    private String link;
    private Img img;
    private Video video;
    private ArrayList<String> img_slides;
    private NativeAd nativead;

    public Ad() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAdid() {
        return adid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getScore() {
        return score;
    }

    public Img getImg() {
        return img;
    }

    public Video getVideo() {
        return video;
    }

    public ArrayList<String> getImg_slides() {
        return img_slides;
    }

    public NativeAd getNativead() {
        return nativead;
    }

    /**
     * An Img without a non-empty URL is treated as no image.
     */
    public boolean hasImage() {
        return img != null && !TextUtils.isEmpty(img.getUrl());
    }

    public boolean hasVideo() {
        return video != null && !TextUtils.isEmpty(video.getUrl());
    }

    /**
     * Order is the tracking event, then the global listener, then the registered listeners. The
     * activity is not used.
     */
    public void onDisplay(Activity activity) {
        onDisplay();
        if (SELVOTROLogical.mFTAdListener != null)
            SELVOTROLogical.mFTAdListener.onAdDisplayed(this);
        ListenerManager.getInstance().onAdDisplayed(this);
    }

    /**
     * Opens the ad's link, when it has one, after the click event.
     */
    public void onClick(Activity activity) {
        // The click event goes out before the jump event, and both before the link opens.
        onClick();
        if (!TextUtils.isEmpty(link)) {
            FTADEventHttpAgency.getInstance().sendJump(this, link);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (SELVOTROLogical.mFTAdListener != null)
            SELVOTROLogical.mFTAdListener.onAdClicked(this);
        ListenerManager.getInstance().onAdClicked(this);
    }

    /**
     * A shown ad is used up: it leaves the cache, so the space is no longer cached.
     */
    public void onClosed(Activity activity) {
        onClosed();
        // The cache key is the ADSPACEID prefix followed by the ad space id.
        SELVOTROLogical.removeCachedAd(HttpResponseHandler.ADSPACEID + id);
        if (SELVOTROLogical.mFTAdListener != null)
            SELVOTROLogical.mFTAdListener.onAdClosed(this);
        ListenerManager.getInstance().onAdClosed(this);
    }

    /**
     * No server event for a reward: only the listeners hear of it.
     */
    public void onUserEarnedReward(Activity activity) {
        if (SELVOTROLogical.mFTAdListener != null)
            SELVOTROLogical.mFTAdListener.onUserEarnedReward(this);
        ListenerManager.getInstance().onUserEarnedReward(this);
    }

    /**
     * The event codes have no display of their own: a shown ad reports its load as finished.
     * The three methods without an activity serve ads the host renders and only send the event.
     */
    public void onDisplay() {
        FTADEventHttpAgency.getInstance().loadFinishedEvent(bid, id, adid);
    }

    public void onClick() {
        FTADEventHttpAgency.getInstance().clickEvent(bid, id, adid);
    }

    public void onClosed() {
        FTADEventHttpAgency.getInstance().closeEvent(bid, id, adid);
    }

    @Override
    public String toString() {
        // Unlike the parcel, this JSON includes the native content.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The native content stays out: native ads are rendered by the host and never handed to an
     * activity. The field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.adid);
        dest.writeString(this.bid);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.score);
        dest.writeString(this.link);
        // Img and Video are written as parcelables; null is written as null and read back as null.
        dest.writeParcelable(this.img, flags);
        dest.writeParcelable(this.video, flags);
        // A null list is read back as null by createStringArrayList.
        dest.writeStringList(this.img_slides);
    }

    /**
     * Reads in exactly writeToParcel's order; nativead is always null after unparcelling.
     */
    protected Ad(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.adid = in.readString();
        this.bid = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.score = in.readString();
        this.link = in.readString();
        // Img's own class loader is passed so its creator can be found when the parcel is read.
        this.img = in.readParcelable(Img.class.getClassLoader());
        this.video = in.readParcelable(Video.class.getClassLoader());
        this.img_slides = in.createStringArrayList();
    }

    /**
     * Creator required by the Parcelable contract; newArray serves typed arrays.
     */
    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
