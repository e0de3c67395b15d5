/*
 * Shows the app's logo and name in a header, and a tap on its image closes the hosting activity.
 * The image and name are refreshed from the app config on every resume, so config changes appear
 * when the screen comes back. The view references are bound in onCreateView, which runs before
 * onResume uses them.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.storage.GlideUtil;

public class HeaderFragment extends CoreFragment {

    static String TAG = "HeaderFragment";

    AppCompatImageView imageAppLogo;
    TextView textAppName;

    public HeaderFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_header, container, false);

        imageAppLogo = (AppCompatImageView) mView.findViewById(R.id.image_app_logo);
        textAppName = (TextView) mView.findViewById(R.id.text_app_name);

        onApplyEvent(mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ESDKConfig esdkConfig =ESdkProperties.self().getAppConfig();
        // With a null config the header keeps whatever its layout already shows.
        if(esdkConfig!=null){
            String icon = esdkConfig.getIcon();
            // Picks the image in this order: icon, then logo, then the bundled placeholder. A
            // value that is empty, or equals the resource base URL ignoring case, counts as
            // missing, so a bare base URL is never passed to Glide.
            if(!TextUtils.isEmpty(icon)&&!icon.equalsIgnoreCase(NetworkEndPoint.getRESOURCE_URL())){
                GlideUtil.makeCenterCrop(imageAppLogo, icon);
            }else{
                String logo = esdkConfig.getLogo();
                if(!TextUtils.isEmpty(logo)&&!logo.equalsIgnoreCase(NetworkEndPoint.getRESOURCE_URL())){
                    GlideUtil.makeCenterCrop(imageAppLogo, logo);
                }else{
                    GlideUtil.makeCenterCrop(imageAppLogo, R.drawable.ic_image_holder);
                }
            }

            textAppName.setText(esdkConfig.getName());
        }
    }

    private void onApplyEvent( View mView) {

        View imageView = mView.findViewById(R.id.image_view);
        // The image view may be absent from the layout; in that case no close action is set.
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getOwnActivity casts the host to UserActivity. Any exception from that cast
                    // or from finish is printed, and the tap has no other effect.
                    try {
                        getOwnActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected UserActivity getOwnActivity() {
        return (UserActivity) getActivity();
    }
}
