/*
 * Unlike Facebook's own activity, which hosts Facebook's login dialog, this one shows only an
 * email box and returns an id, name and email in the result's extras.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for Facebook's login screen: the player types the email of a Facebook account and
 * logs in, or cancels. The account's id is made from the email; an empty email is an error.
 */
public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(this);
        email.setHint("Email");
        Button login = new Button(this);
        login.setText("Log in");
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        layout.addView(email);
        layout.addView(login);
        layout.addView(cancel);
        setContentView(layout);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                Intent data = new Intent();
                if (address.isEmpty()) {
                    data.putExtra("error", "An email is needed to log in.");
                } else {
                    data.putExtra("user_id", String.valueOf(address.hashCode() & 0x7fffffff));
                    data.putExtra("name", address.split("@")[0]);
                    data.putExtra("email", address);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
