/*
 * Downloads a document from a URL into the local store kept by DocumentManager, and skips the
 * download when the manager already has it. The request carries the API token as a Bearer header
 * and the current language as a file_locale query parameter. Bytes are copied in 4 KB chunks while
 * a percentage is published to the listener's message. An I/O failure deletes the partial file and
 * surfaces as ApiException, and the finally block closes the streams and the connection. The task
 * returns null and reports code 2.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class ApiDownloadDocumentTask extends ApiTask {

    /**
     * Set from the shared ValrerenContext instance when the task is built; the document manager,
     * language and token are all read through it.
     */
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    protected String url;

    public ApiDownloadDocumentTask(ApiTaskListener listener, String url) {
        super(listener);

        this.url = url;
    }

    @Override
    protected Object doAction() throws ApiException {

        DocumentManager documentManager = valrerenContext.getDocumentManager();

        // The existence check, the output stream and the cleanup path all use this.url without the
        // locale parameter.
        if (!documentManager.documentExists(this.url)) {

            InputStream input = null;
            HttpURLConnection connection = null;
            OutputStream output = null;

            try {
                // addUrlParams appends with "?", so this.url is expected to carry no query string
                // of its own. For example, /docs/a.pdf with language es becomes
                // /docs/a.pdf?file_locale=es.
                URL url = new URL(this.addUrlParams(this.url));

                connection = (HttpURLConnection) url
                        .openConnection();

                connection.setRequestProperty("Authorization", "Bearer "
                        + this.getAccessToken());
                connection.connect();

                // Any status other than 200 fails before a file is opened. The ApiException is not
                // an IOException, so it skips the cleanup catch, while the finally still
                // disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new ApiException("no se pudo descargar el fichero");
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output =
                        documentManager.getOutputStream(this.url);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // close the input once the task is cancelled
                    if (isCancelled()) {
                        // After cancelling, the next read throws on the closed stream, which the
                        // IOException catch reports.
                        input.close();
                    }
                    total += count;
                    // updating progress
                    if (fileLength > 0) {
                        // With fileLength 10,000 and 4,096 bytes read, total*100/fileLength is
                        // 409,600/10,000, giving "40". Because total is a long, the product does
                        // not overflow for large files. An unknown length (-1) or 0 publishes
                        // nothing.
                        publishProgress(String
                                .valueOf((int) (total * 100 / fileLength)));
                    }
                    output.write(data, 0, count);
                }
                output.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // A partial file is removed, so the exists check does not take it for the document.
                if (output != null) {
                    try {
                        // getFilePath can throw as well, so its failure is only printed and the
                        // download failure is still reported.
                        documentManager.getFilePath(this.url).delete();
                    } catch (NoSuchAlgorithmException | IOException e1) {
                        e1.printStackTrace();
                    }
                }
                throw new ApiException("no se pudo descargar el fichero");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a failure closing the output does not stop the
                // input from closing or the connection from being released.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }

        return null;
    }

    private String addUrlParams(String url) {
        return url + "?file_locale=" + valrerenContext.getLanguage();
    }

    private String getAccessToken() throws ApiException {
        // Takes the API manager's current token and returns its access token string for the Bearer
        // header.
        return valrerenContext.getApiManager().getToken().getAccessToken();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Progress arrives as a percentage string in values[0] and is shown through the listener's
        // message.
        listener.setMessage((String) values[0]);
    }

    @Override
    protected Integer getAction() {
        return 2;
    }

}
