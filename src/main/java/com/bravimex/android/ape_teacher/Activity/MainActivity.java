/*
 * Hosts the app's main screen: tab pages in a NoScrollViewPager under a bottom TabLayout, plus a
 * FlowingDrawer holding MenuListFragment. onCreate records whether this is the first launch and
 * asks for permissions when coarse location is missing. It then registers for EventBus events,
 * starts a background refresh of the stored teacher profile, builds the tabs and checks for
 * updates. When the profile refresh succeeds, it saves the user, rebuilds the views and updates
 * the menu on the UI thread. The static viewPager and SetPageIndex let other classes switch pages,
 * and EventBus events refresh the menu or send the user to login.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.bravimex.android.ape_teacher.Adapter.MainNavigationAdapter;
import com.bravimex.android.ape_teacher.Events.FirstRun;
import com.bravimex.android.ape_teacher.Events.MissLoginEvent;
import com.bravimex.android.ape_teacher.Events.UpdateUserEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.fragment.MenuListFragment;
import com.bravimex.android.ape_teacher.lib.CheckUpdate;
import com.bravimex.android.ape_teacher.lib.NoScrollViewPager;
import com.bravimex.android.ape_teacher.lib.Tools;
import com.bravimex.android.ape_teacher.lib.ZoomImageLoder;
import com.bravimex.android.ape_teacher.userdb.MyUser;
import com.apkfuns.logutils.LogUtils;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.previewlibrary.ZoomMediaLoader;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MainActivity extends AppCompatActivity{

    /**
     * 首页主界面系列
     */
    public static NoScrollViewPager viewPager; //用于第一次登陆的时候更换页面显示
    /**
     * allTab is filled from these fields while they are still null; initView later puts the real
     * tabs into its slots by position.
     */
    private static TabLayout.Tab firstPage , lessonPage, message, mypage;
    private static TabLayout.Tab[] allTab = {firstPage,lessonPage,message,mypage};
    /**
     * Icons are picked by tab position, and the plain and selected arrays pair up by index.
     */
    private static int[] ImgIDS = {R.drawable.icon_homepage, R.drawable.icon_lession, R.drawable.icon_main_message, R.drawable.icon_activity, R.drawable.icon_mypage};
    private static int[] ImgIDS_Selected = {R.drawable.icon_homepage_selected, R.drawable.icon_lession_selectes, R.drawable.icon_main_message_selected, R.drawable.icon_activity_selected, R.drawable.icon_mypage_selected};
    private static String[] tabTitles = {"课程","作业","消息"};

    private static MainNavigationAdapter mainNavigationAdapter;
    private TabLayout underTab;


    /**
     * Drawer
     */
    private FlowingDrawer mDrawer;
    private MenuListFragment mMenuFragment;

    public static double myLatitude,myLongitude;
    static public AMapLocation aMapLocation;
    /**
     * 设置界面元素
     */
    public static boolean isFirst; //用于判断启动页面是否第一次启动
    /**
     * Set at the end of initView even if the build threw, because the assignment comes after the
     * catch.
     */
    private boolean initFinish = false; //初始化是否完成
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // requestCode即所声明的权限获取码，在requestPermissions时传入
        System.out.println("requestCode = "+requestCode);
        // Only code 1, the code onCreate uses, is passed to the superclass; any other code is just
        // printed.
        if (requestCode == 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Any exception is printed and the remaining setup steps are skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_activity_layout);
            firstRun();
            mDrawer = (FlowingDrawer) findViewById(R.id.drawerlayout);
            mDrawer.setTouchMode(1);
            // All five permissions are requested together with code 1, but only when coarse
            // location is not granted; if it already is, nothing is requested.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
                        ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},1);
            }
            // Registration enables the updateUserInfo and ifMissLoginState subscribers; onDestroy
            // unregisters.
            EventBus.getDefault().register(this);
            ZoomMediaLoader.getInstance().init(new ZoomImageLoder());
            checkUserInfo();
            initView();
            CheckUpdate.checkUpdate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the view tree recursively and sets every ImageView descendant's bottom margin to 0,
     * then requests layout. If an ImageView's params are not MarginLayoutParams, the cast throws;
     * the error is caught and printed and ends the walk only at that level.
     */
    private void changeIconImageBottomMargin(ViewGroup layoutParent,int dip)
    {
        try {
            for( int i = 0 ;i < layoutParent.getChildCount() ; i++)
            {
                View view = layoutParent.getChildAt(i);
                if(view instanceof ViewGroup)
                {
                    changeIconImageBottomMargin((ViewGroup)view,dip);
                }
                else if( view instanceof ImageView)
                {
                    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                    mp.bottomMargin = 0;
                    view.requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing, so this activity and its
        // pages stay alive.
        moveTaskToBack(true);
    }

    /**
     * Empties both the disk and memory caches of the shared ImageLoader, then shows a success
     * toast.
     */
    public void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        Toasty.success(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
    }

    private void initView()
    {
        try {
            underTab = (TabLayout) findViewById(R.id.navigation_tablayout);

            mainNavigationAdapter = new MainNavigationAdapter(MainActivity.this.getSupportFragmentManager(),MainActivity.this);
            viewPager = (NoScrollViewPager)findViewById(R.id.main_viewpager);
            setupMenu();

            System.out.println("viewPager = "+viewPager);
            viewPager.setAdapter(mainNavigationAdapter);
            // Keeps up to three pages on each side alive, so switching tabs does not rebuild their
            // fragments.
            viewPager.setOffscreenPageLimit(3);
            // Creates one tab per adapter page, so the loop below runs once per page.
            underTab.setupWithViewPager(viewPager);
            for (int i = 0; i < underTab.getTabCount(); i++) {
                allTab[i] = underTab.getTabAt(i);
                if (null != allTab[i]) {
                    allTab[i].setIcon(ImgIDS[i]); //设置效果
                    allTab[i].setText(tabTitles[i]);
                }
            }
            // Page 0 is shown first, so its tab starts with the selected icon.
            allTab[0].setIcon(ImgIDS_Selected[0]); //设置第一张图片为选中状态
            changeIconImageBottomMargin(underTab, 0);

            viewPager.setNoScroll(true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Example: selecting page 1 gives tab 1 its selected icon and resets tabs 0
                    // and 2 to plain ones.
                    allTab[position].setIcon(ImgIDS_Selected[position]);
                    for (int i = 0; i < 3; i++) {
                        if (i != position) {
                            allTab[i].setIcon(ImgIDS[i]);
                        }
                    }
                    changeIconImageBottomMargin(underTab,0); //改变有些图标离得太远的问题
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setNoScroll(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initFinish = true;
    }

    /**
     * After a recreation the fragment manager may already hold the menu fragment, so it is reused;
     * a new one is added only when none is found.
     */
    private void setupMenu() {
        FragmentManager fm = getSupportFragmentManager();
        mMenuFragment = (MenuListFragment) fm.findFragmentById(R.id.id_container_menu);
        if (mMenuFragment == null) {
            mMenuFragment = new MenuListFragment();
            fm.beginTransaction().add(R.id.id_container_menu, mMenuFragment)
                    .commit();
        }
    }


    /**
     * 设置进入某个页面
     * @param index : 设置首页哪个fragment开启
     */
    public static void SetPageIndex(int index) {
        viewPager.setCurrentItem(index);
    }



    public static void method1(){
        System.out.println("I an method 1");
    }

    /**
     * "First" defaults to true. The first launch writes false with commit, which writes
     * synchronously, and sets isFirst; later launches leave isFirst as it stands.
     */
    private void firstRun()
    {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("FirstRun",MODE_PRIVATE);
            boolean first = sharedPreferences.getBoolean("First",true);
            if(first)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("First",false).commit();
                isFirst = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFirst()
    {
        // Tapping the target moves to page 4 and posts FirstRun(0) for subscribers.
        Tools.ShowFirstRun(this, underTab, "点击这里切换页面", null, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                MainActivity.viewPager.setCurrentItem(4);
                EventBus.getDefault().post(new FirstRun(0));
            }
        });
    }

    private void checkUserInfo()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Runs on a worker thread. If the request, JSON parsing, a missing key or an
                    // empty MyUser table throws, the catch prints it and nothing is saved, because
                    // save() is never reached.
                    String resultJson = MyUntil.get().GetMessage(MainActivity.this.getResources().getString(R.string.apeUrl)+"/api/teacher");
                    LogUtils.e(resultJson);
                    JSONObject jsonObject = new JSONObject(resultJson);
                    // Updates the first stored MyUser; with no stored user, get(0) throws and the
                    // update is skipped.
                    MyUser aUserInfo = DataSupport.findAll(MyUser.class).get(0);
                    aUserInfo.setContact(jsonObject.getString("contact"));
                    // The account name is taken from the JSON "id" field.
                    aUserInfo.setAccountName(jsonObject.getString("id"));
                    aUserInfo.setAge(jsonObject.getInt("age"));
                    aUserInfo.setRealName(jsonObject.getString("realName"));
                    aUserInfo.setPhotoUrl(jsonObject.getString("photoUrl"));
                    aUserInfo.setMale(jsonObject.getBoolean("male"));
                    aUserInfo.save();
                    // After saving, the views are rebuilt and the menu shows the new profile; both
                    // steps touch views, so they run on the UI thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initView();
                            mMenuFragment.updateUserinfoToView();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserEvent updateUserEvent)
    {
        mMenuFragment.updateUserinfoToView();
    }

    public void openLeftView()
    {
        mDrawer.toggleMenu();
    }

    /**
     * A lost login opens LoginActivity and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ifMissLoginState(MissLoginEvent missLoginEvent)
    {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Calls DeleteMessage on the session URL before unregistering from EventBus.
        MyUntil.get().DeleteMessage(getResources().getString(R.string.apeUrl)+"/api/session");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
