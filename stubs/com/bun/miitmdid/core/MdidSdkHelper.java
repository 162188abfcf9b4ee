// Stand-in for the MSA OAID service's entry point (a device vendor's service, not rebuilt): it
// answers through the listener with an id of its own, random and kept for the process.
package com.bun.miitmdid.core;

import android.content.Context;

import java.util.UUID;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    public static final String OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(true, new Supplier());
        return 0;
    }

    public static class Supplier implements IdSupplier {

        @Override
        public String getOAID() {
            return OAID;
        }
    }
}
