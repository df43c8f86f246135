package com.torbedor.iReader.account;

/**
 * A request of which only the latest counts: updateLastTime stamps it, isTimeSynced says whether
 * no later request has been stamped since.
 */
public interface AccountTimeSync {

    void updateLastTime();

    boolean isTimeSynced();
}
