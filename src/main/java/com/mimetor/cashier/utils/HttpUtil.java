/*
 * Sends a JSON POST body over HttpURLConnection and turns every outcome into a NetResponse instead
 * of throwing. sendPostMessage checks the URL, configures the connection, writes the bytes and, on
 * HTTP 200, hands the open connection to changeInputStream. changeInputStream reads the whole
 * body, decodes it as UTF-8 and passes the text to the caller's ResponseTransform. Malformed URLs,
 * non-200 codes and caught exceptions are all mapped to a NetResponseSdk with code "DT99999" and a
 * message.
 */
package com.mimetor.cashier.utils;

import com.mimetor.cashier.netsdk.NetResponseSdk;
import com.mimetor.cashier.network.NetResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

public class HttpUtil {


    /**
     * Caller-supplied conversion from the decoded response text to a NetResponse; it is invoked
     * only after a 200 response has been read completely.
     */
    public interface ResponseTransform {
        NetResponse transform(String response);
    }

    /**
     * Passes a null header map, so the header-copying step is skipped.
     */
    public static NetResponse sendPostMessage(String urlPath, byte[] params, ResponseTransform responseTransform) {
        return sendPostMessage(urlPath, params, null, responseTransform);
    }

    public static NetResponse sendPostMessage(String urlPath, byte[] params, HashMap<String, String> headerMap, ResponseTransform responseTransform) {
        URL url;
        try {
            url = new URL(urlPath);
        } catch (MalformedURLException e) {
            return new NetResponseSdk("DT99999", "MalformedURLException", null);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Allows 10 seconds to connect and 60 seconds to read the response.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // Caller headers are applied first, so any Content-Type or Content-Length they carry
            // is replaced by the two fixed headers set after this loop.
            if (headerMap != null && headerMap.size() > 0) {
                Set<String> keys = headerMap.keySet();
                for (String key : keys) {
                    connection.setRequestProperty(key, headerMap.get(key));
                }
            }
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Declares the byte count of the body, e.g. a 3-byte array gives "3"; params must be
            // non-null because its length is read here.
            connection.setRequestProperty("Content-Length", String.valueOf(params.length));
            // 连接，从url.openConnection()至此的配置必须要在connect之前完成，
            // 要注意的是connection.getOutputStream会隐含的进行connect。
            connection.connect();
            OutputStream out = connection.getOutputStream();
            out.write(params, 0, params.length);
            out.close();
            int code = connection.getResponseCode();
            LogUtil.log("HttpUtil urlPath " + urlPath + " responseCode " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                return changeInputStream(connection, responseTransform);
            } else {
                connection.disconnect();
                // Puts the status into the message, e.g. a 500 response gives "请求失败(500)".
                return new NetResponseSdk("DT99999", "请求失败" + "(" + code + ")", null);
            }
        } catch (Exception e) {
            // Any failure while connecting, writing or reading ends here and becomes a generic
            // error response.
            LogUtil.log("urlPath " + urlPath + " 网络请求异常 " + e.toString());
            return new NetResponseSdk("DT99999", "网络请求错误", null);
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and decodes only after the whole body is
     * buffered, so a multibyte UTF-8 character split across two chunks still decodes correctly.
     */
    public static NetResponse changeInputStream(HttpURLConnection connection, ResponseTransform responseTransform) throws IOException {
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        if (inputStream != null) {
            try {
                while ((count = inputStream.read(data)) != -1) {
                    outStream.write(data, 0, count);
                }
                String result = new String(outStream.toByteArray(), StandardCharsets.UTF_8);
                outStream.flush();
                inputStream.close();
                outStream.close();
                connection.disconnect();
                LogUtil.log("网络请求结果 " + result);
                return responseTransform.transform(result);
            } catch (Exception e) {
                // An exception thrown by the transform is also caught here, and its message
                // becomes the error text.
                return new NetResponseSdk("DT99999", e.getMessage(), null);
            } finally {
                inputStream.close();
                outStream.close();
            }
        }
        // Reached only when getInputStream returned null.
        return new NetResponseSdk("DT99999", "data is null", null);
    }
}
