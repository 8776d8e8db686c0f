/*
 * STAND-IN for the third-party sign-in services (Facebook, Google, the platform's e-mail login).
 * They are outside services and are not rebuilt: this plain page lets the project's login code
 * run. GGPlatform starts it for result under the session's request code; "Sign in" returns
 * RESULT_OK with the account name as the third-party access token (for Facebook it also becomes
 * the current Facebook AccessToken, as a Facebook login would make it), "Cancel" returns
 * RESULT_CANCELED. The result reaches the platform through the host's onActivityResult.
 */
package standin;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

public class SignInActivity extends Activity {
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final int FACEBOOK = 3;

    public EditText account;
    public Button signIn;
    public Button cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        account = new EditText(this);
        account.setText("player");
        signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        page.addView(title);
        page.addView(account);
        page.addView(signIn);
        page.addView(cancel);
        setContentView(page);
    }

    private void signIn() {
        String token = account.getText().toString();
        if (getIntent().getIntExtra(EXTRA_PLATFORM, 0) == FACEBOOK && FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), token,
                    getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS), null, null, null, null, null, null));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token));
        finish();
    }
}
