/*
 * Logs each OkHttp call as one combined entry. intercept first builds the request text (method,
 * URL, optional masked headers and body), then passes the call down the chain and times it.
 * logForResponse appends the status, the elapsed time and an optional body, then sends the whole
 * entry through log to both sinks. The three flags set once by the constructor decide what gets
 * added. Login URLs have their bodies left out outside debug builds. Reading a text response body
 * consumes it, so a rebuilt response is returned in its place.
 */
package cn.com.dratavo.a_common.app.network.interceptor;

import cn.com.dratavo.a_common.app.config.ENV;
import cn.com.dratavo.a_common.app.util.HttpLogUtil;

import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;

/**
 * HttpLoggingInterceptor2 是 OKHttp 日志拦截器，可以插入到 OKHttp 的Interceptor 中，
 * 经过本拦截器的所有请求都会在控制台输出 Log 日志，线上可以将其注释或 DEBUG 判断直接屏蔽
 */

public final class HttpLoggingInterceptor2 implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    //日志开关

    private boolean logSwitch;
    private boolean logHeaders;
    private boolean logBody;

    /**
     * This can be used to configure the log level.
     */
    public static enum Level {

        /**
         * No logs.
         */
        NONE,
        /**
         * Logs request lines and response codes.
         */
        BASIC,
        /**
         * Logs request lines and response codes with selected headers.
         */
        HEADERS,
        /**
         * Logs request lines and response codes with bodies (if present).
         */
        BODY,
        /**
         * Logs request lines and response codes with selected headers and bodies.
         */
        ALL;
    }

    public HttpLoggingInterceptor2(Level level) {
        // NONE leaves all three flags false. HEADERS, for example, sets logSwitch and logHeaders
        // but not logBody, while ALL sets all three.
        this.logSwitch = level == Level.BASIC || level == Level.HEADERS || level == Level.BODY || level == Level.ALL;
        this.logHeaders = level == Level.HEADERS || level == Level.ALL;
        this.logBody = level == Level.BODY || level == Level.ALL;
    }

    /**
     * 日志显示的同时将日志内容写入本地日志
     */
    private void log(String s) {
        if (logSwitch) {
            HttpLogUtil.d("Http", s + "\n");
            LogUtils.file("Http", s + "\n");
        }
    }

    /**
     * 屏蔽敏感的头部值，只显示是否存在
     */
    private static String mask(String value) {
        // Shows only whether the header is present: a missing header stays null and prints as
        // "null", and any value prints as "***".
        return value == null ? null : "***";
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String mStartLog = logForRequest(request);
        // When logging is off, the request is passed on without timing or any output.
        if (!this.logSwitch) {
            return chain.proceed(request);
        }
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The request part is still logged together with the error, and the exception is
            // rethrown so the caller sees the failure unchanged.
            log(mStartLog + "\n--> Exception: " + e.toString());
            throw e;
        }
        // The elapsed time covers the whole rest of the chain, including the network call made
        // inside proceed.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        return logForResponse(response, tookMs, mStartLog);
    }

    private String logForRequest(Request request) throws IOException {
        String mLogStr = "";
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        try {
            mLogStr = "\n--> Request " + request.method() + " " + request.url();
            if (logHeaders) {  //token
                mLogStr += "\ntoken: " + mask(request.header("token")) + ", schoolKey: " + request.header("schoolKey");
            }
            if (logBody && hasRequestBody && !isSecret(request.url().toString())) {
                // Bodies whose content type is missing or not text-like, such as multipart
                // uploads, get a placeholder instead of being read.
                mLogStr += isPlaintext(requestBody.contentType()) ? bodyToString(request) : "\nRequestBody: maybe [file part] , too large too print , ignored!";
            }
        } catch (Exception e) {
            // A failure replaces everything built so far with just the error text.
            mLogStr = "\nRequest: " + e.toString();
        }
        return mLogStr;
    }

    private Response logForResponse(Response response, long tookMs, String mLogStr) {
        Response.Builder builder = response.newBuilder();
        // The clone shares the original body, so reading it below also uses up the original
        // response's body.
        Response clone = builder.build();
        ResponseBody responseBody = clone.body();
        try {
            mLogStr += "\n<-- Response " + clone.code() + " (" + tookMs + "ms) ";
            String mBody = "";
            String mHeaders = "";
            if (logHeaders) {
                mHeaders = "\nSet-Cookie: " + mask(clone.header("Set-Cookie"));
            }
            if (logBody && HttpHeaders.hasBody(clone) && !isSecret(clone.request().url().toString())) {
                if (isPlaintext(responseBody.contentType())) {
                    // string() reads the whole body into memory and closes it, which is why a
                    // fresh body is built from the same text below.
                    String body = responseBody.string();

                    mBody = "\nResponseBody: " + body;

                    log(mLogStr + mHeaders + mBody);

                    ResponseBody mNewResponseBody = ResponseBody.create(responseBody.contentType(), body);
                    // The rebuilt response is returned so later readers still get the full body
                    // text.
                    return response.newBuilder().body(mNewResponseBody).build();
                } else {
                    mBody = "\nResponseBody: maybe [file part] , too large too print , ignored!";
                }
            }
            // Reached when bodies are off, there is no body, the URL is a login URL, or the type
            // is not text; the original response is returned untouched.
            log(mLogStr + mHeaders + mBody);
        } catch (Exception e) {
            // Only the error is logged here; the request text is dropped.
            log("\nResponse: " + e.toString());
        }
        return response;
    }


    /**
     * 判断包体是否是可打印的文本类型（text、表单、json、xml、html）
     *
     * @param mediaType mediaType
     * @return boolean
     */
    private static boolean isPlaintext(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        String subtype = mediaType.subtype();
        if (subtype != null) {
            subtype = subtype.toLowerCase();
            if (subtype.contains("x-www-form-urlencoded") ||
                    subtype.contains("json") ||
                    subtype.contains("xml") ||
                    subtype.contains("html"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断 url 是否是登录，登录则屏蔽请求、响应包体
     *
     * @param url url
     * @return boolean
     */
    private static boolean isSecret(String url) {
        // Hides bodies only when DEBUG is false and the URL contains the login path.
        return !ENV.INSTANCE.getDEBUG() && url.contains("j_spring_security_check");
    }

    private String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            // The body is written into an in-memory Buffer so its bytes can be read as a string.
            copy.body().writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = copy.body().contentType();
            if (contentType != null) {
                // The charset from the content type is used if it has one, otherwise UTF-8.
                charset = contentType.charset(charset);
            }
            // The body is URL-decoded, so a form field "a%20b" logs as "a b".
            return "\nRequestBody: " + URLDecoder.decode(buffer.readString(charset));
        } catch (Exception e) {
            // The error text is returned instead of thrown, so a body that can't be read never
            // breaks the request.
            return "\nRequestBody: " + e.toString();
        }
    }

}
