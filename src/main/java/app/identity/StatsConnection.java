/*
 * Sends JSON payloads as form-encoded POST requests and reads the replies. post and postForResult
 * add a request id, wrap the JSON string in a single "data" field, and call openConnection, which
 * writes the body and retries on 5xx responses. post reports only whether the server answered 200,
 * while postForResult returns the response text. Both close the stream and disconnect in finally.
 */
package app.identity;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StatsConnection {

    public static final boolean DEBUG = false;
    public static final String TAG = "c";
    /**
     * Total tries per request, the first one included.
     */
    public static final int MAX_ATTEMPTS = 4;

    /**
     * 构造查询字符串
     */
    public static String buildQuery(Map<String, String> params, boolean encoded) {
        // Joins entries as key=value pairs separated by "&"; a null map gives an empty string.
        // With encoded set, keys and values are percent-escaped, so a value of {"a":1} under key
        // data becomes data=%7B%22a%22%3A1%7D.
        String query = "";
        if (params != null) {
            for (Map.Entry<String, String> pair : params.entrySet()) {
                if (query.length() > 0) {
                    query += "&";
                }
                if (encoded) {
                    query += Uri.encode(pair.getKey()) + "=" + Uri.encode(pair.getValue());
                } else {
                    query += pair.getKey() + "=" + pair.getValue();
                }
            }
        }
        return query;
    }

    public boolean post(String requestURL, Map<String, Object> jsonParams, Map<String, String> headers) {

        AnalyticsLogger.logDebug(TAG, "Connect Start url:" + requestURL + " #is_debug：false");
        Map<String, String> params = new HashMap<>();

        try {
            // Every post is delayed by 100 ms before its body is built.
            Thread.sleep(100);

            String reqId = AppInfo.generateRequestId();
            // Writes into the caller's map, so req_id remains in jsonParams after the call.
            jsonParams.put("req_id", reqId);

            JSONObject json = new JSONObject(jsonParams);
            AnalyticsLogger.logDebug(TAG, "connect Params Json=" + json.toString());
            params.put("data", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        HttpURLConnection urlConnection = null;
        boolean analyticsPostResult = false;
        InputStream is = null;
        try {
            urlConnection = openConnection(new URL(requestURL), "POST", params, headers);
            if (urlConnection == null) {
                return false;
            }

            // HttpURLConnection keeps the status that openConnection already read, so this does
            // not send the request again.
            int code = urlConnection.getResponseCode();
            if (code >= 200 && code <= 299) {
                is = urlConnection.getInputStream();
            } else {
                is = urlConnection.getErrorStream();
            }
            // getErrorStream can return null when there is no error body, and that is reported as
            // failure.
            if (is == null) {
                return false;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line + "\n");
            }
            final String responseString = response.toString();
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            AnalyticsLogger.logDebug(TAG, "YzStatistics::connect response: " + responseString);
            // Only exactly 200 counts as success; other 2xx codes are read and logged but give
            // false.
            if (code == 200) {
                analyticsPostResult = true;
            }

        } catch (Exception e) {
            AnalyticsLogger.logDebug(TAG, " connect eroo requestURL +"+requestURL+" Params Json=" + jsonParams.toString());
            e.printStackTrace();
            analyticsPostResult = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        AnalyticsLogger.logDebug(TAG, "---------End-----------");
        return analyticsPostResult;

    }

    /**
     * 获取request
     */
    public final HttpURLConnection openGetConnection(URL url) throws InterruptedException, IOException {
        return openConnection(url, "GET", null, null);
    }

    public final HttpURLConnection openConnection(URL url, String method, Map<String, String> params, Map<String, String> headers)
            throws InterruptedException, IOException {
        // With MAX_ATTEMPTS at 4, attempts 0 and 1 run back to back, while attempts 2 and 3 each
        // first sleep for AppInfo.getRetryDelaySeconds(i) seconds.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            if (i > 1) {
                long delaySeconds = AppInfo.getRetryDelaySeconds(i);
                AnalyticsLogger.logDebug(TAG, "Retry attempt " + i + ", sleeping for " + (delaySeconds * 1000) + " ms");
                Thread.sleep(delaySeconds * 1000);
            }

            // A fresh connection is opened for each attempt, because an HttpURLConnection cannot
            // be reused after a response.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //add headers
            if (headers != null && headers.size() > 0) {
                Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (method.equals("POST")) {
                String query = buildQuery(params, true);

                conn.setDoOutput(true);
                conn.setDoInput(true);

                conn.setConnectTimeout(12000); // 连接超时时间12秒
                conn.setReadTimeout(15000); // 读取数据超时时间15秒

                // Chunk length 0 selects the default chunk size, so the body is streamed without a
                // known Content-Length.
                conn.setChunkedStreamingMode(0); //设置协议为分块传输
                // Redirect responses come back to the caller unchanged; a 3xx is neither followed
                // nor retried.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //设置请求实体类型
                conn.setRequestProperty("charset", "utf-8"); // 设置请求编码
                conn.setUseCaches(false);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the status.
                wr.write(query.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int responseCode = conn.getResponseCode();
            AnalyticsLogger.logDebug(TAG, "getResponse code=" + responseCode);

            // A 5xx releases this connection and moves on to the next attempt; any other status,
            // 4xx included, is returned at once.
            if (responseCode >= 500 && responseCode <= 599) {
                // Retry for server errors, MAX_ATTEMPTS in all; then null, a failed request
                conn.disconnect();
                continue;
            }

            return conn;
        }
        // Reached only when all four attempts got a 5xx.
        return null;
    }

    /**
     * 向服务器发出post请求，获取请求结果
     */
    public String postForResult(String requestURL, Map<String, Object> jsonParams, Map<String, String> headers) {

        AnalyticsLogger.logDebug(TAG, "connect url=" + requestURL);

        String reqId = AppInfo.generateRequestId();
        // As in post, the caller's map gains req_id. Unlike post, these steps sit outside the try,
        // so any exception from them reaches the caller.
        jsonParams.put("req_id", reqId);

        JSONObject json = new JSONObject(jsonParams);
        Map<String, String> params = new HashMap<>();
        InputStream is = null;
        HttpURLConnection conn = null;
        String result = null;
        try {
            params.put("data", json.toString());
            AnalyticsLogger.logDebug(TAG, "init Params Json=" + json.toString());
            conn = openConnection(new URL(requestURL), "POST", params, headers);
            if (conn == null) {
                return null;
            }
            int code = conn.getResponseCode();
            if (code >= 200 && code <= 299) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            if (is != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line + "\n");
                }
                result = response.toString();
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                AnalyticsLogger.logDebug(TAG, "YzStatistics::getUser response: " + result);
            } else {
                // The finally block still runs and disconnects before this null is returned.
                return null;
            }

        } catch (Exception e) {
            // After an exception, result keeps its last value, which is null unless the body had
            // already been read.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        AnalyticsLogger.logDebug(TAG, "--------------------");
        return result;

    }

}
