/*
 * Shows the account-binding layout; start opens it from any Context, and the back handler only
 * calls onBackPressed.
 */
package cn.evnonex.keyu.activites.mycenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;

public class ZhangHaoBindActivity extends BaseActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context,ZhangHaoBindActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhang_hao_bind);
    }
    public void zhanghaobindClickBack(View view) {
        onBackPressed();
    }
}
