package com.calrono.www.observers;

import com.calrono.www.ads.forAds.AdSpace;

import java.util.ArrayList;

public interface Observerable {
    void addObserver(Observer o);

    void removeObserver(Observer o);

    void notifyObserver(ArrayList<AdSpace> adSpaces, int action);
}
