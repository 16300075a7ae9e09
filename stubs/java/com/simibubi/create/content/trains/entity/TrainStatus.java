// Stand-in for Create's com.simibubi.create.content.trains.entity.TrainStatus: a train's problem flags;
// navigation is set while it cannot find its way, track while it has run out of track.
package com.simibubi.create.content.trains.entity;

public class TrainStatus {
    Train train;
    public boolean navigation;
    public boolean track;

    public TrainStatus(Train train) {
        this.train = train;
    }

    public void failedNavigation() {
        navigation = true;
    }

    public void failedNavigationNoTarget(String filter) {
        navigation = true;
    }

    public void successfulNavigation() {
        navigation = false;
    }

    public void endOfTrack() {
        track = true;
    }

    public void trackOK() {
        track = false;
    }
}
