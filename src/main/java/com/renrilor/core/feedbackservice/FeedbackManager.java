package com.renrilor.core.feedbackservice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.renrilor.android.appservices.R;
import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.storage.KeyValueStoreV2;
import com.renrilor.android.common.storage.SQLStoreV2;
import com.renrilor.android.common.storage.StoredItemV2;
import com.renrilor.android.common.tasks.ManagedFragmentTaskWithSpinner;
import com.renrilor.android.common.util.CoverageChecker;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Feedback Manager is responsible for storing and sending feedback to the service
 */
@Deprecated
public class FeedbackManager {
  /**
   * Feedback and crash reports are kept in separate stores so each can be read and cleared on its
   * own.
   */
  private static final String CRASH_DB_ITEMS = "service.feedback_service.crash_reports_db";
  private static final String FEEDBACK_DB_ITEMS = "service.feedback_service.feedback_db";
  private static final String FEEDBACK_DB_TABLE_NAME = "com_renrilor_feedback";
  private static final String CRASH_DB_TABLE_NAME = "com_renrilor_crash_reports";
  private static final String TAG = "FeedbackManager";

  private static final String DEFAULT_SERVICE_URL = "https://feedback-test.cloud.example/v1/feedback";
  private static final String DEFAULT_PRIVACY_POLICY_URL = "http://company.example/contact/privacy/";

  private static final String USER_NAME_KEY = "UserName";
  private static final String USER_EMAIL_KEY = "UserEmail";
  private static final String FEEDBACK_TYPE_KEY = "FeedbackType";
  private static final String APP_VERSION_KEY = "AppVersion";
  private static final String META_DATA_KEY = "ExtraMetadata";
  private static final String DESCRIPTION_KEY ="Description";


  private Context appContext;
  private KeyValueStoreV2<String, String> feedbackDataStore = null;
  private KeyValueStoreV2<String,String> crashDataStore = null;
  private Gson gson = new Gson();

  private static FeedbackManager instance = null;

  private String serviceUrl;
  private String privacyPolicyUrl;
  //Holds information about the state of the authentication, must be set by controllers
  private EdudentityAuthenticationProvider authProvider;

  /**
   * Built once when the class loads, from the device's Build fields; e.g. SDK_INT 19 gives
   * "osversion":"19". putCrashReport attaches it to every crash report.
   */
  public static final String FEEDBACK_META_DATA = "{\"hardware\":\"" + Build.MODEL + "\"" +
                                               ",\"osversion\":\"" + Build.VERSION.SDK_INT + "\"" +
                                               ",\"manufacturer\":\"" + Build.MANUFACTURER + "\"}";



  private FeedbackManager(Context context){
    appContext = context;
    //Database
    feedbackDataStore = new SQLStoreV2(context, FEEDBACK_DB_ITEMS, FEEDBACK_DB_TABLE_NAME);
    crashDataStore = new SQLStoreV2(context, CRASH_DB_ITEMS, CRASH_DB_TABLE_NAME);
    serviceUrl = DEFAULT_SERVICE_URL;
    privacyPolicyUrl = DEFAULT_PRIVACY_POLICY_URL;

  }

  /**
   * The context is kept from the first call only. The auth provider is replaced on every call, so
   * the latest caller's provider is used for all later sends.
   */
  public synchronized static FeedbackManager getInstance(Context context,EdudentityAuthenticationProvider authProvider ){
    if(instance == null){
      instance = new FeedbackManager(context);
    }
    instance.authProvider = authProvider;
    return instance;
  }
  /**
   * Adds a feedback object to the local database for storing feedback until able to send to service
   *
   * @param item FeedbackItem object to be added
   */
  protected void putFeedback(FeedbackItem item)
  {
    // Stored as JSON keyed by the item's id; getItemsFromStore reads it back with the same Gson.
    if(feedbackDataStore != null)
      feedbackDataStore.put(item.getId(), gson.toJson(item));
  }
  /**
   * Reads all items from the passed in store
   *
   * @param store Database holding the items to be extracted
   * @return  List of FeedbackItem for sending
   */
  protected List<FeedbackItem> getItemsFromStore(KeyValueStoreV2<String,String> store){
    // A null store yields an empty list, so callers can test the size without a null check.
    List<FeedbackItem> items = new ArrayList<FeedbackItem>();
    if(store != null){
      List<StoredItemV2<String,String>> feedback = store.getAllItems();
      for(StoredItemV2<String,String> item: feedback){
        FeedbackItem feedbackItem = gson.fromJson(item.value,FeedbackItem.class);
        items.add(feedbackItem);
      }
    }

    return items;
  }

