/*
 * Lets a user type feedback, watch its character count and send it, and offers two support
 * contacts: the phone number can be dialled after a confirm dialog, and the QQ number is copied to
 * the clipboard. onCreate inflates the layout, fills the @BindView fields, looks up the two
 * contact views, attaches the counter and then wires the @OnClick handler, so every field is set
 * before a listener uses it. Sending passes the login token held on the application object and the
 * text to ApiRequest.sendFeedback, and the screen closes only when the reply is non-null.
 */
package cn.evnonex.keyu.activites.mycenter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.utils.ApiRequest;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.OnClick;
import cn.evnonex.keyu.inject.ViewInjector;

public class ContactusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by ViewInjector.injectViews in onCreate and null before that, so watchTextCount must
     * run after injection.
     */
    @BindView(id = R.id.et_feedback)
    private EditText feedbackInput;
    @BindView(id = R.id.tv_textcount)
    private TextView textCountView;

    /**
     * Looked up by findKefuViews rather than injected; the click handlers read the text these
     * views display, so the layout's text is what gets dialled or copied.
     */
    private TextView kefuQqText; //客服QQ
    private TextView kefuPhoneText; //客服电话

    /**
     * Only onTextChanged does any work: it writes the current length into textCountView on every
     * edit. Pasting "hello" into an empty box sets the counter to 5.
     */
    private void watchTextCount(){
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The count includes spaces, but submitFeedback trims, so a box holding three
                // spaces shows 3 and is still refused as empty.
                textCountView.setText(""+charSequence.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Starts this screen from any Context without extras.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, ContactusActivity.class);
        context.startActivity(intent);
    }

    private void findKefuViews(){
        kefuQqText = findViewById(R.id.tv_kfqq);
        kefuPhoneText = findViewById(R.id.tv_kfphone);
    }

    @Override
    @OnClick(ids={R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_confirm: {
                submitFeedback();
                break;
            }
        }
    }
    /** 提交反馈 */
    private void submitFeedback(){
        // Because of the trim, whitespace-only input is treated as empty.
        String feedback = feedbackInput.getText().toString().trim();
        if("".equals(feedback)){
            Toast.makeText(this, "请输入你的建议信息", Toast.LENGTH_SHORT).show();
            return;
        }
        KeyuApplication application = (KeyuApplication)this.getApplication();
        // A null token means the user is not logged in, and no request is sent.
        if(application.requestToken == null){
            Toast.makeText(this, "请先登录后操作", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiRequest.sendFeedback(this, application.requestToken, feedback, new ApiRequest.ApiCallback() {
            @Override
            public void onError() {
                Toast.makeText(ContactusActivity.this, "发送失败，请检查网络状况或者稍候再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responseStr) {
                // A null reply leaves the screen open with no message, so the user can send again.
                if(responseStr != null){
                    Toast.makeText(ContactusActivity.this, "感谢您的反馈，我们正在处理您的反馈消息", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
    //点击返回
    public void contanctusClickKefuBack(View v){
        onBackPressed();
    }
    //点击客服电话
    public void contanctusClickKefuPhone(View v){
        // The number is the trimmed text of the phone view and is shown as the dialog message.
        final String phone = kefuPhoneText.getText().toString().trim();
        new AlertDialog.Builder(this).setTitle("联系客服").setMessage(phone)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_DIAL opens the dialer with "tel:" plus the number filled in and
                        // lets the user place the call, so no call permission is needed here.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Left empty because the dialog closes by itself when either button is
                    // pressed.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create()
                .show();
    }
    //点击客服QQ
    public void contanctusClickKefuQQ(View v){
        final String textContent = kefuQqText.getText().toString().trim();
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
        cmb.setText(textContent); //复制文本到粘贴板
        // A toast built with its constructor needs a view set before show; an image is used
        // instead of text and centred on screen to confirm the copy.
        Toast toast = new Toast(this);
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.yl_copysuccess);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        // setContentView must come before injection and findViewById, and click injection comes
        // last, after the listeners' fields exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        ViewInjector.injectViews(this, getWindow().getDecorView());
        findKefuViews();
        watchTextCount();
        ViewInjector.injectClicks(this, getWindow().getDecorView());
    }
}
