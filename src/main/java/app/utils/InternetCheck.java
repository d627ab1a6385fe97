package app.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ui.util.PathUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs itself from the constructor, and an AsyncTask executes only once, so each instance performs
 * exactly one check. The callback always runs on the main thread.
 */
public class InternetCheck extends AsyncTask<Void, Void, Boolean> {
    public interface Callback {
        void onResult(boolean hasInternet);
    }

    // The callback to notify the caller of the internet access result when finished
    private Callback callback;

    // A flag to ensure that a result is only returned once
    private boolean finished;

    // Constructor for the InternetCheck class, takes a callback as a parameter
    public InternetCheck(Callback callback) {
        // Initialize the callback
        this.callback = callback;

        // Start the asynchronous task
        this.execute();
    }

    // Method to get the URL for the internet connectivity check
    private String getCheckUrl() {
        // A URL that returns an HTTP status code 204 (No Content) on successful connection
        // (the setting internet.check.url points it elsewhere, such as this machine)
        return System.getProperty("internet.check.url", "http://connectivitycheck.gstatic.com/generate_204");
    }

    // Method to notify the caller of the internet access result
    private void notifyResult(boolean hasInternet) {
        // If the result hasn't already been returned
        if (!finished) {
            // Log the result for debugging purposes
            Log.i("InternetCheck", "Result: " + PathUtils.toBooleanString(hasInternet));

            // Notify the caller of the result
            callback.onResult(hasInternet);

            // Set the finished flag to true
            finished = true;
        }
    }

    // Background method to perform the internet connectivity check
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean hasAccess = false;
        HttpURLConnection connection = null;

        try {
            // Set finished to false at the beginning of each check
            finished = false;

            // Get the URL for the internet connectivity check
            String url = getCheckUrl();

            // Open a connection to the specified URL
            connection = (HttpURLConnection) (new URL(url).openConnection());

            // Set a user agent header
            connection.setRequestProperty("User-Agent", "Android");

            // Close the connection after the check
            connection.setRequestProperty("Connection", "close");

            // Set a connection timeout
            connection.setConnectTimeout(3000);

            // Create a thread to handle a timeout when reading data from a URL connection
            TimeoutRunnable timeoutRunnable = new TimeoutRunnable(connection);
            // The watchdog disconnects after 3000 ms, bounding the read phase that
            // setConnectTimeout does not cover, and then reports false on the main thread.
            Thread timeoutThread = new Thread(timeoutRunnable);

            // Start the timeout thread
            timeoutThread.start();

            // Log that the connection is in progress
            Log.i("InternetCheck", "Connecting to check internet access...");

            // Attempt to connect to the specified URL
            connection.connect();

            // Get the response code and content length from the connection
            int responseCode = connection.getResponseCode();
            // getContentLength is -1 when the header is absent, so such a 204 counts as no access.
            // A response rewritten to another code or given a body also counts as no access.
            int contentLen = connection.getContentLength();

            // Log the response code
            Log.i("InternetCheck", "Finished connecting. Response Code: " + responseCode);

            // Interrupt the timeout thread
            timeoutThread.interrupt();

            // Check if the response code indicates a successful connection (204 No Content)
            // and if the content length is 0
            hasAccess = (responseCode == HttpURLConnection.HTTP_NO_CONTENT) && (contentLen == 0);
        } catch (IOException e) {
            // Log an error message if an exception occurs
            Log.e("InternetCheck", "Error checking internet connection", e);

            // Handle the exception and return false since internet access is not established
            return false;
        } finally {
            // Release the connection, whether the check succeeded or not
            if (connection != null) {
                // This can run after the watchdog has already disconnected the connection.
                connection.disconnect();
            }
        }

        // Whichever reaches notifyResult first, this result or the watchdog's false, is the one
        // reported. The finished flag drops the other.
        return hasAccess;
    }

    // Post-execution method to handle the result of the check
    @Override
    protected void onPostExecute(Boolean result) {
        // Notify the caller of the result
        notifyResult(result);
    }

    // Nested class for handling the timeout during internet connectivity check
    public class TimeoutRunnable implements Runnable {
        /**
         * Inner class so the posted runnable can call notifyResult on the owning task.
         */
        HttpURLConnection connection;

        // Constructor for the TimeoutRunnable class, takes a URL connection as a parameter
        TimeoutRunnable(HttpURLConnection connection) {
            this.connection = connection;
        }

        // The run method defines what happens when the thread is started
        @Override
        public void run() {
            // An interrupt before the 3000 ms elapse is the normal path after a response. It ends
            // the thread without reporting.
            try {
                // Sleep for 3000 milliseconds (3 seconds)
                Thread.sleep(3000);

                // Disconnect the URL connection
                connection.disconnect();

                // Log that a timeout has occurred
                Log.i("InternetCheck", "Timed out");

                // Create a handler to run code on the main (UI) thread
                Handler handler = new Handler(Looper.getMainLooper());

                // Run a Runnable on the main (UI) thread to notify the caller of the result
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notify the caller of the result (false in case of a timeout)
                        notifyResult(false);
                    }
                });
            } catch (InterruptedException e) {
                // Handle any interruption during the sleep operation
            }
        }
    }
}