  /**
   * Removes all feedback items from the local storage
   */
  protected void removeAllFeedback(){
      feedbackDataStore.clear();
  }

  /**
   * Sets the url to which feedback will be sent
   *
   * @param serviceUrl
   */
  public void setServiceUrl(String serviceUrl){
    this.serviceUrl = serviceUrl;
  }

  /**
   * Sets the url for the privacy policy which gets shown when submitting feedback.
   * @param privacyUrl
   */
  public void setPrivacyUrl(String privacyUrl){
    this.privacyPolicyUrl = privacyUrl;
  }

  /**
   * Gets the url for the privacy policy which gets shown when submitting feedback.
   * @return privacy policy url
   */
  public String getPrivacyUrl(){ return privacyPolicyUrl; }

  /**
   * Puts a crash report into local storage
   * @param appVersion app version string
   * @param uniqueId unique identifier
   * @param email email for notifications
   */
  public void putCrashReport(String appVersion,String uniqueId, String email){
    // The current app log is captured at the moment of the call and stored with the report.
    FeedbackItem item = new FeedbackItem(uniqueId,email,"1",appVersion,FEEDBACK_META_DATA,"Automated Crash Report", AppLog.getLog(),null);
    if(crashDataStore != null)
      crashDataStore.put(item.getId(), gson.toJson(item));
  }

  /**
   * Removes all crash reports from the local storage
   */
  protected void removeAllCrashReports(){
    crashDataStore.clear();
  }

  /**
   * Sends every stored crash report in one background task. Nothing is sent, and the reports stay
   * stored, when there is no coverage, the provider is not authenticated, or no token can be
   * obtained.
   */
  public void sendCrashReports(){
    if(!CoverageChecker.hasCoverage(appContext)) {
      AppLog.d(TAG,"No connectivity, cannot send stored crash reports");
      return;
    }
    List<FeedbackItem> feedback = null;
    if(!authProvider.isAuthenticated()){
      return;
    }
    String token = "";
    try {
      token = authProvider.getToken();
    }catch(Exception ex){
      AppLog.e(TAG,"Unable to generate OAuth token");
      return;
    }
    feedback = getItemsFromStore(crashDataStore);
    URL url;
    try {
      url = new URL(serviceUrl);
      if(feedback.size() > 0){
        // The items were already read into the list, so clearing the store now does not change the
        // batch being sent; the task puts them back if the send fails.
        removeAllCrashReports();
        FeedbackTask sendFeedback = new FeedbackTask(url, token);
        sendFeedback.execute(feedback.toArray(new FeedbackItem[0]));
      }
    }catch(MalformedURLException ex){
      AppLog.e(TAG, "Malformed URL");
    }
  }

