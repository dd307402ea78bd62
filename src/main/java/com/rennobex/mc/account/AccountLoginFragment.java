/*
 * Signs a user in by email and password or through Facebook. Both paths meet in loginRequestTask,
 * which posts either user/pass or fbuid to EntitesController.loginUser. On a non-null result it
 * saves the user in McApplication, marks it logged in, and either shows the info fragment or
 * starts the activity chosen by the returnActivityId intent extra. A Facebook login that the
 * server rejects falls through to createRequestTask, which registers a new account from the Graph
 * profile. The fbuser field carries the pending identity between the session callback, the login
 * reply and registration. Buttons are disabled as each click is handled and re-enabled on specific
 * paths and in onResume.
 */
package com.rennobex.mc.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.EntitesController.ResultListener;
import com.rennobex.mc.entities.UserInfo;
import com.rennobex.mc.game.GameActivity;
import com.rennobex.mc.utils.Utility;
import com.rennobex.mc.view.LoginButton;
import com.rennobex.mc.vouchers.VouchersActivity;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;

public class AccountLoginFragment extends Fragment implements OnClickListener {

    private EditText passw;
    private EditText logemail;
    private Button loginBtn;
    private Button createBtn;
    private ImageView fogpassBtn;
    private Button facebookLogin;
    private LoginButton authButton;

