/*
 * Thin helper over HttpURLConnection that sends the form-encoded query of a Uri.Builder, either as
 * a POST body or appended to the URL for a GET. It returns the open connection so the caller reads
 * the response, and streamToString turns that response stream into text.
 */
package life.myplus.life.revolution.channel.http;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

  private static final String TAG = HttpClient.class.getSimpleName();

  /**
   * Writes the encoded query as the request body and returns the connection with the body already
   * sent; the caller reads the response from it.
   */
  public HttpURLConnection doPost(String reqUrl, Uri.Builder uriBuilder) throws IOException {
    URL url = new URL(reqUrl);
    if ( !"https".equals(url.getProtocol()) )  {
      Log.w(TAG, "Retrieved connection might not be an instance of HttpUrlConnection");
    }
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setDoOutput(true);

    OutputStream outputStream = connection.getOutputStream();
    BufferedOutputStream buffStream = new BufferedOutputStream(outputStream);
    OutputStreamWriter outStreamWriter = new OutputStreamWriter(buffStream, "UTF-8");

    String query = uriBuilder.build().getEncodedQuery();
    System.out.println("query string: " + query);
    outStreamWriter.write(query);

    // Flushing the writer pushes the text through the buffered stream into the connection's stream
    // before that stream is closed.
    outStreamWriter.flush();

    outputStream.close();

    return connection;
  }

  public HttpURLConnection doGet(String reqUrl, Uri.Builder uriBuilder)
    throws IOException {

    // The query is built first so it can be appended after "?", e.g. a=1&b=x%20y gives
    // reqUrl?a=1&b=x%20y.
    String query = uriBuilder.build().getEncodedQuery();
    reqUrl += "?" + query;
    URL url = new URL(reqUrl);
    if ( !"http".equals(url.getProtocol()) )  {
      Log.w(TAG, "Retrieved connection might not be an instance of HttpUrlConnection");
    }
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    // Unlike doPost, the connection is opened here, before it is returned.
    connection.connect();
    System.out.println("query string: " + query);
    return connection;
  }

  /**
   * Reads the stream in 1024-char chunks until read returns -1. Closing the reader also closes the
   * stream passed in. It decodes with the reader's default charset.
   */
  public String streamToString(InputStream inStream) throws IOException {
    InputStreamReader inStreamReader = new InputStreamReader(inStream);
    char[] buffer = new char[1024];
    int sizeRead;

    StringBuilder body = new StringBuilder(4096);
    while ((sizeRead = inStreamReader.read(buffer)) != -1) {
      body.append(buffer, 0, sizeRead);
    }
    inStreamReader.close();

    return body.toString();
  }
}
