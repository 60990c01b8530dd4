/*
 * Shows a member's profile: the name and phone from the launching intent's extras, the party
 * organization from the stored user when one exists, and a round default avatar. Tapping the phone
 * row places a call with ACTION_CALL when CALL_PHONE is granted; otherwise it asks PermissionsUtil
 * to request permissions.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.common.util.PermissionsUtil;
import cn.com.galrano.qinzhouparty.common.util.RoundBitmap;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_member_info)
public class MemberInfoActivity extends BaseActivity {

    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.member_info_name)
    private TextView member_info_name;
    @ViewInject(R.id.member_info_party_name)
    private TextView member_info_party_name;
    @ViewInject(R.id.member_info_phone)
    private TextView member_info_phone;
    @ViewInject(R.id.user_img)
    ImageView user_img;

    UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        bar_back_btn_OnClickListener();
    }

    private void initView() {
        userEntity = StoreParam.getUserEntity();
        // The intent must carry extras; the name and phone come only from them.
        member_info_name.setText(getIntent().getExtras().getString("name"));
        if (userEntity != null) member_info_party_name.setText(userEntity.getPartyOrgName());
        member_info_phone.setText(getIntent().getExtras().getString("phone"));
        // The bundled default picture is decoded and then cropped round.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_user_img);
        user_img.setImageBitmap(RoundBitmap.toRoundBitmap(bitmap));
    }

    private void bar_back_btn_OnClickListener() {
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Event(value = R.id.member_info_phone_ll)
    private void onEvent(View v) {
        switch (v.getId()) {
            case R.id.member_info_phone_ll:

                final Intent intent = new Intent(Intent.ACTION_CALL);
                // Dials whatever text the phone view currently shows.
                intent.setData(Uri.parse("tel:" + member_info_phone.getText()));

                int hasCallPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                // Without the permission, only the request is made and the prepared intent is not
                // started, so the user taps again after granting it.
                if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                    PermissionsUtil.checkAndRequestPermissions(this);
                } else {
                    startActivity(intent);
                }
                break;
        }
    }

    private static final int REQUEST_STATUS_CODE = 1;
    private static String[] PERMISSIONS_GROUP = new String[]{
            Manifest.permission.CALL_PHONE

    };
}
