package cn.evnonex.keyu.activites;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompat activity, so screens have the support fragment manager and
 * show v7 AlertDialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
