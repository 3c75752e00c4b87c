/*
 * Makes HTTPS requests that trust only the certificate in the asset "ws-certificate.pem".
 * loadCertificate builds an in-memory key store with that one certificate, a trust manager over it
 * and a TLS SSLContext, and keeps them in the singleton's fields. openConnection attaches that
 * context's socket factory and a hostname verifier to each connection. postRequest uses such a
 * connection to send a form body and reads the reply through readStream.
 */
package com.jallelia.prowordial;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Eagerly created singleton; loadCertificate must return true before openConnection or
 * postRequest can work.
 */
public class SecureHttpClient {

    private static SecureHttpClient instance = new SecureHttpClient();
    private Certificate certificate = null;
    private KeyStore keyStore;
    private TrustManagerFactory trustManagerFactory;

    private SSLContext sslContext;

    public static SecureHttpClient getInstance() { return instance;}

    /**
     * Lines are joined with their separators removed, so a reply "a\nb" comes back as "ab". Any
     * exception yields "".
     */
    public String readStream(InputStream is, int buffSize) {
        String result = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 50);
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line=reader.readLine()) != null) {
                sb.append(line);
            }

            is.close();
            return sb.toString();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts numcol and count as a form body; cols 10 and count 3 send "numcol=10&count=3". Returns
     * "" on any failure.
     */
    public String postRequest(String webURL, int count, int cols) {
        HttpsURLConnection urlConnection = null;
        String response="";
        try {
            // openConnection throws rather than returning null, so its failures, such as a missing
            // SSLContext, end in the catch below.
            urlConnection = openConnection(webURL);

            if (urlConnection != null) {
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Send the post body
                String body ="numcol=" + URLEncoder.encode(Integer.toString(cols), "UTF-8") +
                        "&count=" + URLEncoder.encode(Integer.toString(count), "UTF-8");

                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(body);
                os.flush();
                os.close();

                // The response code is read before the body. For an error status, getInputStream
                // throws IOException, which the catch turns into "".
                urlConnection.getResponseCode();

                response = readStream(urlConnection.getInputStream(), 8000);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            response="";
        }

        return response;
    }

    /**
     * Needs a prior successful loadCertificate. Until then sslContext is null and getSocketFactory
     * throws, which sneakyThrow passes on unchanged.
     */
    public HttpsURLConnection openConnection(String urlString) {
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.setHostnameVerifier(new IpHostnameVerifier());
            urlConnection.setSSLSocketFactory(this.sslContext.getSocketFactory());
        }
        catch (Exception e) {
            throw sneakyThrow(e);
        }
        return urlConnection;
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared RuntimeException return lets callers write "throw sneakyThrow(e)", so the
        // compiler treats the call as ending the method. It never actually returns.
        throw (T) thrown;
    }

    /**
     * A failure to open the asset propagates as IOException. A parse failure is only logged, and
     * if certificate is still null the method returns false.
     */
    public boolean loadCertificate(Context ctx) throws IOException, KeyManagementException,KeyStoreException,NoSuchAlgorithmException,CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(ctx.getAssets().open("ws-certificate.pem"));

        try {
            certificate = cf.generateCertificate(caInput);
        } catch(Exception e) {e.printStackTrace();}
        finally {
            caInput.close();
        }

        if (certificate != null) {
            //Create a keystore with the above certificate so the certificate chain is known
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null arguments creates an empty key store, and the single certificate
            // is then added under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered. The null random
            // argument selects the default SecureRandom.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Not static, so each instance holds a reference to the enclosing client.
     */
    class IpHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // This one literal host is accepted without examining the session. Every other name
            // goes to the platform's default verifier.
            if (hostname.contentEquals("203.0.113.2"))
            {
                return true;
            }

            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
