package com.sysaren.linkme.lib.bisnet;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host's business request base (lib.bisnet): exec() sends the non-null public
 * {@link RequestParameter} fields as a UTF-8 form to getReqUrl() and hands the JSON answer, parsed
 * into the response class, to the callback. Synchronous: callers run it on a background thread.
 */
public abstract class PARequest<T> {
    private static final int TIMEOUT_MS = 10000;

    private final Class<T> responseClass;
    private final IRequestCallBack<T> callBack;

    public PARequest(Class<T> responseClass, IRequestCallBack<T> callBack) {
        this.responseClass = responseClass;
        this.callBack = callBack;
    }

    protected abstract String getReqMethod();

    protected abstract String getReqUrl();

    public void exec() {
        T response;
        try {
            response = send();
        } catch (Exception e) {
            callBack.onResponse(new BaseStatus(false, e), null);
            return;
        }
        callBack.onResponse(new BaseStatus(true, null), response);
    }

    private T send() throws IOException, IllegalAccessException {
        byte[] form = buildForm().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(getReqUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(getReqMethod());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form);
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + getReqUrl());
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            return new Gson().fromJson(body, responseClass);
        } finally {
            conn.disconnect();
        }
    }

    /** The annotated public fields of this class and its superclasses, null values left out. */
    private String buildForm() throws IOException, IllegalAccessException {
        StringBuilder sb = new StringBuilder();
        for (Class<?> c = getClass(); c != null && c != PARequest.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isPublic(f.getModifiers()) || !f.isAnnotationPresent(RequestParameter.class)) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(this);
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(f.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
