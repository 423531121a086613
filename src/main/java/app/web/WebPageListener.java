/*
 * Told when a web page of a running page has loaded.
 */
package app.web;

public interface WebPageListener {
    void onPageFinished(WebPageFragment page, String url, String title);
}
