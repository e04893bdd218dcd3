package com.renrilor.binder.android.event;

/**This class marks the event where we have clicked a link of web data that exists
 * inside of a document.
 */
public class OnEmbeddedWebClick {
    private String mHomeButton; // A way to return to the url that was originally on screen.
    private String mUrl;        // The url that the app is transitioning to
    /**
     * Html of the document that holds the clicked link, passed on unchanged.
     */
    private String mHtml;

    /**
     * All three strings are stored as given with no null checks, and the getters return them
     * unchanged.
     */
    public OnEmbeddedWebClick (String homeButton, String url, String html) {
        this.mHomeButton = homeButton;
        this.mUrl = url;
        this.mHtml = html;
    }

    /**
     * This returns a string representing the home button to display in our web view activity.
     * @return The home button string.
     */
    public String getHomeString() {return mHomeButton;}

    /**
     * This returns the url that we want to navigate to and display the contents of in our web view window.
     * @return A string representing the url that we want to display.
     */
    public String getUrl() {return  mUrl;}

    /**
     * This returns the html of the document we clicked on.
     * @return A string that represents the html of the document we clicked on.
     */
    public String getHtml() {return mHtml;}
}
