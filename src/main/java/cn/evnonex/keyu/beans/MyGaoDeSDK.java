/*
 * Finds the device's city with the AMap location client and reports it to one listener; it also
 * maps a city name onto an entry of a city list. onStartDingWei asks for fine location permission,
 * and once it is granted, startLocation replaces the shared static client and starts updates every
 * 2 seconds. onLocationChanged passes the city to locationSuccess and stops the client after the
 * first success. Each failure calls locationFailed and leaves the client running. stopLocation is
 * static, so any caller can end and release whichever client is current.
 */
package cn.evnonex.keyu.beans;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.xiaosu.lib.permission.OnRequestPermissionsCallBack;
import com.xiaosu.lib.permission.PermissionCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyGaoDeSDK implements AMapLocationListener {
    private Context context;
    /**
     * Static, so one client is shared by all instances. Each startLocation stops and replaces it
     * and stopLocation clears it.
     */
    private static AMapLocationClient mlocationClient;
    private LocationListener mLocationListener;

    /**
     * Both callbacks are called from onLocationChanged; locationSuccess receives
     * AMapLocation.getCity() unchanged.
     */
    public interface LocationListener {
        void locationSuccess(String cityName);

        void locationFailed();
    }

    public MyGaoDeSDK(Context context) {
        this.context = context;

    }

    /**
     * 根据定位得到的城市名在城市列表中查找对应城市
     *
     * @param cityName
     */
    public static SortModel amaToSortData(String cityName, List<SortModel> sortModels) {
        // A one-character name matches only a one-character entry with the same text. A longer
        // name matches the first entry of two or more characters that starts with the same two
        // characters. The list order decides between several matches, and an empty name or no
        // match returns the fallback below. cityName must be non-null.
        int length = cityName.length();
        if (length == 1) {
            for (SortModel sortModel : sortModels) {
                String name = sortModel.getName();
                int sortNameLength = name.length();
                if (sortNameLength == 1) {
                    if (cityName.equals(name)) {
                        return sortModel;
                    }
                }
            }
        } else if (length > 1) {
            for (SortModel sortModel : sortModels) {
                String name = sortModel.getName();
                int sortNameLength = name.length();
                if (sortNameLength == 1) {
                    continue;
                }
                // Only the first two characters are compared, so "ABC" matches an entry "ABX" but
                // not "AC".
                if (cityName.substring(0, 2).equals(name.substring(0, 2))) {
                    return sortModel;
                }
            }
        }
        // Fallback for no match; this code sets only its name.
        SortModel sortModel = new SortModel();
        sortModel.setName("定位失败");
        return sortModel;
    }


    /**
     * Always begins with stopLocation, so a new start never leaves the previous client running.
     * The new client reports to this instance, even if another instance started the old one.
     */
    private void startLocation() {
        //先停止并释放仍在定位的上一个客户端
        stopLocation();
        //工作类的初始化
        mlocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位，已在定位时先停止
        if (mlocationClient.isStarted()) {
            mlocationClient.stopLocation();
        }
        // Updates then arrive every 2000 ms until a success stops the client or stopLocation is
        // called.
        mlocationClient.startLocation();
    }

    /**
     * 停止定位辅助类
     */
    public static void stopLocation() {
        //停止定位并释放客户端引用
        if (mlocationClient != null) {
            // onDestroy releases the stopped client. Nulling the field makes later calls do
            // nothing until startLocation creates a new client.
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    /**
     * 定位
     *
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 is the only case treated as success. A non-null location with any other
            // code goes to locationFailed and is logged.
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                if (mLocationListener != null) {
                    mLocationListener.locationSuccess(amapLocation.getCity());
                }
                // Stopping here limits each start to one locationSuccess call. On failure the
                // client keeps running, so locationFailed can fire again every interval.
                if (mlocationClient != null) {
                    if (mlocationClient.isStarted()) {
                        mlocationClient.stopLocation();
                    }
                }
            } else {
                if (mLocationListener != null) {
                    mLocationListener.locationFailed();

                }
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        } else {
            // A null location also counts as a failure, but there is no error code to log.
            if (mLocationListener != null) {
                mLocationListener.locationFailed();
            }
        }
    }

    /**
     * 开始定位
     */
    public void onStartDingWei() {
        // Location starts only inside onGrant. On denial only a toast is shown, and the listener
        // gets no call.
        PermissionCompat.create(context)
                .permissions("android.permission.ACCESS_FINE_LOCATION")
                .explain("需要定位权限获取地址信息").retry(true)
                .callBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onDenied(String permission, boolean retry) {
                        Toast.makeText(context, "需要定位权限获取地址信息，授权失败，请手动获取", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGrant() {
                        startLocation();
                    }
                }).build().request();

    }

    /**
     * Must be set before results arrive; with no listener, results are dropped, though a success
     * still stops the client.
     */
    public void setmLocationListener(LocationListener mLocationListener) {
        this.mLocationListener = mLocationListener;
    }

}
