/*
 * Shows a feedback form. sendmail puts the typed text into a plain-text send intent addressed to a
 * fixed recipient and offers it through a chooser, while close_email_act simply finishes the
 * activity. Both take a View, as layout click handlers do.
 */
package com.ixlaria;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Feedback extends Activity {

    public void close_email_act (View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
    }

    public void sendmail(View view) {
        //Get information to fill the mail

        TextView mess = findViewById(R.id.ed_feedback);

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Android V1 Feedback");
        email.putExtra(Intent.EXTRA_TEXT, mess.getText().toString());
        try {
            // If starting the chooser throws ActivityNotFoundException, a short toast is shown and
            // nothing is sent.
            startActivity(Intent.createChooser(email, "Отправка почты..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Нет настроенных программ электронной почты. Отправка невозможна.", Toast.LENGTH_SHORT).show();
        }
    }
}
