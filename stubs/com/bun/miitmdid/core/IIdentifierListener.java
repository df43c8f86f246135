// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR not on Maven Central):
// the callback through which the SDK hands over the device's identifiers.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
