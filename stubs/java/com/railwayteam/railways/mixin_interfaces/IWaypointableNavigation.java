// Stand-in for Steam 'n' Rails' com.railwayteam.railways.mixin_interfaces.IWaypointableNavigation: what Railways adds
// to Create's Navigation; true while the train runs in Waypoint mode.
package com.railwayteam.railways.mixin_interfaces;

public interface IWaypointableNavigation {
    boolean railways$isWaypointMode();
}
