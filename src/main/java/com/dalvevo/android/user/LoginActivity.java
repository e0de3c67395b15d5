/*
 * Hosts the SDK's login flow as seven screens stacked in one container and switched by hiding and
 * showing them. Each screen has an index from 0 to 6 that is both its fragment tag and the
 * position moveTo accepts: login, second login form, forgot password, register, update info,
 * support and play-now info. The login, second login, register, forgot-password and update-info
 * screens report to one shared listener. On success that listener passes the logged-in user to the
 * SDK callback as a string and closes the activity; on failure it shows an error. The starting
 * screen comes from the OPEN_TYPE intent extra each time the activity starts.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevo.android.ESDKCallBack;
import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.ui.base.CoreActivity;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.facebook.FacebookSdk;

/**
 * LoginActivity using fragment
 */

public class LoginActivity extends CoreActivity {
    private static final int REQUEST_TIME = 3000;

    private LoginFragment loginFragment = null;
    private Login100dFragment login100DFragment =null;
    private ForgotPasswordFragment forgotPasswordFragment = null;
    private RegisterFragment registerFragment = null;
    private QPUpdateInfoFragment updateInfoFragment = null;
    private SupportFragment supportFragment = null;
    private PlayNowInfoFragment playNowInfoFragment = null;

    /**
     * Taken from ESdk.mCallBack in onCreate. It may stay null, and then a success closes the
     * activity without reporting anything.
     */
    private ESDKCallBack callBack = null;

    private CallBack.RequestWith<ESDKUser, String> callBackListener = new CallBack.RequestWith<ESDKUser, String>() {
        @Override
        public void successful(ESDKUser user) {
            // A null user, as the forgot-password screen sends, skips the report, but the activity
            // still finishes.
            if (callBack != null && user != null) {
                callBack.onSuccess(user.exportString());
            }
            finish();
        }

        @Override
        public void failure(String error) {
            // A failure keeps the activity open on the current screen.
            showError(error, null);
        }
    };

    private FragmentManager fragmentManager;
    /**
     * The screen currently shown. moveTo hides it before switching, so only the screen moveTo
     * chose last stays visible.
     */
    private Fragment activeFragment;

