// Stand-in for the MSA OAID service's id supplier (a device vendor's service, not rebuilt).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