  /**
   * Tries to send stored feedback items
   */
  public void sendStoredFeedback(FeedbackFragment frag){
    if(!CoverageChecker.hasCoverage(appContext)) {
      AppLog.d(TAG,"No connectivity, cannot send stored feedback");
      return;
    }
    List<FeedbackItem> feedback = getItemsFromStore(feedbackDataStore);
    if(feedback.size() > 0) {
      String spinnerMsg = appContext.getString(R.string.feedback_spinner_sending_stored_feedback);
      // The items are already in the list handed to sendFeedback, so clearing the store does not
      // affect that batch; the task puts them back if the send fails.
      removeAllFeedback();
      sendFeedback(spinnerMsg,frag,feedback.toArray(new FeedbackItem[0]));
    }
  }
  /**
   * Send multiple feedback objects to the feedback service
   *
   * @param spinnerMessage String To display while spinner is shown
   * @param fragment FeedbackFragment fragment to give the spinner context
   * @param feedbackItems Multiple FeedbackItem objects to be sent
   */
  public void sendFeedback(String spinnerMessage,FeedbackFragment fragment,FeedbackItem... feedbackItems){
    URL url;
    if(!CoverageChecker.hasCoverage(appContext)){
      for(FeedbackItem item:feedbackItems){
        putFeedback(item);
      }
    }
    String token = "";
    try {
      token = authProvider.getToken();
    }catch(Exception ex){
      AppLog.e(TAG,"Unable to generate OAuth token");
    }
    try {
      url = new URL(serviceUrl);
      ManagedFeedbackTask sendFeedback = new ManagedFeedbackTask(url, token,fragment,spinnerMessage);
      sendFeedback.execute(feedbackItems);
    }catch(MalformedURLException ex){
      AppLog.e(TAG, "Malformed URL");
    }
  }

  /**
   * Sends feedback items to the feedback service in the background
   */
  private class FeedbackTask extends AsyncTask<FeedbackItem, Void, Void>
  {
     private URL url;
     private String authorizationToken ;

     public FeedbackTask(URL url,String token)
     {
       this.url = url;
       // The Bearer scheme is prefixed here; sendLogic sets this value as the Authorization header
       // unchanged.
       this.authorizationToken = "Bearer "+token ;
     }

    @Override
    protected Void doInBackground(FeedbackItem... feedbackItems)
    {
      for(FeedbackItem item:feedbackItems){
        int code = FeedbackManager.this.sendLogic(url,authorizationToken,item);
        if(code < 200 || code >= 300){
          crashDataStore.put(item.getId(), gson.toJson(item));
        }
      }
      return null;
    }
  }

  /**
   * Posts each item as its own multipart request, one connection per item. A failure on one item
   * is logged and the loop moves on. Returns the code of the most recent response obtained, or 500
   * if none was.
   */
  private int sendLogic(URL url,String token, FeedbackItem... feedbackItems){
    int iresponseCode = 500; //Default to server error
      // One boundary for the whole batch, taken from the clock in hex; e.g. 1,700,000,000,000 ms
      // gives "18bcfe56800".
      String boundary = Long.toHexString(System.currentTimeMillis());
      for (int i = 0; i < feedbackItems.length; i++) {
        FeedbackItem fb = feedbackItems[i];
        PrintWriter writer = null;
        InputStream instream = null;
        HttpURLConnection connection = null;
        try {
          connection = (HttpURLConnection) url.openConnection();
          connection.setDoOutput(true);
          //Use Streaming Mode to allow large screenshots
          connection.setChunkedStreamingMode(0);
          connection.setRequestMethod("POST");
          connection.setRequestProperty("Authorization", token);
          connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

          OutputStream output;
          try {
            output = connection.getOutputStream();
            // Autoflush is on. Together with the explicit flushes, this keeps text sections ahead
            // of the raw bytes written to output directly.
            writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
            writeFeedbackParameters(writer, fb, boundary);

            writeFeedbackLog(writer, fb, boundary);
            if (fb.getScreenshotPath() != null) {
              writer.println("--" + boundary);
              writer.println("Content-Disposition: form-data; name=\"Screenshots\"; filename=\"testscreenshot1.png\"");
              writer.println("Content-Type: image/png");
              writer.println("Content-Transfer-Encoding: binary");
              writer.println();
              // The part headers must reach output before the image bytes go to the same stream,
              // or the two would land out of order.
              writer.flush();
              try {
                // The stored screenshot path is relative to the app's files directory.
                instream = new FileInputStream(appContext.getFilesDir() + "/" + fb.getScreenshotPath());
                byte[] buffer = new byte[1024];
                for (int read = 0; (read = instream.read(buffer)) > 0; ) {
                  output.write(buffer, 0, read);
                }
                output.flush();
              } finally {
                if (instream != null) {
                  try {
                    instream.close();
                  } catch (IOException ex) {
                    AppLog.e(TAG, "Error closing InputStream:" + ex.getMessage());
                  }
                }
              }
              // Ends the binary section with a line break before the closing delimiter.
              writer.println();
              writer.flush();

            }
            // The closing delimiter carries the trailing "--" and must be the last thing written
            // to the body.
            writer.println("--" + boundary + "--");
          }finally {
            if(writer != null){
              // Closing the writer also closes output, which ends the chunked body.
              writer.close();
            }
          }
          connection.connect();
          //Response code triggers server request
          try {
            iresponseCode = connection.getResponseCode();
          }catch (IOException ex){
            AppLog.exception(TAG,"Auth Error",ex);
            // An IOException while reading the code is counted as 401.
            iresponseCode = 401;
          }
          AppLog.i(TAG, "Response code:" + iresponseCode);
          //Clean up screenshot once sent; a failed item keeps it for the next try
          if(fb.getScreenshotPath() != null && iresponseCode >= 200 && iresponseCode < 300) {
            File f = appContext.getFilesDir();
            File file = new File(f, fb.getScreenshotPath());
            file.delete();
          }
        } catch (Exception e) {
          AppLog.exception(TAG, "Error sending feedback", e);
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }
      }
      return iresponseCode;
  }

