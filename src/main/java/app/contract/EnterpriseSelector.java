/*
 * Declares enterprise lookup and selection before login: query by entered text, choose or choose
 * again, load a server by URL, and supply a SpannableString for display.
 */
package app.contract;

import android.text.SpannableString;

public interface EnterpriseSelector {
    void init();

    void queryEnterprise(String content, boolean isAllowAccountBack);

    void chooseEnterprise(boolean isAllowAccountBack);

    void chooseEnterpriseAgain();

    void loadServer(String serverUrl);

    SpannableString getTrailServerSpannableString();
}
