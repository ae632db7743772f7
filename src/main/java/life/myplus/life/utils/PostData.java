/*
 * Callable that POSTs the given HttpEntity to uri with Apache HttpClient and returns the whole
 * response body as a string. The caller decides which thread runs it, for example by submitting it
 * to an ExecutorService.
 */
package life.myplus.life.utils;

import android.util.Log;

import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostData implements Callable<String> {
    String uri;
    HttpEntity entity;

    public PostData (HttpEntity entity, String uri) {
        this.entity = entity;
        this.uri = uri;
    }

    @Override
    public String call() throws Exception {
        Log.d("PostData", "send");
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(uri);
        httppost.setEntity(entity);

        // Network and protocol errors propagate out of call. When it runs through a Future, they
        // surface from get() wrapped in an ExecutionException.
        HttpResponse response = httpclient.execute(httppost);

        String res = EntityUtils.toString(response.getEntity());
        Log.d("url", uri);
        Log.d("lst", entity.toString());
        Log.d("result", res);
        return res;
    }
}