  private class ManagedFeedbackTask extends ManagedFragmentTaskWithSpinner<FeedbackItem, Void, Void>
  {

    private URL url;
    private String authorizationToken ;
    /**
     * Stays 500 if sendLogic never returns; myPostExecute broadcasts whatever value is here.
     */
    private int responseCode = 500;//Default to server error

    public ManagedFeedbackTask(URL url,String token,FeedbackFragment fragment,String message)
    {
      super(fragment, message, true);
      this.url = url;
      this.authorizationToken = "Bearer "+token ;
    }

    @Override
    protected Void doInBackground(FeedbackItem... feedbackItems)
    {
      for(FeedbackItem item:feedbackItems){
        responseCode = FeedbackManager.this.sendLogic(url,authorizationToken,item);
        if(responseCode < 200 || responseCode >= 300){
          putFeedback(item);
        }
      }
      return null;
    }

    @Override
    protected void myPostExecute(Void result){
        //Notify back to Fragment with result
        Intent localIntent = new Intent();
        // The action and the extra share one name, and receivers read the response code as an int
        // extra under it.
        localIntent.setAction("com.renrilor.feedbackservice.feedback_sent");
        localIntent.putExtra("com.renrilor.feedbackservice.feedback_sent",responseCode);
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
    }
  }


  /**
   * Writes six form fields in fixed order, each as a boundary line, a disposition, a blank line
   * and the value. A null value is printed as the text "null". The caller writes the closing
   * delimiter.
   */
  public void writeFeedbackParameters(PrintWriter writer, FeedbackItem fb, String boundary){
    List<NameValuePair> fields = new ArrayList<NameValuePair>();
    fields.add(new BasicNameValuePair(USER_NAME_KEY, fb.getUserName()));
    fields.add(new BasicNameValuePair(USER_EMAIL_KEY, fb.getEmail()));
    fields.add(new BasicNameValuePair(FEEDBACK_TYPE_KEY, fb.getFeedbackType()));
    fields.add(new BasicNameValuePair(APP_VERSION_KEY, fb.getAppVersion()));
    fields.add(new BasicNameValuePair(META_DATA_KEY, fb.getMetaData()));
    fields.add(new BasicNameValuePair(DESCRIPTION_KEY, fb.getDescription()));
    for (NameValuePair field : fields) {
      writer.println("--" + boundary);
      writer.println("Content-Disposition: form-data; name=\"" + field.getName() + "\"");
      writer.println();
      writer.println(field.getValue());
      writer.flush();
    }
  }
  public void writeFeedbackLog(PrintWriter writer,FeedbackItem fb,String boundary){
    // When the item has no log, no Logs part is written at all.
    if (fb.getLog() != null) {
      writer.println("--" + boundary);
      writer.println("Content-Disposition: form-data; name=\"Logs\"; filename=\"testlog1.txt\"");
      writer.println("Content-Type: text/plain");
      writer.println();
      writer.println(fb.getLog());
      writer.flush();
    }
  }
}
