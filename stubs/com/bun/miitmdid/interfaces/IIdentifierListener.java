// Stand-in for the MSA OAID service's listener type (a device vendor's service, not rebuilt):
// only what app.identity.MsaOaidRequester loads and answers.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
