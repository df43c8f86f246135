// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR not on Maven Central):
// the identifier supplier that the SDK passes to IIdentifierListener.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    void shutDown();
}
