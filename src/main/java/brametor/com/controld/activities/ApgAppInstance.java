package brametor.com.controld.activities;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.URI;

/**
 * The application: holds the one Volley request queue that every screen sends through.
 */
public class ApgAppInstance extends Application {

    private static ApgAppInstance mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppInstance returns whatever was stored here, so it is null until the application's
        // onCreate has run.
        mInstance = this;
    }

    public static synchronized ApgAppInstance getAppInstance() {
        return mInstance;
    }

    /**
     * Built on first use, once per process. The rewriter reads server_url on every request, so
     * changing the property later still redirects requests already queued afterwards.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewriteServerUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * With the system property server_url set (such as http://127.0.0.1:8080), the scheme and
     * host of the url are replaced by it and the path is kept; unset, the url stays as written.
     */
    private static String rewriteServerUrl(String url) {
        String server = System.getProperty("server_url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return server.replaceAll("/+$", "") + uri.getRawPath() + query;
    }
}
