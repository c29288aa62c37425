// Stand-in for the app invite intent builder (not served here): builds a plain share intent from the invite.
package c.d.b.b.c;

import android.content.Intent;
import android.net.Uri;

public class a_2 {
    private final String title;
    private String message;
    private Uri deepLink;
    /** The e-mail subject and HTML content: a share intent has no e-mail part. */
    public String b_4;
    public String c;

    public a_2(String title) {
        this.title = title;
    }

    public a_2 b(String message) {
        this.message = message;
        return this;
    }

    public a_2 a(Uri deepLink) {
        this.deepLink = deepLink;
        return this;
    }

    /** Sets the call-to-action text: a share intent has no button for it. */
    public a_2 a(String callToActionText) {
        return this;
    }

    /** The invite as a share intent. */
    public Intent a() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + deepLink);
        return intent;
    }
}
