/*
 * Groups two lists of Advertisement, advertisementsToUpdate and advertisementsGetAd. Both are null
 * until set, and the setters keep the given list reference itself.
 */
package com.example.ganhenatela.models;

import java.util.List;

public class Update {
    private List<Advertisement> advertisementsToUpdate;
    private List<Advertisement> advertisementsGetAd;

    public List<Advertisement> getAdvertisementsToUpdate() {
        return advertisementsToUpdate;
    }

    public void setAdvertisementsToUpdate(List<Advertisement> advertisementsToUpdate) {
        this.advertisementsToUpdate = advertisementsToUpdate;
    }

    public List<Advertisement> getAdvertisementsGetAd() {
        return advertisementsGetAd;
    }

    public void setAdvertisementsGetAd(List<Advertisement> advertisementsGetAd) {
        this.advertisementsGetAd = advertisementsGetAd;
    }
}
