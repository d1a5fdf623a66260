/*
 * Subject side of Observer: registers observers and pushes ad spaces with an action code to them.
 */
package com.calrono.www.observers;

import com.calrono.www.ads.forAds.AdSpace;

import java.util.ArrayList;

public interface Observerable {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void notifyObserver(ArrayList<AdSpace> adSpaces, int action);
}
