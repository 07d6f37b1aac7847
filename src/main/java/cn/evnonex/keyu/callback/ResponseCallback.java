package cn.evnonex.keyu.callback;

import android.content.Context;
import android.widget.Toast;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Base of every request callback. Made with a context, a failed request shows a short toast.
 */
public class ResponseCallback extends StringCallback {
    private Context context;

    public ResponseCallback() {
    }

    public ResponseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        e.printStackTrace();
        if (context != null) {
            Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String response, int id) {
    }
}
