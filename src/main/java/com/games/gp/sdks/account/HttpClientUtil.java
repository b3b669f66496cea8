/*
 * Posts form fields to an address resolved through DataCenter.GetServerUrl and returns the body as
 * UTF-8 text.
 */
package com.games.gp.sdks.account;

import com.games.gp.sdks.ad.util.DataCenter;

import org.apache.http.NameValuePair;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpClientUtil {
    /**
     * Posts the fields form-encoded and returns the answer's body; throws when the server can't
     * be reached or answers an error.
     */
    public static String postString(String url, List<NameValuePair> params) throws Exception {
        // Names and values are URL-encoded and joined with &. For example, (a, "x y") and (b,
        // null) give a=x+y&b=.
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(DataCenter.GetServerUrl(url)).openConnection();
        // 10 s to connect and 15 s to read. A timeout throws to the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // disconnect runs whether the body was read or reading threw.
        try (InputStream in = conn.getInputStream()) {
            return FileUtil.readStream(in);
        } finally {
            conn.disconnect();
        }
    }
}