    private AppCompatImageView imageLogo;
    private TextView textVersion;
    private LinearLayout layoutInspect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_login);
        callBack = ESdk.mCallBack;

        onApplyViewPager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() != null) {
            // A missing extra gives 0, the main login screen. Because onStart runs on every start,
            // coming back to this activity also jumps back to this screen.
            int type = getIntent().getIntExtra(ESdkDefine.OPEN_TYPE, 0);

            if(type==5){

                boolean isHideBack = getIntent().getBooleanExtra("IS_HIDE_BACK", false);

                // The hide-back flag is only used when the support screen, type 5, is opened, and
                // the back button is hidden only when the flag is true.
                SupportFragment supportFragment = (SupportFragment) getSupportFragmentManager().getFragments().get(5);
                if(supportFragment!=null && isHideBack){
                    supportFragment.hideBackButton();
                }
            }

            moveTo(type);
        }
    }

    public void showSupportScreen(){
        // After 100 ms a new LoginActivity is started on the support screen with its back button
        // hidden, and this one finishes, so the support screen opens in a fresh instance.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra(ESdkDefine.OPEN_TYPE, 5);
                intent.putExtra("IS_HIDE_BACK", true);
                startActivity(intent);
                finish();
            }
        },100);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void onApplyViewPager() {
        try {
            fragmentManager = this.getSupportFragmentManager();
            // After a recreation the screens come back with the saved state under their tags: they
            // are taken back and given this activity's listeners instead of being added again.
            loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("0");
            login100DFragment = (Login100dFragment) fragmentManager.findFragmentByTag("1");
            forgotPasswordFragment = (ForgotPasswordFragment) fragmentManager.findFragmentByTag("2");
            registerFragment = (RegisterFragment) fragmentManager.findFragmentByTag("3");
            updateInfoFragment = (QPUpdateInfoFragment) fragmentManager.findFragmentByTag("4");
            supportFragment = (SupportFragment) fragmentManager.findFragmentByTag("5");
            playNowInfoFragment = (PlayNowInfoFragment) fragmentManager.findFragmentByTag("6");
            // Finding tag "0" is taken to mean that the whole set of screens was restored.
            boolean restored = loginFragment != null;

            if (login100DFragment == null) {
                login100DFragment = new Login100dFragment();
            }
            login100DFragment.setOnLoginListener(callBackListener);
            if (loginFragment == null) {
                loginFragment = new LoginFragment();
            }
            loginFragment.setOnLoginListener(callBackListener);

            if (registerFragment == null) {
                registerFragment = new RegisterFragment();
            }
            registerFragment.setOnRegisterListener(callBackListener);

            if (forgotPasswordFragment == null) {
                forgotPasswordFragment = new ForgotPasswordFragment();
            }
            forgotPasswordFragment.setOnChangePassListener(callBackListener);

            if (updateInfoFragment == null) {
                updateInfoFragment = new QPUpdateInfoFragment();
            }
            updateInfoFragment.setOnUpdateListener(callBackListener);

            // The support and play-now screens get no listener here.
            if (supportFragment == null) {
                supportFragment = new SupportFragment();
            }

            if (playNowInfoFragment == null) {
                playNowInfoFragment = new PlayNowInfoFragment();
            }


            // The login screen is the active one on a fresh start, and also the fallback when a
            // restore finds no visible screen.
            activeFragment = loginFragment;
            if (restored) {
                // The restored screens keep their shown and hidden states: the shown one is active.
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof CoreFragment && !fragment.isHidden()) activeFragment = fragment;
                }
                return;
            }

            // Each screen is added in its own transaction under its index tag, and only the login
            // screen is shown. The back key never pops these back-stack entries, because
            // onBackPressed finishes the activity.
            fragmentManager.beginTransaction().add(R.id.layout_main, loginFragment, "0").addToBackStack(null).show(loginFragment).commit();
            fragmentManager.beginTransaction().add(R.id.layout_main, login100DFragment, "1").addToBackStack(null).hide(login100DFragment).commit();
            fragmentManager.beginTransaction().add(R.id.layout_main, forgotPasswordFragment, "2").addToBackStack(null).hide(forgotPasswordFragment).commit();
            fragmentManager.beginTransaction().add(R.id.layout_main, registerFragment, "3").addToBackStack(null).hide(registerFragment).commit();
            fragmentManager.beginTransaction().add(R.id.layout_main, updateInfoFragment, "4").addToBackStack(null).hide(updateInfoFragment).commit();
            fragmentManager.beginTransaction().add(R.id.layout_main, supportFragment, "5").addToBackStack(null).hide(supportFragment).commit();
            fragmentManager.beginTransaction().add(R.id.layout_main, playNowInfoFragment, "6").addToBackStack(null).hide(playNowInfoFragment).commit();

        } catch (Exception e) {
            // A failure during setup is printed and leaves unset any fields that had not been
            // assigned yet.
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        // Back closes the whole activity instead of returning to the previous screen.
        finish();
    }


    public void moveTo(int position) {
        // Needs onApplyViewPager to have run first. Example: moveTo(2) from the login screen hides
        // the login fragment in one transaction and shows the forgot-password fragment in a
        // second. A position outside 0 to 6 leaves activeFragment unchanged, so the current screen
        // is hidden and then shown again.
        fragmentManager.beginTransaction().hide(activeFragment).commit();
        switch (position) {
            case 0:
                activeFragment = loginFragment;
                break;
            case 1:
                activeFragment = login100DFragment;
                break;
            case 2:
                activeFragment = forgotPasswordFragment;
                break;
            case 3:
                activeFragment = registerFragment;
                break;
            case 4:
                activeFragment = updateInfoFragment;
                break;
            case 5:
                activeFragment = supportFragment;
                break;
            case 6:
                activeFragment = playNowInfoFragment;
                break;
        }
        fragmentManager.beginTransaction().show(activeFragment).commit();
    }
}
