/*
 * Runs the slide-out menu: its header shows the current user's name and avatar, and two menu items
 * pick a lesson before opening a lesson-specific screen. Both items start ChooseLessionActivity
 * for a result, and onActivityResult forwards the returned lessionId to ApprovalAFLActivity or
 * ShowAllStudentActivity depending on the request code. Tapping the avatar starts a chain: open an
 * image document, resolve it to a file, crop it to a 200x200 square into crop_image.jpg, then on a
 * worker thread save the bytes on the stored user, post UpdateUserEvent and upload the file. The
 * crop output location passes from startPhotoZoom to the result handler through the static
 * cropImageUri.
 */
package com.bravimex.android.ape_teacher.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.android.ape_teacher.Activity.ApprovalAFLActivity;
import com.bravimex.android.ape_teacher.Activity.ChooseLessionActivity;
import com.bravimex.android.ape_teacher.Activity.ShowAllStudentActivity;
import com.bravimex.android.ape_teacher.Events.UpdateUserEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.lib.CircleImageView;
import com.bravimex.android.ape_teacher.lib.DBTools;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.lib.UriToPath;
import com.bravimex.android.ape_teacher.userdb.MyUser;
import com.apkfuns.logutils.LogUtils;
import com.fingerth.supdialogutils.SYSDiaLogUtils;

import java.io.File;
import java.io.IOException;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 *
 * 用于展示滑动菜单的Fragment.
 */
public class MenuListFragment extends Fragment {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the four flows apart by
     * these values: 2, 160, 102 and 119.
     */
    private static final int CROP_PICTURE = 2;
    /**
     * Written by startPhotoZoom and read when the crop result returns. Because it is static, every
     * instance of this fragment shares it, and the last value set wins.
     */
    private static Uri cropImageUri;

    private CircleImageView userAvatar;
    private TextView username_menu;

    private static final int CODE_GALLERY_REQUEST = 160;

    private static final int ASKLEAVECHOOSESTUDENTCODE = 102;

