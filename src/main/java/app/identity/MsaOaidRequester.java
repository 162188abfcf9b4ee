/*
 * Asks the MdidSdkHelper SDK for the OAID through reflection and turns its callback into a
 * blocking call. fetchOaid creates a one-slot queue and a dynamic proxy of IIdentifierListener
 * backed by this object, then passes the proxy to InitSdk. The SDK later calls OnSupport on the
 * proxy; that call lands in invoke, which puts the OAID into the queue while fetchOaid waits on it
 * up to a time limit. The queue is replaced on every fetchOaid call, so invoke relies on fetchOaid
 * having created it first.
 */
package app.identity;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.analytics.ReflectionUtil;

public class MsaOaidRequester implements InvocationHandler {

    public static String TAG = "MsaOaid";
    public Context context;
    /**
     * Holds at most one result; an offer into a full queue is dropped instead of blocking the
     * SDK's callback thread.
     */
    public BlockingQueue<String> resultQueue = null;

    public MsaOaidRequester(Context context) {
        // Keeps the application context rather than the one passed in; a null context throws here.
        this.context = context.getApplicationContext();
    }

    public final Class getMdidSdkHelperClass() {
        return ReflectionUtil.loadClass("com.bun.miitmdid.core.MdidSdkHelper");
    }

    public final Class getIdentifierListenerClass() {
        return ReflectionUtil.loadClass("com.bun.miitmdid.interfaces.IIdentifierListener");
    }

    /**
     * The proxy implements the listener interface with this instance as its handler, so every
     * listener method arrives in invoke.
     */
    public final Object createProxy(Class appIdsUpdaterClass) {
        try {
            return Proxy.newProxyInstance(appIdsUpdaterClass.getClassLoader(),
                    new Class[]{appIdsUpdaterClass},
                    this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String fetchOaid(long waitMillis) throws InterruptedException {
        // Capacity 1 means only the first OAID reported during this fetch is kept.
        resultQueue = new LinkedBlockingQueue<String>(1);
        Class appIdsUpdaterClass = getIdentifierListenerClass();
        if (appIdsUpdaterClass == null) {
            // An empty string, not null, signals that the SDK classes are absent; OaidRequester
            // treats both as no OAID.
            return "";
        }
        Object proxy = createProxy(appIdsUpdaterClass);
        if (proxy == null) {
            return "";
        }
        Object result = invokeInitSdk(appIdsUpdaterClass, proxy);
        // A null return from InitSdk maps to 0, which matches no error code. The switch only logs,
        // and the wait below happens whatever the code was.
        switch (result == null ? 0 : (Integer) result) {
            case MsaErrorCodes.INIT_ERROR_BEGIN:
                AnalyticsLogger.logDebug(TAG, "MSA Error - INIT_ERROR_BEGIN");
                break;
            case MsaErrorCodes.INIT_ERROR_DEVICE_NOSUPPORT:
                AnalyticsLogger.logDebug(TAG, "MSA Error - INIT_ERROR_DEVICE_NOSUPPORT");
                break;
            case MsaErrorCodes.INIT_ERROR_LOAD_CONFIGFILE:
                AnalyticsLogger.logDebug(TAG, "MSA Error - INIT_ERROR_LOAD_CONFIGFILE");
                break;
            case MsaErrorCodes.INIT_ERROR_MANUFACTURER_NOSUPPORT:
                AnalyticsLogger.logDebug(TAG, "MSA Error - INIT_ERROR_MANUFACTURER_NOSUPPORT");
                break;
            case MsaErrorCodes.INIT_HELPER_CALL_ERROR:
                AnalyticsLogger.logDebug(TAG, "MSA Error - INIT_HELPER_CALL_ERROR");
                break;
            case MsaErrorCodes.INIT_ERROR_RESULT_DELAY:
                AnalyticsLogger.logDebug(TAG, "MSA Error - INIT_ERROR_RESULT_DELAY");
                break;
        }
        AnalyticsLogger.logDebug(TAG, "MSA Response: " + result);

        // Returns null if OnSupport has not delivered within waitMillis, for example after 3000 ms
        // when called from OaidRequester.
        return resultQueue.poll(waitMillis, TimeUnit.MILLISECONDS);
    }

    public final Object invokeInitSdk(Class appIdsUpdaterClass, Object proxy) {
        if (appIdsUpdaterClass == null || proxy == null) {
            return null;
        }
        // Must match the InitSdk(Context, boolean, listener) signature exactly, or the reflective
        // lookup fails and null comes back.
        Class[] paramTypes = {Context.class, boolean.class, appIdsUpdaterClass};
        Object[] params = {context, true, proxy};
        try {
            return ReflectionUtil.invokeStatic("com.bun.miitmdid.core.MdidSdkHelper", "InitSdk", paramTypes, params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method == null) {
            return null;
        }
        String methodName = method.getName();
        if (methodName == null) {
            return null;
        }
        if (args == null) {
            args = new Object[0];
        }

        // OnSupport's arguments are read as a support flag followed by the SDK object that exposes
        // getOAID. Any other listener method returns null and leaves the queue empty.
        if (methodName.equals("OnSupport")) {
            if (!(args[0] instanceof Boolean)) {
                AnalyticsLogger.logDebug(TAG, "OnSupport isSupport is not Boolean");
                return null;
            }
            Object oaidHelper = args[1];
            Object oaidObj = ReflectionUtil.invokeMethod(oaidHelper, "getOAID", null);
            if (oaidObj == null) {
                // An empty string is queued for a null OAID so the waiting fetchOaid returns at
                // once instead of timing out.
                resultQueue.offer("");
                return null;
            }
            AnalyticsLogger.logDebug(TAG, "MSA OAID: " + oaidObj);
            String oaid = (String) oaidObj;
            resultQueue.offer(oaid);
        }
        return null;
    }

    /**
     * Result codes that InitSdk may return; fetchOaid compares against them only to choose a log
     * message.
     */
    public class MsaErrorCodes {

        public final static int INIT_ERROR_BEGIN = 1008610;
        public final static int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
        public final static int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
        public final static int INIT_ERROR_LOAD_CONFIGFILE = 1008613;
        public final static int INIT_ERROR_RESULT_DELAY = 1008614;
        public final static int INIT_HELPER_CALL_ERROR = 1008615;

    }
}
