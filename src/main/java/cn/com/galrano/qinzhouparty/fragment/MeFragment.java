/*
 * Shows the signed-in member's profile page with name, organization, app version and a round
 * avatar, plus entries that open other screens or start an update check. The avatar is a PNG named
 * after the member ID in an app folder on external storage; if that file is missing it is
 * downloaded there, and a bundled default image is shown if the download fails. Changing the
 * avatar chains three activity results: gallery or camera, then the system crop screen, then
 * saving the returned bitmap to that same file and uploading it with the member ID. An update
 * check creates CheckUpdates with the handler, whose messages open a new-version dialog; that
 * dialog asks for storage permission if needed, and the permission result resumes the download.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.AboutActivity;
import cn.com.galrano.qinzhouparty.activity.EditPasswordActivity;
import cn.com.galrano.qinzhouparty.activity.FragmentActivityMsg;
import cn.com.galrano.qinzhouparty.activity.MemberDuesHistoryActivity;
import cn.com.galrano.qinzhouparty.bean.HeadImgBean;
import cn.com.galrano.qinzhouparty.common.util.DialogUtils;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.RoundBitmap;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.download.CheckUpdates;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_layout)
public class MeFragment extends BaseFragment{


    @ViewInject(R.id.head_title)
    TextView head_title;                          //标题栏
    @ViewInject(R.id.user_name)
    TextView user_name;                           //用户名
    @ViewInject(R.id.PartyOrgName)
    TextView PartyOrgName;                        //个人信息-组织名称
    @ViewInject(R.id.user_img)
    ImageView user_img;                           //用户头像
    @ViewInject(R.id.about_us_ll)
    RelativeLayout about_us_ll;                   //关于我们
    @ViewInject(R.id.my_msg_ll)
    RelativeLayout my_msg_ll;                     //我的消息
    @ViewInject(R.id.new_release_ll)
    RelativeLayout new_release_ll;                //版本信息
    @ViewInject(R.id.app_version_tv)
    TextView app_version_tv;                      //app版本号
    @ViewInject(R.id.due_history_ll)
    RelativeLayout due_history_ll;                //党费缴纳记录
    @ViewInject(R.id.edit_passwd_ll)
    RelativeLayout edit_passwd_ll;                //修改密码


    /*跳转到相册*/
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    /*跳转到相机*/
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    /*返回结果*/
    private static final int CODE_RESULT_REQUEST = 0xa2;
    //头像名称
    private String image_file_name;
    //图片裁剪需要的输出参数，X和Y分别代表宽和高
    private static int output_X = 200;
    /**
     * Both sizes are passed to the crop screen as outputX and outputY, which gives a 200 by 200
     * result together with the 1:1 aspect ratio.
     */
    private static int output_Y = 200;
    /**
     * Holds the most recent cropped bitmap from setImageToHeadView; it is saved to disk and also
     * shown in rounded form.
     */
    private Bitmap photo;
    /**
     * Read from StoreParam in initView; the member ID, name, organization and face image URL used
     * throughout come from it.
     */
    UserEntity userEntity;
    //动态申请文件存取权限
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 900;


    /**
     * Stays null until the version entry is tapped; the handler cases and the permission result
     * both call into it, so they depend on that tap having happened first.
     */
    private CheckUpdates checkUpdates;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

    }

    private void initView() {
        userEntity = StoreParam.getUserEntity();
        // The member ID fixes the avatar file name; member 42, for example, gives 42.png both for
        // the camera output and for the saved avatar.
        image_file_name = userEntity.getPartyMemberID() + ".png";
        head_title.setVisibility(View.GONE);
        user_name.setText(userEntity.getName());
        PartyOrgName.setText(userEntity.getPartyOrgName());
        //获取版本信息
        String pkName = getActivity().getPackageName();
        // The version name fills a formatted string resource; if the package lookup fails, only a
        // toast is shown and the text view keeps its layout value.
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
            app_version_tv.setText(getString(R.string.app_version_tv,versionName));
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.showShort(getContext(), "未设置版本名称");
        }
        getLoadHeadImage();
    }

    private void getLoadHeadImage() {
        // The same root, app folder and file name are rebuilt in setImageToHeadView and
        // mkdirAndSavePhoto, so loading, saving and uploading all refer to one file.
        String strSDCardPath = getHeadImageSavePath();
        File path = new File(strSDCardPath + "/" + "cn.com.galrano.qinzhouparty");
        File file = new File(path, image_file_name);
        // When a cached file exists it is decoded and rounded locally and no network call is made.
        if(file.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Bitmap roundBitmap = RoundBitmap.toRoundBitmap(bitmap);
            user_img.setImageBitmap(roundBitmap);
        }else {
            String userHeadImgDownLoadUrl = userEntity.getFaceImgPath();
            // The download writes straight to the cache file, so on the next initView the file
            // exists and the download is skipped.
            XUtil.DownLoadFile(userHeadImgDownLoadUrl, file.getPath(), new MyCallBack<File>() {
                @Override
                public void onSuccess(File result) {
                    super.onSuccess(result);

                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    Bitmap roundBitmap = RoundBitmap.toRoundBitmap(bitmap);
                    user_img.setImageBitmap(roundBitmap);
                    Log.i("faceImgDownload", "success user HeadImg DownLoad!");

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // On failure the bundled default picture is rounded and shown; nothing is
                    // written to disk, so the next visit tries the download again.
                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                            R.mipmap.default_user_img);
                    Bitmap roundBitmap = RoundBitmap.toRoundBitmap(bitmap);
                    user_img.setImageBitmap(roundBitmap);
                    Log.e("faceImgDownload-err", ex.toString());

                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == MeFragment.WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Only the first grant result is checked, which matches the single permission
            // requested in updateDialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUpdates.gotoDownload();
            } else {
                ToastUtils.showLong(getContext(), "取消权限会导致下载失败哦。\n重新开启请打开手机设置-应用管理，找到本应用开启“存储”权限。");
            }
        }

    }

    /**
     * Receives results from CheckUpdates: what 1 opens the update dialog with its message and what
     * 2 reports that the app is already current. Any other value is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment is detached are dropped, because getString
            // and getContext below need an attached fragment.
            if (!isAdded()) return;
            switch (msg.what) {
                // 发现新版本
                case 1:
                    updateDialog(checkUpdates.getUpdateMessage());
                    break;
                // 已是最新版本
                case 2:
                    DialogUtils.AlertDialogWithPositiveButton(getContext(),
                            getString(R.string.update_dialog_title),
                            getString(R.string.already_latest));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * xUtils binds clicks from all six listed views to this one method, and the method branches on
     * the clicked view's id.
     */
    @Event({R.id.user_img, R.id.edit_passwd_ll, R.id.due_history_ll,
            R.id.my_msg_ll, R.id.new_release_ll, R.id.about_us_ll})
    private void onEvent(View view) {
        switch (view.getId()) {
            case R.id.user_img:
                showChooseDialog();
                break;
            case R.id.edit_passwd_ll:
                IntentUtils.startActivity(getContext(), EditPasswordActivity.class);
                break;
            case R.id.due_history_ll:
                IntentUtils.startActivity(getContext(), MemberDuesHistoryActivity.class);
                break;
            case R.id.my_msg_ll:
                IntentUtils.startActivity(getContext(), FragmentActivityMsg.class);
                break;
            case R.id.new_release_ll:
                // Each tap creates a new CheckUpdates with the handler, and results come back as
                // what 1 or 2; the field keeps the latest instance for the later download step.
                checkUpdates = new CheckUpdates(getContext(), handler);
                break;
            case R.id.about_us_ll:
                IntentUtils.startActivity(getContext(), AboutActivity.class);
                break;
        }
    }

    /**
     * 选择图片途径弹窗
     */
    private void showChooseDialog() {


        // The order of the items must match the which values handled below: index 0 is the gallery
        // and index 1 is the camera.
        final String[] choice_items = new String[]{getString(R.string.change_head_img_from_gallery),
                getString(R.string.change_head_img_from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.change_head_img))
                .setItems(choice_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*");           //设置文件类型
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
                            }
                            break;
                            case 1: {
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The full-size image path is passed to the camera only when
                                // external storage is mounted; the camera branch of
                                // onActivityResult reads the same path back.
                                if (hasSdcard()) {
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), image_file_name)));
                                }
                                startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
                            }
                            break;
                            default:
                                break;
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 接收从相册或相机选择完图片后的返回图片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A cancel at any of the three steps (gallery, camera or crop) shows the same toast and
        // ends the chain.
        if (resultCode == Activity.RESULT_CANCELED) {
            ToastUtils.showLong(getContext(), getString(R.string.cancel_head_photo_set));
            return;
        } else {
            switch (requestCode) {
                //如果是直接从相册获取
                case CODE_GALLERY_REQUEST: {
                    // The gallery URI goes straight to cropping, and the crop result returns later
                    // under CODE_RESULT_REQUEST.
                    cropRawPhoto(intent.getData());     //将uri作为参数进入
                }
                break;
                //如果是调用相机拍照时
                case CODE_CAMERA_REQUEST: {
                    if (hasSdcard()) {
                        // This reads the file that the camera app wrote through EXTRA_OUTPUT in
                        // showChooseDialog.
                        File temp_file = new File(Environment.getExternalStorageDirectory(), image_file_name);
                        cropRawPhoto(Uri.fromFile(temp_file));
                    } else {
                        ToastUtils.showLong(getContext(), getString(R.string.no_sdcard));
                    }
                }
                break;
                //取得裁剪后的图片
                case CODE_RESULT_REQUEST: {
                    // Because the crop intent set return-data, the cropped bitmap comes back in
                    // this intent's extras.
                    if (intent != null) {
                        setImageToHeadView(intent);
                    }
                }
                break;
                default:
                    break;

            }
            // The superclass is called only for results that were not cancelled, because the
            // cancel branch returns first.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * android 原生类裁剪图片
     * 开启Intent系统自带裁剪程序
     */
    public void cropRawPhoto(Uri uri) {
        // Starts the system crop action with a 1:1 aspect ratio and 200 by 200 output, and asks
        // through return-data for the bitmap to be placed in the result extras under data, where
        // setImageToHeadView reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //裁剪宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪输出大小
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CODE_RESULT_REQUEST); //开启intent, 返回结果码

    }

    /**
     * 将存储的图片设置给一个imageview,并上传到服务器
     */
    private void setImageToHeadView(Intent intent) {
        Bundle extras = intent.getExtras();  //如果调用相机，可以从该Extras里找到data信息
        if(extras != null){
            //得到的只是图片的缩略图
            this.photo = extras.getParcelable("data");
            // The bitmap must be saved before it is shown or uploaded, because the upload sends
            // the saved file and not the bitmap in memory.
            if (!saveBitmapIntoPhoneStorage(photo)) {
                ToastUtils.showLong(getContext(), getString(R.string.fail_head_photo_save));
                return;
            }
            Bitmap bm_bitmap = RoundBitmap.toRoundBitmap(photo);
            user_img.setImageBitmap(bm_bitmap);
            //将新上传的头像图片上传到服务器
            String url = "http://203.0.113.10:8211/Service/UploadHeadService.ashx";
            // The request body is JSON with method, params (holding the member ID) and id. It is
            // sent as the form field data, with the avatar file as faceImgFile.
            JSONObject params = new JSONObject();
            try {
                params.put("method", "UploadHeadImg");
                params.put("params", StringUtils.createDataRequestJsonObject("PartyMemberID", userEntity.getPartyMemberID() + ""));
                params.put("id",StringUtils.getJsonId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, Object> map = new HashMap<>();
            map.put("data", params.toString());
            // The path is rebuilt exactly as in mkdirAndSavePhoto so that the file written a
            // moment ago is the one uploaded.
            String strSDCardPath = getHeadImageSavePath();
            File path = new File(strSDCardPath + "/" + "cn.com.galrano.qinzhouparty");
            File file = new File(path, image_file_name);
            map.put("faceImgFile", file);

            XUtil.UpLoadFile(url, map, new MyCallBack<HeadImgBean>() {

                @Override
                public void onSuccess(HeadImgBean result) {
                    super.onSuccess(result);
                    // On success a toast confirms the change. On failure the server message is
                    // stored as the shared error entity and logged, and no toast is shown here.
                    if (result.getSuccess()) {
                        ToastUtils.showLong(getContext(), getString(R.string.success_head_photo_set));
                    } else {
                        //服务器返回失败信息
                        ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                        StoreParam.setErrorEntity(errorEntity);
                        Log.e("faceImgUpload-err", result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("faceImgUpload-err", ex.toString());
                }
            });
        }
    }

    /**
     * 将头像图片保存到手机存储
     */
    public boolean saveBitmapIntoPhoneStorage(Bitmap photo){
        Log.e("photo_to_save", "photo_to_save");
        String strSDCardPath = getHeadImageSavePath();
        return mkdirAndSavePhoto(strSDCardPath,photo);
    }

    //获取头像图片存储路径
    private String getHeadImageSavePath() {
        // SECONDARY_STORAGE is tried first. If it lists several paths, only the part before the
        // first colon is kept, so /storage/sdcard1:/storage/usbotg becomes /storage/sdcard1. If
        // that directory does not exist, or the variable is unset or empty, primary external
        // storage is used when it is mounted; otherwise the value is returned unchanged.
        String strSDCardPath = System.getenv("SECONDARY_STORAGE");
        if (strSDCardPath == null || strSDCardPath.length() == 0){
            if (hasSdcard()) strSDCardPath = Environment.getExternalStorageDirectory().getPath();
        }else {
            if (strSDCardPath.contains(":")) strSDCardPath = strSDCardPath.substring(0, strSDCardPath.indexOf(":"));
            File externalFilePath = new File(strSDCardPath);
            if (!externalFilePath.exists() && hasSdcard()){strSDCardPath = Environment.getExternalStorageDirectory().getPath();}
        }
        return strSDCardPath;
    }

    //创建或查询图片目录并保存头像图片
    private boolean mkdirAndSavePhoto(String strSDCardPath,Bitmap photo) {
        try {
            // The app folder sits under the chosen root. The result of mkdirs is not checked, and
            // if the folder cannot be created, opening the stream throws an IOException and the
            // method returns false.
            File path = new File(strSDCardPath + "/" + "cn.com.galrano.qinzhouparty");

            if (!path.exists()) {
                path.mkdirs();
            }
            File img_file = new File(path, image_file_name);
            // Opening the stream replaces any earlier avatar file with the same name.
            FileOutputStream fOut = new FileOutputStream(img_file);
            // PNG is lossless, so compress ignores the quality value of 90. The finally block
            // closes the stream even if flush throws, and that exception still reaches the catch
            // and yields false.
            try {
                /**把位图的压缩信息写入到一个指定的输出流中**/
                photo.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                /**调用flush（）方法，更新BufferStream**/
                fOut.flush();
            } finally {
                /**结束OutputStream**/
                fOut.close();
            }
            return true;
        }catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }

    }

    /**
     * 判断外部存储是否已挂载
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as available, so read-only or removed storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 更新 弹窗警告提示
     *
     * @param updateMessage 提示内容
     */
    private void updateDialog(String updateMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(updateMessage);
        builder.setTitle("更新提示");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permission is checked when the button is pressed. Without it, a request
                        // is made and the download continues from onRequestPermissionsResult
                        // through doNext; with it, the download starts at once.
                        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                        } else {
                            checkUpdates.gotoDownload();
                        }

                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