    private static final int CONNECTWITHPARENT = 119;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void resetVmPolicy() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any crop intent can be sent, so the relaxed policy is already in place.
        resetVmPolicy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Storage write permission is needed for crop_image.jpg on external storage. The
            // request goes through the activity with code 101, so its result is not delivered to
            // this fragment.
            for (String per : mPermissionList){
                int i = getActivity().checkSelfPermission(per);
                if (i != PackageManager.PERMISSION_GRANTED){
                    getActivity().requestPermissions(mPermissionList,101);
                }
            }
        }
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        NavigationView leftView = (NavigationView) view.findViewById(R.id.leftView);
        // The avatar and name views live in the navigation header at index 0, not in the fragment
        // layout itself.
        userAvatar = (CircleImageView) leftView.getHeaderView(0).findViewById(R.id.left_view_userimg);
        username_menu = (TextView) leftView.getHeaderView(0).findViewById(R.id.main_menu_username);
        // Fills the header right after the views are found; the avatar click listener is attached
        // in the same call.
        updateUserinfoToView();
        leftView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Both items open the same lesson chooser; only the request code decides which
                // screen onActivityResult opens next.
                if (R.id.nav_ASK_FOR_LEAVE == item.getItemId()){
                    Intent intent = new Intent(getActivity(),ChooseLessionActivity.class);
                    startActivityForResult(intent,ASKLEAVECHOOSESTUDENTCODE);
                }else if (item.getItemId() == R.id.nav_CONNTECT_PARENT){
                    Intent intent = new Intent(getActivity(),ChooseLessionActivity.class);
                    startActivityForResult(intent,CONNECTWITHPARENT);
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });

        return view;

    }

    public void updateUserinfoToView() {
        try{
            // Reads the current user through DBTools. Any failure, such as a null real name, is
            // caught below and leaves the header partly filled.
            MyUser user = DBTools.getNowUser();
            LogUtils.w(user);
            String username = user.getRealName();
            // An empty real name shows the placeholder 未填写用户名.
            username_menu.setText(username.equals("")?"未填写用户名":username);
            Tools.get(getActivity()).GetImg(user.getPhotoUrl(),userAvatar);
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseHeadImageFromGallery();
                    // Runs right after the picker intent is sent, before any image has been
                    // chosen, so it reloads the avatar as it is then.
                    Tools.getMyAvatorForUser(userAvatar);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogUtils.w(data);
        // Canceled or failed results skip all handling and go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case CODE_GALLERY_REQUEST:
                    if (data != null) {
                        String path = UriToPath.getPath(getActivity(), data.getData());
                        System.out.println("data.getData().getPath() = " + data.getData().getPath());
                        File imageFile = new File(path);
                        System.out.println("file.exists() = " + imageFile.getAbsolutePath());
                        startPhotoZoom(Uri.fromFile(imageFile));
                    }
                    break;

                // 裁剪完成后获取头像文件
                case CROP_PICTURE:
                    // The crop intent sets return-data to false, so the image is read from the
                    // file behind cropImageUri, not from this intent.
                    if (data != null) {
                        // Decoding, the database save and the upload block, so they run on a
                        // worker thread. Only dialog, event and view work is posted back to the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    File imageFile = new File(cropImageUri.getPath());
                                    // Updates the first stored MyUser row, which is assumed here
                                    // to be the signed-in user.
                                    MyUser user = DataSupport.findFirst(MyUser.class);
                                    user.setUserAvator(Tools.BitmapToBytes(BitmapFactory.decodeFile(imageFile.getAbsolutePath())));
                                    // The avatar bytes are saved locally first, so the update event
                                    // and the reload show them. The progress dialog stays until
                                    // PostFile returns.
                                    user.save();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog opens only after the local save and
                                            // closes after the upload returns or fails.
                                            SYSDiaLogUtils.showProgressDialog(getActivity(),SYSDiaLogUtils.SYSDiaLogType.DefaultTpye);
                                            EventBus.getDefault().post(new UpdateUserEvent());
                                            Tools.getMyAvatorForUser(userAvatar);
                                        }
                                    });
                                    // The cropped file is uploaded under the current user's
                                    // account name.
                                    MyUntil.get().PostFile(getResources().getString(R.string.apeUrl)+"/api/teacher/avator/"+ DBTools.getNowUser().getAccountName() , imageFile);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SYSDiaLogUtils.dismissProgress();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On any failure, whether decoding, saving or uploading, the
                                    // dialog is closed and the error toast 头像更新失败 is shown.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SYSDiaLogUtils.dismissProgress();
                                            Toasty.error(getActivity(), "头像更新失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                    break;

                // Forwards the lessionId returned by ChooseLessionActivity to the leave-approval
                // screen.
                case ASKLEAVECHOOSESTUDENTCODE: {
                    Intent intent = new Intent(getActivity(),ApprovalAFLActivity.class);
                    intent.putExtra("lessionId",data.getStringExtra("lessionId"));
                    startActivity(intent);
                }
                    break;
                case CONNECTWITHPARENT:{
                    // Same lesson hand-off as above, but the result opens the student list.
                    Intent intent = new Intent(getActivity(),ShowAllStudentActivity.class);
                    intent.putExtra("lessionId",data.getStringExtra("lessionId"));
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
        // Runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a system crop request for uri. Its output goes to a fixed file on external storage,
     * and the result returns with code CROP_PICTURE.
     */
    public void startPhotoZoom(Uri uri) {

        try {
            File cropImageFile = new File(Environment.getExternalStorageDirectory(), "crop_image.jpg");
            try {
                // Deleting and recreating the file gives the crop activity a fresh empty target;
                // if creation fails, the IOException is printed and the request is still sent.
                if (cropImageFile.exists()) {
                    cropImageFile.delete();
                }
                cropImageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            cropImageUri = Uri.fromFile(cropImageFile);

            System.out.println("cropImageUri = " + cropImageUri.getPath());
            // Uses the system crop action with square aspect, 200x200 output, JPEG format and no
            // returned bitmap, so the cropped image exists only in the EXTRA_OUTPUT file.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //请求临时读权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cropImageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, CROP_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();
        // 设置文件类型
        intentFromGallery.setType("image/*");
        // Opens the system document picker limited to images; the chosen Uri comes back under
        // CODE_GALLERY_REQUEST.
        intentFromGallery.setAction(Intent.ACTION_OPEN_DOCUMENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }
}
