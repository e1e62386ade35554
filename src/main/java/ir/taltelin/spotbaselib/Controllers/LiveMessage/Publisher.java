/*
 * Publishes messages to a topic over HTTP POST through a single shared instance, each send running
 * on its own AsyncTask. publish numbers each request and hands UID, topic, message and number to
 * FetchData. FetchData signs the call with BefrestAuth, writes the message as UTF-8 and reports
 * through the one ResultListener. The request number links onStart and onfinish back to a
 * particular publish call.
 */
package ir.taltelin.spotbaselib.Controllers.LiveMessage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Utils.BefrestAuth;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Publisher {


    private static String TAG = "Befrest";
    private final static String ENDPOINT = "https://api.bef.rest/xapi/1/publish/%s/%s";
    private Context context = null;
    private ResultListener resultListener = null;
    // error codes
    static final int error = -150;
    private static Publisher publisher;

    /**
     * Incremented before each accepted publish, so the first request is numbered 1; it only grows
     * over the instance's life.
     */
    private int numberRequest = 0;


    private Publisher(Context context) {
     this.context = context;

    }

    // only one instance created
    public static Publisher getInstance(Context context) {
        // The Context of the first call is kept for good; later calls return the same instance and
        // their Context is ignored.
        if (publisher == null)
            publisher = new Publisher(context);
        return publisher;
    }

    public boolean publish(String topic, String Message) {
        FetchData fetchData = new FetchData();

        // here if uid isnt available it wont publish a message
        if (!BefrestAuth.getUID().equals("")) {
            numberRequest++;
            String UID = "" + BefrestAuth.getUID();
            fetchData.execute(UID, "" + topic, Message, numberRequest + "");
            return true;
        }

        return false;
    }

    /**
     * Replaces the one listener shared by all pending and future requests, and returns the
     * singleton for chaining.
     */
    public Publisher setCallBackListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        return publisher;
    }


    public interface ResultListener {
        void onStart(int requestNumber);

        void onfinish(int requestNumber, boolean success, int errorStatusCode, String Message);

    }


    private class FetchData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[3] is the request number passed to publish(), sent back so callers can match
            // results to requests.
            if (resultListener != null)
                resultListener.onStart(Integer.parseInt(params[3]));
            BufferedOutputStream bufferStream = null;
            BufferedWriter writer = null;
            OutputStreamWriter streamWriter = null;
            BufferedReader streamReader = null;
            try {
                String auth = BefrestAuth.getInstance(context).generatePublishAuth(params[1]);

                //setting connection with endPoint
                URL endpoint = new URL(String.format(ENDPOINT, params[0], params[1]));
                // UID and topic fill the two path slots of ENDPOINT, for example UID u1 and topic
                // t give .../publish/u1/t. The auth header is generated for the topic alone.
                HttpURLConnection urlConnection = (HttpURLConnection) endpoint.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("X-BF-AUTH", auth);
                urlConnection.setRequestProperty("X-BF-TTL", "1209600");

                urlConnection.setDoOutput(true);

                Logger.debugLog(TAG, params[2]);

                bufferStream = new BufferedOutputStream(urlConnection.getOutputStream());
                streamWriter = new OutputStreamWriter(bufferStream, "UTF8");
                writer = new BufferedWriter(streamWriter);
                writer.write(params[2]);
                writer.flush();
                writer.close();
                bufferStream.close();

                int responseCode = urlConnection.getResponseCode();


                // Listener calls run on the AsyncTask worker thread, not the main thread. On HTTP
                // 200 the body lines are joined with no separators; any other code reports failure
                // with a null message.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Log.e(TAG, "14 - HTTP_OK");
                    streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String read;
                    String responseMessage = "";
                    while ((read = streamReader.readLine()) != null) {
                        responseMessage += read;
                    }
                    if (resultListener != null)
                        resultListener.onfinish(Integer.parseInt(params[3]), true, responseCode, responseMessage);
                } else {
                    Log.e(TAG, "14 - False - HTTP_OK");
                    if (resultListener != null)
                        resultListener.onfinish(Integer.parseInt(params[3]), false, responseCode, null);
                }

            } catch (Exception e) {
                // Any failure from signing, connecting or I/O lands here and is reported with the
                // request number and the exception text.
                e.printStackTrace();
                if (resultListener != null)
                    resultListener.onfinish(Integer.parseInt(params[3]), false, error, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


}
