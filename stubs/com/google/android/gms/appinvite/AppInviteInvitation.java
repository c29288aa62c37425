// Stand-in for App Invites' AppInviteInvitation (not served here): builds a plain share intent from the invite.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    public static class IntentBuilder {
        private final String title;
        private String message;
        private Uri deepLink;
        /** The e-mail subject and HTML content: a share intent has no e-mail part. */
        public String emailSubject;
        public String emailHtmlContent;

        public IntentBuilder(String title) {
            this.title = title;
        }

        public IntentBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        /** Sets the call-to-action text: a share intent has no button for it. */
        public IntentBuilder setCallToActionText(String callToActionText) {
            return this;
        }

        /** The invite as a share intent. */
        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, message + " " + deepLink);
            return intent;
        }
    }
}
