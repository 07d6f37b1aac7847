/*
 * Hosts the main screen: a bottom RadioGroup of tabs that swaps fragments inside a single
 * container. Tab positions index the fragments list, except position 1, which reverts the
 * selection and opens GameH5Activity instead. The fragment swap hides every added fragment, adds
 * the target if needed, then shows it in one transaction. Tapping the home tab while it is already
 * active refreshes KuaikeFragment and spins its icon. Back first exits full-screen video, then
 * needs a second press within two seconds to leave. On tab 2 it walks the BookFragment web view's
 * history.
 */
package cn.evnonex.keyu.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.fragments.BookFragment;
import cn.evnonex.keyu.fragments.GameFragment;
import cn.evnonex.keyu.fragments.KuaikeFragment;
import cn.evnonex.keyu.fragments.UserCenterFragment;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Five drawables each; updateTabIcons reads entries 0 and 1 for tab slots 0 and 1, and entries
     * 3 and 4 for slots 2 and 3.
     */
    private static int[] homeIcons = {R.drawable.home , R.drawable.found , R.drawable.shop , R.drawable.dynamic , R.drawable.my};
    private static int[] homeIconsSelected = {R.drawable.home_pre , R.drawable.found_pre , R.drawable.shop_pre , R.drawable.dynamic_pre , R.drawable.my_pre};
    @BindView(id = R.id.iv0)
    private ImageView homeIcon;
    @BindView(id = R.id.iv1)
    private ImageView foundIcon;
    @BindView(id = R.id.iv3)
    private ImageView shopIcon;
    @BindView(id = R.id.iv4)
    private ImageView dynamicIcon;
    @BindView(id = R.id.rb0)
    private RadioButton homeTab;

    /**
     * Set by a first back press and cleared 2000 ms later; a second press while it is true exits.
     */
    private boolean exitPending = false;
    /**
     * Last tab shown as a fragment. Position 1 never becomes current, because it reverts to this
     * value.
     */
    private int currentTab = 0;
    private Handler handler = new Handler();
    /**
     * Gates the home tap refresh; only the delayed task in the tab listener sets it to true.
     */
    private boolean homeTabActive = true;
    /**
     * Shows the selected drawable on the icon for the given tab and the normal one on the other
     * three. Example: currentTab 3 gives homeIcon home, foundIcon found, shopIcon dynamic and
     * dynamicIcon my_pre.
     */
    private void updateTabIcons(int currentTab) {
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    if (currentTab == 0) {
                        homeIcon.setImageResource(homeIconsSelected[0]);
                    } else {
                        homeIcon.setImageResource(homeIcons[0]);
                    }
                    break;
                case 1:
                    if (currentTab == 1) {
                        foundIcon.setImageResource(homeIconsSelected[1]);
                    } else {
                        foundIcon.setImageResource(homeIcons[1]);
                    }
                    break;
                case 2:
                    if (currentTab == 2) {
                        shopIcon.setImageResource(homeIconsSelected[3]);
                    } else {
                        shopIcon.setImageResource(homeIcons[3]);
                    }
                    break;
                case 3:
                    if (currentTab == 3) {
                        dynamicIcon.setImageResource(homeIconsSelected[4]);
                    } else {
                        dynamicIcon.setImageResource(homeIcons[4]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses homeTab and homeIcon, so it must run after ViewInjector has filled them in onCreate.
     */
    private void setupHomeTabAnimation() {
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有首页处于选中状态时点击才进行动画刷新操作
                if(homeTabActive){
                    //刷新界面
                    ((KuaikeFragment)fragments.get(0)).refreshCurrentPage();
                    // Pivots at 0.5 of the icon's own width and height, so it spins in place one
                    // full turn.
                    RotateAnimation rotate = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // 持续时间2秒钟
                    rotate.setDuration(2000);
                    rotate.setInterpolator(new BounceInterpolator());
                    homeIcon.startAnimation(rotate);
                }

            }
        });
    }

    private List<Fragment> fragments;
    /**
     * Only the first fragment is attached here; the others are added lazily by the tab listener
     * the first time they are selected.
     */
    private void initFragments(){
        fragments = new ArrayList<>();
        fragments.add(new KuaikeFragment());
        fragments.add(new GameFragment());
        fragments.add(new BookFragment());
        fragments.add(new UserCenterFragment());
        //动态添加
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = fragments.get(0);
        if (!fragment.isAdded()) {
            transaction.add(R.id.rl_modulefragemnt, fragment);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    private RadioGroup tabGroup ;
    
    private void bindTabs(){
        tabGroup = findViewById(R.id.rg_main);
        setupTabListener();
    }

    private void setupTabListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Converts the checked id to its child position, which doubles as the index into
                // fragments.
                int index = group.indexOfChild(group.findViewById(checkedId));
                if(index == 0){
                    //延迟开启首页的点击刷新
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            homeTabActive = currentTab == 0;
                        }
                    },500);
                }else{
                    homeTabActive = false;
                }
                //游戏页单独打开
                if(index == 1){
                    //回到之前选中的tab
                    tabGroup.check(tabGroup.getChildAt(currentTab).getId());
                    startActivity(new Intent(MainActivity.this , GameH5Activity.class));
                }else{
                    currentTab = index;
                    updateTabIcons(index);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    //当前tab对应的fragment
                    Fragment fragment = fragments.get(currentTab);

                    int size = fragments.size();

                    // Hiding every attached fragment keeps exactly one visible, whichever tab was
                    // shown before.
                    for (int i = 0; i < size; i++) {
                        Fragment fragmentvisible = fragments.get(i);
                        if (fragmentvisible.isAdded()) {//已添加的先隐藏
                            transaction.hide(fragmentvisible);
                        }
                    }

                    if (!fragment.isAdded()) {
                        transaction.add(R.id.rl_modulefragemnt, fragment);
                    }

                    //显示
                    transaction.show(fragment);
                    transaction.commit();
                }

            }
        });
    }

    /**
     * Returns true when a full-screen video player consumed the back press.
     */
    public boolean handleFullScreenBack(){
        return StandardGSYVideoPlayer.backFromWindowFull(this);
    }

    /**
     * Example: a press at 0 s shows the toast, and one at 1.5 s exits. A press at 2.5 s instead
     * finds the flag already cleared and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if(!handleFullScreenBack()){
            //退出应用
            if(exitPending){
                super.onBackPressed();
            }else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
                Toast.makeText(this, "2秒内，再按一次返回桌面", Toast.LENGTH_SHORT).show();
                exitPending = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //注入带注解的视图
        ViewInjector.injectViews(this, getWindow().getDecorView());
        // The fragment list must exist before the tab listener can switch fragments.
        initFragments();
        bindTabs();
        setupHomeTabAnimation();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back presses on tab 2 are intercepted; other keys and tabs fall through to the
        // default handling.
        if (currentTab == 2 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab != 2) {
                return super.onKeyDown(keyCode, event);
            }
            WebView webView = ((BookFragment) fragments.get(currentTab)).getWebView();
            if (webView.canGoBack()) {

                // LOAD_CACHE_ELSE_NETWORK makes the previous page load from cache when available.
                // Returning true consumes the key while web history remains.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
