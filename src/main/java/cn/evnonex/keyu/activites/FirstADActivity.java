/*
 * Shows an ad image taken from the ZixunBean passed in the "zixun" extra, then opens MainActivity
 * after three seconds unless the user taps the image. A tap opens ADInfoActivity for the same item
 * instead. With no extra, it forwards to MainActivity at once without showing anything.
 */
package cn.evnonex.keyu.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.kuaike.ADInfoActivity;
import cn.evnonex.keyu.beans.ZixunBean;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.utils.ImageLoader;

import java.util.List;

public class FirstADActivity extends BaseActivity implements View.OnClickListener {

    private ZixunBean zixun;

    @BindView(id = R.id.iv_img)
    private ImageView imageView;

    private Handler handler = new Handler();
    /**
     * Cleared only by a tap. This stops the timed jump from also opening MainActivity in the gap
     * before this screen is destroyed.
     */
    private boolean autoJump = true;

    @Override
    @OnClick(ids = R.id.iv_img)
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_img:
                // autoJump is passed before it is cleared, so ADInfoActivity receives its current
                // value, which is true on a first tap.
                ADInfoActivity.startAsFirstAd(this, zixun, autoJump);
                autoJump = false;
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_first_ad);


        zixun = getIntent().getParcelableExtra("zixun");
        if (zixun == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {

            ViewInjector.injectViews(this, getWindow().getDecorView());
            ViewInjector.injectClicks(this, getWindow().getDecorView());
            showAdImage();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoJump) {
                        startActivity(new Intent(FirstADActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the 3 s are up, by back for example, cancels the jump to MainActivity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads only the first picture. If the extra, its _all part or the picture list is null or
     * empty, the view stays without an image.
     */
    private void showAdImage() {
        final ZixunBean.ExtraBean extra = zixun.getExtra();
        if (extra != null) {
            ZixunBean.ExtraBean.AllBean aLL = extra.get_all();
            if (aLL != null) {
                List<String> pics = aLL.getPics();
                if (pics != null && pics.size() > 0) {
                    ImageLoader.loadImage(this, pics.get(0), imageView);
                }
            }
        }
    }

    public static void start(Context context, ZixunBean zixun) {
        Intent intent = new Intent(context, FirstADActivity.class);
        intent.putExtra("zixun", zixun);
        context.startActivity(intent);
    }
}
