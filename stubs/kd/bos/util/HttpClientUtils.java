// Stand-in for the host platform's HTTP client helper: there is no network here, so the client answers a URL
// that names a file in the file service's local folder from that file and fails any other as unreachable.
// Each request is recorded.
package kd.bos.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLDecoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import kd.bos.fileservice.FileService;
import standin.Recorder;

public class HttpClientUtils {

    public static HttpClient wrapperHttpClient(int connectTimeout, int socketTimeout) {
        return new LocalClient();
    }

    private static class LocalClient extends CloseableHttpClient {

        @Override
        public CloseableHttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
            String url = request.getURI().toString();
            Recorder.record("HttpClient", request.getMethod() + " " + url);
            // The URL is answered from disk whenever its decoded text holds the local folder path;
            // no host or network is contacted.
            if (!URLDecoder.decode(url, "UTF-8").contains(FileService.ROOT)) {
                throw new ConnectException("Connect to " + url + " failed: no network");
            }
            LocalResponse response = new LocalResponse();
            response.setEntity(new FileEntity(FileService.file(url)));
            return response;
        }

        /**
         * The library's execute overloads that take an HttpHost call doExecute, so those requests
         * always fail here, even for a file in the local folder.
         */
        @Override
        protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
            throw new ConnectException("Connect to " + target + " failed: no network");
        }

        @Override
        public void close() {
        }

        @Override
        @Deprecated
        public HttpParams getParams() {
            return null;
        }

        @Override
        @Deprecated
        public ClientConnectionManager getConnectionManager() {
            return null;
        }
    }

    private static class LocalResponse extends BasicHttpResponse implements CloseableHttpResponse {

        LocalResponse() {
            super(HttpVersion.HTTP_1_1, 200, "OK");
        }

        @Override
        public void close() {
        }
    }
}
