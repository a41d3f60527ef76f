// Stand-in for the Alreza decoder SDK (which can't be had): told when a new token is downloaded.
package com.alreza;

import java.util.Date;

public interface ITokenUpdateListener {
    void onTokenUpdated(String tokenRef, Date startDate, Date endDate, long ttl);
}
