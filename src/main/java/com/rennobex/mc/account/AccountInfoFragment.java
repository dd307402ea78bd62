/*
 * Shows the signed-in account's name, email and masked password, and lets the user link or unlink
 * a Facebook identity or open the change, policy and logout screens. Linking runs through the
 * LoginButton. Once its session opens, a Graph "me" request yields the Facebook id. That id is
 * posted to EntitesController.updateUser together with the stored email and password. On HTTP 200
 * the toggle is checked and the id is saved into McApplication's current user. The host activity
 * must be an AccountActivity, because navigation and alerts are cast to it. onCreateView builds
 * the views and the logout dialog, while onResume reloads text and toggle state from McApplication
 * each time the fragment comes back.
 */
package com.rennobex.mc.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.EntitesController.ResultListener;
import com.rennobex.mc.entities.UserInfo;
import com.rennobex.mc.utils.Utility;
import com.rennobex.mc.view.LoginButton;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpStatus;

public class AccountInfoFragment extends Fragment implements OnClickListener {

    /**
     * Mirrors whether the current user has a Facebook id: it is set from the stored user in
     * onResume and from server replies, so after a tap it can show a state the server has not yet
     * confirmed.
     */
    private ToggleButton fbtoggle;
    private LoginButton authButton;
    private TextView username;
    private TextView useremail;
    private TextView userpass;
    /**
     * Facebook id from the last Graph request that returned a user in this instance; it is read
     * only in onCreateView, together with sessionIsOn.
     */
    private String fbuidTemp = null;
    /**
     * Set to true once a Facebook session reports opened and never reset to false in this class.
     */
    private Boolean sessionIsOn = false;
    /**
     * Logout confirmation, built once per view creation and shown by the LogOut row.
     */
    private Dialog dialog;
    /**
     * Snapshot taken in onResume; the chgPass branch of onClick reads its password.
     */
    private User user;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_info_fragment, container, false);
        ((TextView) v.findViewById(R.id.titleFragment)).setTypeface(McApplication.fontMedium);
        ((TextView) v.findViewById(R.id.textContent)).setTypeface(McApplication.fontMedium);
        ((TextView) v.findViewById(R.id.fb_name)).setTypeface(McApplication.fontMedium);
        ((TextView) v.findViewById(R.id.title_name)).setTypeface(McApplication.fontMedium);
        ((TextView) v.findViewById(R.id.title_email)).setTypeface(McApplication.fontMedium);
        ((TextView) v.findViewById(R.id.title_pass)).setTypeface(McApplication.fontMedium);
        ((TextView) v.findViewById(R.id.title_policy)).setTypeface(McApplication.fontMedium);
        ((TextView) v.findViewById(R.id.title_logout)).setTypeface(McApplication.fontMedium);
        this.fbtoggle = (ToggleButton) v.findViewById(R.id.togglebutton);
        // The dialog's buttons can only be found with dialog.findViewById after setContentView, so
        // the dialog must be fully built before the cancel and continue listeners are wired below.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);
        dialog.setCancelable(true);

        username = (TextView) v.findViewById(R.id.username);
        useremail = (TextView) v.findViewById(R.id.useremail);
        userpass = (TextView) v.findViewById(R.id.userpass);
        username.setTypeface(McApplication.fontMedium);
        useremail.setTypeface(McApplication.fontMedium);
        userpass.setTypeface(McApplication.fontMedium);
        v.findViewById(R.id.chgName).setOnClickListener(this);
        v.findViewById(R.id.chgEmail).setOnClickListener(this);
        v.findViewById(R.id.chgPass).setOnClickListener(this);
        v.findViewById(R.id.Policy).setOnClickListener(this);
        v.findViewById(R.id.LogOut).setOnClickListener(this);
        final Button canc = (Button) dialog.findViewById(R.id.dialogCancel);
        final Button cont = (Button) dialog.findViewById(R.id.dialogContinue);
        canc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        cont.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                // Marks the app as logged out and swaps to the login fragment, then also closes
                // the Facebook session held by authButton.
                McApplication.setIslogged(false, getActivity());
                ((AccountActivity) getActivity()).runLoginFragment(AccountInfoFragment.this);
                authButton.logOut(false);
            }
        });
        // start Facebook Login

        authButton = (LoginButton) v.findViewById(R.id.authButton);
        // Permissions are set before any login can start; the callback below reads the id and logs
        // the email field.
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        authButton.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(final Session session, final SessionState state, final Exception exception) {

                // The callback fires on every session state change, but only an opened session
                // starts the Graph request; closing or failed states change nothing here.
                if (session.isOpened()) {
                    sessionIsOn = true;
                    Log.i("AI", "Access Token received");
                    Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(final GraphUser user, final Response response) {
                            // A null GraphUser leaves both the toggle and the stored user
                            // untouched.
                            if (user != null) {
                                // Get the user's data
                                Log.i("AI", "User ID: " + user.getId());
                                Log.i("AI", "Email: " + user.asMap().get("email"));
                                Log.i("AI", "Name: " + user.getName());
                                final User appuser = McApplication.getCurrentUser();
                                fbuidTemp = user.getId();

                                // The Facebook id goes under object[fbuid], while user and pass
                                // carry the app account's stored email and password from
                                // McApplication.getCurrentUser().
                                final HashMap<String, String> postData = new HashMap<String, String>();
                                postData.put("object[fbuid]", user.getId());
                                postData.put("user", appuser.getEmail());
                                postData.put("pass", appuser.getPass());

                                EntitesController.updateUser(appuser.getId(), postData, new ResultListener<UserInfo>() {
                                    @Override
                                    public void onResult(final UserInfo result, Exception error, final int responseCode) {
                                        // The reply can arrive after the fragment is detached;
                                        // with no activity there is no context for setUser, so the
                                        // result is dropped.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Only HTTP 200 counts as success; any other code,
                                        // including a failed request, unchecks the toggle and
                                        // leaves the stored fbuid unchanged.
                                        if (responseCode == HttpStatus.SC_OK) {
                                            fbtoggle.setChecked(true);
                                            // The current user is fetched again at reply time, and
                                            // only its fbuid is changed before it is saved back.
                                            final User nuser = McApplication.getCurrentUser();
                                            nuser.setFbuid(user.getId());
                                            McApplication.setUser(nuser, getActivity());
                                        } else {
                                            fbtoggle.setChecked(false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(final FacebookException error) {
                Log.i("Error", "Facebook Error = " + error.toString());
                // Result 0 from Utility.detectFacebook is ignored, 1 offers the store alert, and
                // any other value shows err_in_facebook.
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

        // end Facebook Login
        if (this.sessionIsOn) {
            if (this.fbuidTemp != null) {
                this.fbtoggle.setChecked(true);
            } else {
                this.fbtoggle.setChecked(false);
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, so 0 means no message; the key is removed
            // after showing it so a later resume does not repeat the alert.
            final int alertMessageId = args.getInt("alertMessageText");
            if (alertMessageId != 0) {

                ((AccountActivity) getActivity()).alertMessage(alertMessageId);
                args.remove("alertMessageText");
            }
        }

        // Reloaded on every resume, so values saved by other screens through McApplication appear
        // here; null fields and a null user become empty text.
        this.user = McApplication.getCurrentUser();
        if (user != null) {
            if (user.getName() != null) {
                this.username.setText(user.getName());
            } else {
                username.setText("");
            }

            if (user.getEmail() != null) {
                this.useremail.setText(user.getEmail());
            } else {
                useremail.setText("");
            }
        } else {
            username.setText("");
            useremail.setText("");
        }

        // An empty or null fbuid counts as unlinked. The click listener below is attached again on
        // each resume, replacing the previous one.
        if (user != null && !TextUtils.isEmpty(user.getFbuid())) {
            this.fbtoggle.setChecked(true);
        } else {
            this.fbtoggle.setChecked(false);
        }
        this.fbtoggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                // By the time onClick runs, the ToggleButton has already flipped, so checked means
                // the user asked to link. For codes 0 or 2, login starts and the toggle stays
                // checked until the session callback's updateUser reply decides. For code 1, the
                // store alert is shown and the toggle reverts. Any other value leaves it checked
                // with no action.
                if (fbtoggle.isChecked()) {
                    final int tmp = Utility.detectFacebook(getActivity());
                    switch (tmp) {
                    case 0:
                    case 2:
                        authButton.logIn();
                        fbtoggle.setChecked(true);
                        break;
                    case 1:
                        showPlayStoreAlert();
                        fbtoggle.setChecked(false);
                        break;
                    default:
                        break;
                    }

                } else {
                    // With a stored password the link is removed on the server. Without one, the
                    // user is logged out and sent to the login fragment instead.
                    final User appuser = McApplication.getCurrentUser();
                    if (!TextUtils.isEmpty(appuser.getPass())){
                        final HashMap<String, String> postData = new HashMap<String, String>();
                        // Sends an empty object[fbuid] along with the current id under fbuid.
                        postData.put("object[fbuid]", "");
                        postData.put("fbuid", appuser.getFbuid());
                        EntitesController.updateUser(appuser.getId(), postData, new ResultListener<UserInfo>() {
                            @Override
                            public void onResult(final UserInfo result, Exception error, final int responseCode) {
                                if (getActivity() == null) {
                                    return;
                                }
                                // On 200 the local fbuid is cleared and saved using the
                                // application context. Any other code re-checks the toggle, since
                                // the link was not removed.
                                if (responseCode == HttpStatus.SC_OK) {
                                    final User nuser = McApplication.getCurrentUser();
                                    nuser.setFbuid(null);
                                    McApplication.setUser(nuser, getActivity().getApplicationContext());
                                    fbtoggle.setChecked(false);
                                } else {
                                    fbtoggle.setChecked(true);
                                }
                            }
                        });                        
                    }else{
                        McApplication.setIslogged(false, getActivity());
                        authButton.logOut(false);
                        ((AccountActivity) getActivity()).runLoginFragment(AccountInfoFragment.this);                        
                    }
                }
            }
        });
        // The password text is never shown; any non-empty password becomes a fixed seven-asterisk
        // mask.
        if (user != null && !TextUtils.isEmpty(user.getPass())) {
            userpass.setText("*******");
        } else {
            userpass.setText("");
        }
    }

    /**
     * The positive button opens the store listing for the Facebook app package; "Not now" only
     * dismisses the alert.
     */
    public void showPlayStoreAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.err_update_facebook).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                openPlayStore("com.facebook.katana");
            }
        }).setNegativeButton("Not now", null);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void openPlayStore(final String packageName) {
        try {
            // The market: scheme is tried first; if no activity can handle it, the same listing
            // opens through the web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (final android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.chgName:
            ((AccountActivity) getActivity()).runChangeFragment(AccountChangeFragment.NAME, this);
            break;

        case R.id.chgEmail:
            ((AccountActivity) getActivity()).runChangeFragment(AccountChangeFragment.EMAIL, this);
            break;

        case R.id.chgPass:
            // A password change is offered only when a password is stored; otherwise
            // err_ch_pass_fb is shown.
            if (!TextUtils.isEmpty(user.getPass())) {
                ((AccountActivity) getActivity()).runChangeFragment(AccountChangeFragment.PASS, this);
            } else {
                ((AccountActivity) getActivity()).alertMessage(R.string.err_ch_pass_fb);
            }
            break;
        case R.id.Policy:
            ((AccountActivity) getActivity()).runPolicyFragment(this);
            break;
        case R.id.LogOut:
            // Logout goes through the confirmation dialog; the actual logout happens in its
            // continue handler.
            dialog.show();
            break;

        default:
            break;
        }
    }
}
