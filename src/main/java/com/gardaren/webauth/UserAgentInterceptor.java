/*
 * An OkHttp interceptor that puts a fixed product token at the front of every request's User-Agent
 * header and keeps any existing value after it.
 */
package com.gardaren.webauth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String oldUserAgent = request.header("User-Agent");
        String newUserAgent = "proton/" + "2.1.46";
        if (oldUserAgent != null) { // Append the request's existing UA
            newUserAgent = newUserAgent.concat(" ").concat(oldUserAgent);
        }
        // The old header is removed first so the request carries one User-Agent value, not two.
        Request newRequest = request.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", newUserAgent)
                .build();
        return chain.proceed(newRequest);
    }
}
