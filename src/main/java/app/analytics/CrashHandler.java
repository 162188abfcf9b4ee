/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On an uncaught throwable it queues a crash event holding a timestamp, the exception text
 * and its stack with one level of cause. It then saves accumulated usage time through
 * AppUseDurationManager, pauses two seconds and forwards the crash to the previous handler if
 * there is one. Last, it kills the process. init only stores a context.
 */
package app.analytics;

import android.content.Context;
import android.os.Process;

import app.identity.AnalyticsLogger;
import app.identity.AppInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * CrashHandler, handle the exception.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName();
    public static final String CRASH_TIME = "crash_time";
    public static final String ERROR_STACK = "error_stack";
    public static final String ERROR = "error";
    public Context context;
    public static CrashHandler instance;
    /**
     * android default exception
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * use to format the date
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");

    public CrashHandler()
    {
        if (Thread.getDefaultUncaughtExceptionHandler() == this)
            return;
        // Saving the previous handler before replacing it is what lets uncaughtException hand the
        // crash on afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance()
    {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    public void init(Context ctx)
    {
        AnalyticsLogger.logDebug(TAG, "[init]");
        context = ctx;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        try
        {
            // A non-null throwable, or having no previous handler, takes the reporting path. Only
            // a null throwable with a previous handler skips straight to saving usage.
            if (e != null || defaultHandler == null)
            {
                handleException(t, e);
                Thread.sleep(2000L);
                if (defaultHandler != null)
                    defaultHandler.uncaughtException(t, e);
            }
            else
            {
                flushUsage();
                Thread.sleep(2000L);
                defaultHandler.uncaughtException(t, e);
            }
        }
        catch (InterruptedException e2)
        {
            e2.printStackTrace();
            flushUsage();
        }
        AnalyticsLogger.logWarn(TAG, "app exit !!!");

        // The process is ended whatever happened above, including when the previous handler
        // returns normally.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    /**
     * deal with the exception
     * @param thread
     * @param throwable
     * @return is exception
     */
    public final boolean handleException(Thread thread, Throwable throwable)
    {
    	AnalyticsLogger.logWarn(TAG, "handleException !!!");
        // A null throwable queues no event and returns false.
        if (throwable == null){
        	AnalyticsLogger.logWarn(TAG, "crash exception is Null !");
            return false;
        }

        reportCrash(throwable);
        return true;
    }

    public void flushUsage() {
        // Sets AppInfo's active time to 0, then adds the time since the duration manager's start
        // time to the stored total.
        AppInfo.setActiveTime(0L);
        AppUseDurationManager.getInstance().saveDuration();
    }

    public final String getStackTrace(Throwable ex) {
        if (ex != null) {
            String result = ex.toString() + "\n";
            StackTraceElement[] stackElements = ex.getStackTrace();
            // Output starts with the exception's toString, then one " at " line per frame. Only
            // the direct cause is appended after that, so deeper causes are left out.
            for (int i = 0; i < stackElements.length; i++) {
                result += " at " + stackElements[i].toString() + "\n";
            }

            // deal with Cased by
            Throwable cause = ex.getCause();
            if (cause != null) {
                stackElements = cause.getStackTrace();
                result += "Cased by: " + cause.toString() + "\n";
                for (int i = 0; i < stackElements.length; i++) {
                    result += " at " + stackElements[i].toString() + "\n";
                }
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * @param throwable
     */
    public final void reportCrash(Throwable throwable)
    {
        String crashTime = this.dateFormat.format(System.currentTimeMillis());
        Map params = new HashMap();
        try {
        	params.put(CRASH_TIME, crashTime);
        	AnalyticsLogger.logError(TAG, "crash time: " + crashTime);
            params.put(ERROR, throwable.toString());
            params.put(ERROR_STACK, getStackTrace(throwable));
            AnalyticsLogger.logError(TAG, "crash stack: " + params.get(ERROR_STACK).toString());
            // The event is queued before usage is saved. An exception from either is printed and
            // swallowed, so uncaughtException still goes on to forward and exit.
            EventManager.queueJsonEvent("sys_event_crash",params);
            flushUsage();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the parent directory (one level only) and the file if missing, then writes text,
     * appending or overwriting according to append. IO failures are swallowed, and the writer is
     * flushed and closed in the finally block.
     */
    public final void writeToFile(String fileName, String text, boolean append)
    {
        File crashFile = new File("", fileName);

        if (!crashFile.getParentFile().exists())
            crashFile.getParentFile().mkdir();
        if (!crashFile.exists()) {
            try {
                crashFile.createNewFile();
            }catch (IOException e){
                //empty catch
            }
        }

        BufferedWriter bw = null;
        try
        {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(crashFile, append)));
            bw.write(text);
        }
        catch (Exception ee)
        {
        }
        finally
        {
            if (bw != null)
                try {
                    bw.flush();
                    bw.close();
                }catch (IOException e){
                    //empty catch
                }
        }
    }
    
}
