package life.myplus.life;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * URLs whose host is example.com or a subdomain of it load in place. Others, including hostless
 * ones, open through an ACTION_VIEW intent.
 */
public class MyAppWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals("example.com") || host.endsWith(".example.com"))) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        view.getContext().startActivity(intent);
        return true;
    }
}
