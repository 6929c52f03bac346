/*
 * Sends GET or POST requests to one fixed base URL and turns each JSON outcome into a toast, a
 * warning dialog or a call back to the owning activity. Each call uses a fresh AsyncHttpClient. A
 * caller builds the client with an activity and registers a ResponseListener for the GET overload
 * or a ResponseCallback for the POST overload. It then calls fetch with a request code, which is
 * passed back untouched so one receiver can tell replies apart. Both overloads share the progress
 * dialog field and follow the same handling rules, and forwardAlways decides whether failures and
 * error-bearing replies still reach the receiver.
 */
package com.green.mobile.mobileshopapp.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.green.mobile.mobileshopapp.R;
import com.green.mobile.mobileshopapp.utility.DialogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Every endpoint string is appended to this prefix exactly as given, so an endpoint such as
     * "news/list" becomes the prefix followed by news/list.
     */
    private final String baseUrl = "http://shop-api.example:3000/api/";

    /**
     * Passed as the timeout to each new AsyncHttpClient: 40000 ms is 40 seconds.
     */
    private int timeoutMs = 40000;
    /**
     * With zero retries the client does not repeat a failed request, which is why onRetry below
     * has nothing to do.
     */
    private int maxRetries = 0;
    private Activity activity;
    /**
     * Shared by both overloads. Each request with showProgress stores its new dialog here,
     * overwriting any earlier reference, and onProgress and onFinish read it back from this field.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Receiver for GET results, set through setListener.
     */
    private ResponseListener listener;
    /**
     * Receiver for POST results, set through setCallback. It is separate from listener, so a
     * caller using both overloads has to register both.
     */
    private ResponseCallback callback;

    public ApiClient(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Issues a GET for baseUrl + endpoint. requestCode is echoed to the listener, message prefixes
     * the percentage shown in the progress dialog, and showProgress decides whether that dialog
     * exists at all. forwardAlways makes failures and error replies reach the listener instead of
     * being shown only as a toast or dialog.
     */
    public void fetch(String endpoint, final int requestCode, final String message, final boolean showProgress, final boolean forwardAlways) {
        String url = baseUrl + endpoint;
        // Only spaces are percent-encoded, so "news/list all" becomes "news/list%20all"; other
        // reserved characters are left as they are.
        url = url.replaceAll(" ", "%20");
        AsyncHttpClient asyncClient = new AsyncHttpClient();
        asyncClient.setMaxRetriesAndTimeout(maxRetries, timeoutMs);
        asyncClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (showProgress) {
                    progressDialog = new ProgressDialog(activity);
                    // Starts at 0% because the text only changes once onProgress reports bytes.
                    progressDialog.setMessage(message + " 0%");
                    // Not cancelable, so the user cannot close it while the request runs; onFinish
                    // is the only place it is dismissed.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onRetry(int bytesWritten) {

            }

            // Called when the server replied with JSON but a failing status. The status decides
            // the toast: 400 to 599 (for example 503) shows the service-unavailable text, while
            // any other code, for example 0, shows the check-connection text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (statusCode >= 400 && statusCode < 600) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        listener.onResult(activity, errorResponse, requestCode);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageCheckConnection), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        listener.onResult(activity, errorResponse, requestCode);
                    }
                }
            }

            // Called when the failure body is not JSON. The raw text is wrapped as {"error": text}
            // so the listener still receives a JSONObject, and then the same status-range choice
            // of toast applies.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("error", responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (statusCode >= 400 && statusCode < 600) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        listener.onResult(activity, errorJson, requestCode);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageCheckConnection), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        listener.onResult(activity, errorJson, requestCode);
                    }
                }
            }

            // A successful reply whose body parsed as a JSON object. With forwardAlways the object
            // goes to the listener as is; otherwise the "error" key decides between delivering it
            // and showing a warning dialog.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    if (forwardAlways) {
                        listener.onResult(activity, response, requestCode);
                    } else {
                        try {
                            // getString turns a JSON null into the text "null", so both a missing
                            // key and "error": null count as no error and the response is
                            // delivered.
                            String error = response.has("error") ? response.getString("error") : "null";
                            if ("null".equals(error)) {
                                listener.onResult(activity, response, requestCode);
                            } else {
                                // A real error has to be an object such as {"message": "Out of
                                // stock"}, whose message becomes the dialog body; an absent
                                // message leaves the body empty. If error is a plain string,
                                // getJSONObject throws and the catch shows the service-unavailable
                                // toast instead.
                                JSONObject errorObj = response.getJSONObject("error");
                                String errorMsg = errorObj.has("message") ? errorObj.getString("message") : "";
                                DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.dialogTitleWarning), errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // No parsed body: the toast is shown, and with forwardAlways the listener
                    // receives a null response.
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        listener.onResult(activity, response, requestCode);
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (showProgress) {
                    // Integer percentage of the bytes so far: 512 of 2048 gives 25, so the text
                    // becomes message followed by " 25%".
                    long progress = bytesWritten * 100 / totalSize;
                    progressDialog.setMessage(message + " " + progress + "%");
                }
            }

            @Override
            public void onFinish() {
                // The null and isShowing checks cover a finish that arrives when no dialog was
                // created or it is already closed.
                if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * POST counterpart of the GET fetch. params form the request body and every result goes to
     * callback instead of listener; the status, error-key and progress handling is the same step
     * for step.
     */
    public void fetch(final String endpoint, RequestParams params, final int requestCode, final String message, final boolean showProgress, final boolean forwardAlways) {
        String url = baseUrl + endpoint;
        url = url.replaceAll(" ", "%20");
        AsyncHttpClient asyncClient = new AsyncHttpClient();
        asyncClient.setMaxRetriesAndTimeout(maxRetries, timeoutMs);
        asyncClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (showProgress) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(message + " 0%");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onRetry(int bytesWritten) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (statusCode >= 400 && statusCode < 600) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        callback.onResult(activity, errorResponse, requestCode);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageCheckConnection), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        callback.onResult(activity, errorResponse, requestCode);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("error", responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (statusCode >= 400 && statusCode < 600) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        callback.onResult(activity, errorJson, requestCode);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageCheckConnection), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        callback.onResult(activity, errorJson, requestCode);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    if (forwardAlways) {
                        callback.onResult(activity, response, requestCode);
                    } else {
                        try {
                            String error = response.has("error") ? response.getString("error") : "null";
                            if ("null".equals(error)) {
                                callback.onResult(activity, response, requestCode);
                            } else {
                                JSONObject errorObj = response.getJSONObject("error");
                                String errorMsg = errorObj.has("message") ? errorObj.getString("message") : "";
                                DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.dialogTitleWarning), errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toastMessageServiceUnavailable), Toast.LENGTH_LONG).show();
                    if (forwardAlways) {
                        callback.onResult(activity, response, requestCode);
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (showProgress) {
                    long progress = bytesWritten * 100 / totalSize;
                    progressDialog.setMessage(message + " " + progress + "%");
                }
            }

            @Override
            public void onFinish() {
                if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * GET receiver. The activity argument is the one this client was built with, so receivers need
     * not keep their own reference.
     */
    public interface ResponseListener {
        void onResult(Activity activity, JSONObject response, int requestCode);
    }
    /**
     * Same signature as ResponseListener but a distinct type, so GET and POST replies can be
     * handled by different objects.
     */
    public interface ResponseCallback {
        void onResult(Activity activity, JSONObject response, int requestCode);
    }
}
