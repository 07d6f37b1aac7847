/*
 * Shows the signed-in user's name and avatar, or a login prompt, and routes taps to the app's
 * account screens. In onCreateView, views are found both by the injector and by initViews, and
 * bindListeners then attaches this fragment to four of them. onResume re-reads the application's
 * user each time the fragment returns, so changes made on other screens appear. The enabled state
 * of the name button doubles as the logged-out flag that onClick checks before opening the profile
 * screen.
 */
package cn.evnonex.keyu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.ChePiaoH5Activity;
import cn.evnonex.keyu.activites.LoginActivity;
import cn.evnonex.keyu.activites.mycenter.ContactusActivity;
import cn.evnonex.keyu.activites.mycenter.MyJiFenActivity;
import cn.evnonex.keyu.activites.mycenter.SettingActivity;
import cn.evnonex.keyu.activites.mycenter.UserInfoActivity;
import cn.evnonex.keyu.activites.mycenter.ZhangHaoBindActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

import com.squareup.picasso.Picasso;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled by ViewInjector.injectViews; visible only while the application holds no user.
     */
    @BindView(id = R.id.view_unlogin)
    private View unloginView;


    private View settingView;
    private View contactUsView;
    private ImageView avatarView;
    private Button nameButton;

    /**
     * Must run after initViews, since the four fields are null until then.
     */
    private void bindListeners() {
        nameButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        settingView.setOnClickListener(this);
    }

    private void loadAvatar(UserBean.ExtraBean.AvatarBean avatarBean) {
        String url = "https://app-server.example/upload/" + avatarBean.getFile_key() + ".jpg";
        // fit() defers the request until avatarView has been measured and scales the image to its
        // bounds; the default avatar shows while loading and on failure.
        Picasso.with(getActivity())
                .load(url)
                .fit()
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .into(avatarView);
    }

    private void showUserInfo(UserBean mUserBean) {
        UserBean.ExtraBean extra = mUserBean.getExtra();
        // Without extra data, the name set by onResume stays and the avatar is left as it was.
        if (extra == null) return;

        String nickname = extra.getNickname();
        if (nickname != null) {
            // Overrides the account name that onResume just set, so a user who has both shows the
            // nickname.
            nameButton.setText(nickname);
        }

        UserBean.ExtraBean.AvatarBean avatar = extra.getAvatar();
        // An uploaded avatar takes precedence and the avatarurl string is used only when there is
        // no avatar object; with neither, the current image is kept.
        if (avatar != null) {
            loadAvatar(avatar);
        } else if (extra.getAvatarurl() != null) {
            Log.e("getAvatarurl",extra.getAvatarurl());
            Picasso.with(getActivity())
                    .load(extra.getAvatarurl())
                    .fit()
                    .placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default)
                    .into(avatarView);
        }
    }

    private void initViews(View rootView) {
        nameButton = rootView.findViewById(R.id.btn_name);
        avatarView = rootView.findViewById(R.id.riv_avatar);
        contactUsView = rootView.findViewById(R.id.ll_contactus);
        settingView = rootView.findViewById(R.id.ll_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_usercenter, container, false);
        ViewInjector.injectClicks(this, view);
        ViewInjector.injectViews(this, view);
        initViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyuApplication mApplication = (KeyuApplication) getActivity().getApplication();
        // Disabling the name button while signed in stops it from opening the login screen, and
        // onClick reads this state back.
        if (mApplication.user != null) {
            unloginView.setVisibility(View.GONE);
            nameButton.setText(mApplication.user.getName());
            nameButton.setEnabled(false);
            showUserInfo(mApplication.user);
        } else {
            unloginView.setVisibility(View.VISIBLE);
            nameButton.setEnabled(true);
            nameButton.setText("点击登录");
            // Resets the image so a previous user's avatar does not stay visible after logout.
            avatarView.setImageResource(R.drawable.avatar_default);
        }
    }

    @OnClick(ids = {2131689747, 2131689745, 2131689750, 2131689746})
    @Override
    public void onClick(View v) {
        KeyuApplication mApplication = (KeyuApplication) getActivity().getApplication();
        switch (v.getId()) {

            case R.id.btn_name:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.riv_avatar:
                // Any one of these three conditions blocks the profile screen and shows a toast
                // instead; for example, a stored user whose requestToken is null gets the message
                // that the account was signed in elsewhere.
                if (nameButton.isEnabled() || mApplication.user == null || mApplication.requestToken == null) {
                    Toast.makeText(mApplication, "您的账号在别处登录了", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;
            // This case and the others not wired by bindListeners run only if the injector
            // registers this fragment for those views.
            case R.id.ll_chepiao:
                ChePiaoH5Activity.start(getActivity());
                break;
            case R.id.ll_myjifen:
                // The points screen needs a request token; without one, only a toast is shown.
                if (mApplication.requestToken == null) {
                    Toast.makeText(mApplication, "您还未登录，请先进行登录操作", Toast.LENGTH_SHORT).show();
                } else {
                    MyJiFenActivity.launch(getActivity());
                }
                break;
            case R.id.ll_bindzhanghao:
                ZhangHaoBindActivity.start(getActivity());
                break;
            case R.id.ll_contactus:
                startActivity(new Intent(getActivity(), ContactusActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // Tapping the logged-out overlay both warns and opens the login screen.
            case R.id.view_unlogin:
                Toast.makeText(getActivity(), "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }
}
