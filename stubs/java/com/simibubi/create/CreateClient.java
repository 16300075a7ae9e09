// Stand-in for Create's com.simibubi.create.CreateClient: holds the client's own copy of the railway manager.
package com.simibubi.create;

import com.simibubi.create.content.trains.GlobalRailwayManager;

public class CreateClient {
    public static final GlobalRailwayManager RAILWAYS = new GlobalRailwayManager();
}
