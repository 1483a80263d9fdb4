// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it: the body parameters of a POST.
// Sent as application/x-www-form-urlencoded, or as multipart/form-data once a File is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final List<String[]> texts = new ArrayList<String[]>();
    private final List<Object[]> files = new ArrayList<Object[]>();
    private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());

    public void addBodyParameter(String name, String value) {
        texts.add(new String[] {name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        files.add(new Object[] {name, file});
    }

    public String getContentType() {
        return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + boundary;
    }

    public void writeBody(OutputStream out) throws IOException {
        if (files.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String[] p : texts) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
            out.write(sb.toString().getBytes(UTF8));
            return;
        }
        for (String[] p : texts) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1] + "\r\n");
        }
        for (Object[] f : files) {
            File file = (File) f[1];
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(UTF8));
    }
}
