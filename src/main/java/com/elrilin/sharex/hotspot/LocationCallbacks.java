package com.elrilin.sharex.hotspot;

public interface LocationCallbacks {

    /**
     * Location services are on (again), so the hotspot can be started.
     */
    void onLocationSet();
}