    /**
     * Identity being signed in. It is built from the form fields or the Graph profile, then filled
     * with server values. createRequestTask reads its email, fbuid and name, so it must be set
     * before a failed login reaches that call.
     */
    private User fbuser = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.account_login_fragment, container, false);
        ((TextView) v.findViewById(R.id.titleFragment)).setTypeface(McApplication.fontMedium);
        passw = (EditText) v.findViewById(R.id.logPass);
        passw.setTypeface(McApplication.fontMedium);
        logemail = (EditText) v.findViewById(R.id.logEmail);
        logemail.setTypeface(McApplication.fontMedium);

        createBtn = (Button) v.findViewById(R.id.link_to_register);
        createBtn.setTypeface(McApplication.fontMedium);
        createBtn.setOnClickListener(this);

        loginBtn = (Button) v.findViewById(R.id.btnLogin);
        loginBtn.setTypeface(McApplication.fontMedium);
        loginBtn.setOnClickListener(this);

        fogpassBtn = (ImageView) v.findViewById(R.id.btnFogPass);
        fogpassBtn.setOnClickListener(this);
        facebookLogin = (Button) v.findViewById(R.id.btnLoginFacebook);

        facebookLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disables the buttons, then re-enables them 250 ms later whatever the Facebook
                // flow does. Codes 0 or 2 start the login, 1 shows the store alert, and any other
                // value does nothing.
                enableButtons(false);
                enableButtonsDelayed();
                final int tmp = Utility.detectFacebook(getActivity());
                switch (tmp) {
                case 0:
                case 2:
                    authButton.logIn();
                    break;
                case 1:
                    showPlayStoreAlert();
                    break;
                default:
                    break;
                }
            }
        });

        // Enter in the password field takes the same path as the login button; only ACTION_DOWN is
        // handled, so the matching key-up does not trigger a second click.
        passw.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        loginBtn.performClick();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // start Facebook Login
        authButton = (LoginButton) v.findViewById(R.id.authButton);
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(final FacebookException error) {
                Log.i("Error", "Facebook Error = " + error.toString());
                // Result 0 is ignored, 1 offers the store alert, and any other value shows
                // err_in_facebook.
                final int tmp = Utility.detectFacebook(getActivity());
                switch (tmp) {
                case 0:
                    break;
                case 1:
                    showPlayStoreAlert();
                    break;
                default:
                    ((AccountActivity) getActivity()).alertMessage(R.string.err_in_facebook);
                    break;
                }
            }
        });

        authButton.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(final Session session, final SessionState state, final Exception exception) {

                // Only an opened session starts the Graph request; other state changes are
                // ignored.
                if (session.isOpened()) {

                    Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(final GraphUser user, final Response response) {
                            if (user != null) {
                                // A fresh fbuser keeps the Graph email, name and id, so that
                                // createRequestTask has a profile to register if the server does
                                // not know this id.
                                fbuser = new User();
                                fbuser.setEmail((String) user.asMap().get("email"));
                                fbuser.setName(user.getName());
                                fbuser.setFbuid(user.getId());
                                loginRequestTask(user.getId(), "" + user.asMap().get("email"));
                            }
                        }
                    });
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons are re-enabled on every resume because the forgot-password and register branches
        // of onClick leave them disabled when navigating away.
        enableButtons(true);
        final Bundle args = getArguments();
        if (args != null) {
            // getInt yields 0 when the key is absent; the key is removed after showing so the
            // alert appears once.
            final int alertMessageId = args.getInt("alertMessageText");
            if (alertMessageId != 0) {
                ((AccountActivity) getActivity()).alertMessage(alertMessageId);
                args.remove("alertMessageText");
            }
        }
    }

    public void showPlayStoreAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("For login with Facebook you must upgrade Facebook application.\n Would you like to upgrade Facebook Application now.").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                openPlayStore("com.facebook.katana");
            }
        }).setNegativeButton("Not now", null);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void openPlayStore(final String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (final android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onClick(final View v) {
        // Every click disables the buttons first. The login and default branches re-enable them at
        // the end, while forgot-password and register leave them off until onResume.
        enableButtons(false);

        switch (v.getId()) {
        case R.id.btnFogPass:
            ((AccountActivity) getActivity()).runChangeFragment(AccountChangeFragment.FORGOT, this);
            break;
        case R.id.btnLogin:
            // Checks run in order: empty email, then format through Utility.isValidEmail, then a
            // non-empty password. Each failure shows its own alert and sends no request.
            if (logemail.getText().length() == 0) {
                ((AccountActivity) getActivity()).alertMessage(R.string.err_email_empty);
            } else {
                if (Utility.isValidEmail(logemail.getText())) {
                    if (passw.getText().toString().length() > 0) {
                        loginRequestTask(null, null);
                    } else {
                        ((AccountActivity) getActivity()).alertMessage(R.string.err_pass_empty);
                    }
                } else {
                    ((AccountActivity) getActivity()).alertMessage(R.string.err_incorrect_email);
                }
            }
            // Runs as soon as loginRequestTask returns, before the asynchronous reply arrives.
            enableButtons(true);
            break;
        case R.id.link_to_register:
            ((AccountActivity) getActivity()).runCreateFragment(AccountLoginFragment.this);
            break;
        default:
            enableButtons(true);
            break;
        }
    }

    /**
     * Covers the four visible buttons; authButton itself is not toggled.
     */
    private void enableButtons(final boolean enabled) {
        loginBtn.setEnabled(enabled);
        fogpassBtn.setEnabled(enabled);
        createBtn.setEnabled(enabled);
        facebookLogin.setEnabled(enabled);
    }

    private void enableButtonsDelayed() {
        // The Handler is created inside a click handler, so the runnable is posted back to the UI
        // thread after 250 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableButtons(true);
            }
        }, 250);
    }

    private void loginRequestTask(final String fbuid, final String fbEmail) {
        // The wait dialog is shown before the request, and every branch of the reply hides it,
        // including the detached case.
        McApplication.showWaitDialog(getActivity());

        final HashMap<String, String> postData = new HashMap<String, String>();
        // An empty fbuid means a form login. fbuser is rebuilt from the fields with a null fbuid,
        // and the password field is cleared right after copying. Otherwise only fbuid is posted,
        // and fbuser keeps the Graph profile set in the session callback.
        if (TextUtils.isEmpty(fbuid)) {
            fbuser = new User();
            fbuser.setEmail(logemail.getText().toString());
            fbuser.setPass(passw.getText().toString());
            fbuser.setFbuid(null);
            passw.setText("");
            postData.put("user", fbuser.getEmail());
            postData.put("pass", fbuser.getPass());
        } else {
            postData.put("fbuid", fbuid);
        }
        EntitesController.loginUser(postData, new ResultListener<UserInfo>() {
            @Override
            public void onResult(final UserInfo result, Exception error, final int responseCode) {
                if (getActivity() == null) {
                    McApplication.hideWaitDialog();
                    return;
                }
                // Any non-null result is treated as success, whatever responseCode is. The
                // server's id, email, fbuid and name replace the local values, while the password
                // copied from the form stays in fbuser.
                if (result != null) {
                    fbuser.setId(result.getId());
                    fbuser.setEmail(result.getEmail());
                    fbuser.setFbuid(result.getFbuId());
                    fbuser.setName(result.getName());
                    McApplication.setUser(fbuser, getActivity());
                    McApplication.setIslogged(true, getActivity());
                    final AccountActivity activity = (AccountActivity) getActivity();
                    // A missing extra gives 0, which shows the info fragment. A value of 5 opens
                    // VouchersActivity and records "5", and 6 opens GameActivity and records "6".
                    // Any other value leaves intent null, so the user is logged in but stays on
                    // this screen.
                    final int returnActivityId = activity.getIntent().getIntExtra("returnActivityId", 0);
                    if (returnActivityId == 0) {
                        activity.runInfoFragment(AccountLoginFragment.this);
                    } else {
                        final Intent intent;
                        switch (returnActivityId) {
                        case 5:
                            intent = new Intent(activity, VouchersActivity.class);
                            McApplication.setCurentActivityId("5");
                            break;

                        case 6:
                            intent = new Intent(activity, GameActivity.class);
                            McApplication.setCurentActivityId("6");
                            break;

                        default:
                            intent = null;
                            break;
                        }
                        if (intent != null) {
                            startActivity(intent);
                            activity.finish();
                            // Called after finish so the slide animation applies to this
                            // transition.
                            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }

                    }
                } else {
                    // A failed login with a Facebook id tries registration instead. The form path
                    // set fbuid to null, so it gets err_incorrect_pass_email.
                    if (fbuser.getFbuid() != null) {
                        createRequestTask();
                    } else {
                        ((AccountActivity) getActivity()).alertMessage(R.string.err_incorrect_pass_email);
                    }

                }

                enableButtons(true);
                McApplication.hideWaitDialog();
            }
        });
    }

    private void createRequestTask() {
        // Registers a new account from fbuser's Graph profile, sending the id both inside object[]
        // and as fbuid.
        McApplication.showWaitDialogForCriticalSection(getActivity());

        final HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("object[email]", fbuser.getEmail());
        postData.put("object[fbuid]", fbuser.getFbuid());
        postData.put("object[name]", fbuser.getName());
        postData.put("fbuid", fbuser.getFbuid());
        EntitesController.createUser(postData, new ResultListener<UserInfo>() {
            @Override
            public void onResult(final UserInfo result, Exception error, final int responseCode) {
                if (getActivity() == null) {
                    McApplication.hideWaitDialog();
                    return;
                }
                // The new user is stored with a null password, so the info screen later treats it
                // as Facebook-only: password change is refused, and turning off the toggle logs
                // out.
                if (result != null) {
                    final User respuser = new User();
                    respuser.setId(result.getId());
                    respuser.setEmail(result.getEmail());
                    respuser.setFbuid(result.getFbuId());
                    respuser.setPass(null);
                    respuser.setName(result.getName());
                    McApplication.setUser(respuser, getActivity());
                    McApplication.setIslogged(true, getActivity());
                    ((AccountActivity) getActivity()).runInfoFragment(AccountLoginFragment.this);
                } else {
                    // A responseCode of -1 shows err_internet, and any other failure shows
                    // err_email_in_use. Both close the Facebook session held by authButton.
                    if (responseCode != -1) {
                        ((AccountActivity) getActivity()).alertMessage(R.string.err_email_in_use);
                    } else {
                        ((AccountActivity) getActivity()).alertMessage(R.string.err_internet);
                    }
                    authButton.logOut(false);
                }
                McApplication.hideWaitDialog();
            }
        });
    }

}
