package com.torbedor.iReader.account;

/**
 * A request of which only the latest counts: newTask stamps it, isVaild says whether no later
 * request has been stamped since.
 */
public interface ISingleTask {

    void newTask();

    boolean isVaild();
}
