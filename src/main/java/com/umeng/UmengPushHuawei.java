/*
 * Registers the application with Huawei push through HuaWeiRegister during application startup.
 */
package com.umeng;

import android.app.Application;
import android.util.Log;

import com.manager.service.SDKClass;

import org.android.agoo.huawei.HuaWeiRegister;

public class UmengPushHuawei extends SDKClass {
    private static final String TAG = "UmengPushHuawei";
    @Override
    public void applicationInit(Application application) {
        Log.d(TAG,"applicationInit");
        HuaWeiRegister.register(application);
    }
}
