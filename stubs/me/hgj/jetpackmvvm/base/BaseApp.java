// Stand-in for JetpackMvvm's BaseApp (me.hgj.jetpackmvvm): an Application holding the app-wide ViewModelStore.
package me.hgj.jetpackmvvm.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import me.hgj.jetpackmvvm.ext.lifecycle.KtxActivityManger;

public class BaseApp extends Application implements ViewModelStoreOwner {

    private ViewModelStore mAppViewModelStore;
    private ViewModelProvider.Factory mFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        // keeps the activity stack that KtxActivityManger reports
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) { KtxActivityManger.INSTANCE.pushActivity(activity); }
            @Override public void onActivityStarted(@NonNull Activity activity) { }
            @Override public void onActivityResumed(@NonNull Activity activity) { }
            @Override public void onActivityPaused(@NonNull Activity activity) { }
            @Override public void onActivityStopped(@NonNull Activity activity) { }
            @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
            @Override public void onActivityDestroyed(@NonNull Activity activity) { KtxActivityManger.INSTANCE.popActivity(activity); }
        });
    }

    @NonNull
    @Override
    public synchronized ViewModelStore getViewModelStore() {
        if (mAppViewModelStore == null) mAppViewModelStore = new ViewModelStore();
        return mAppViewModelStore;
    }

    /** App-scoped view models (shared by every screen). */
    public ViewModelProvider getAppViewModelProvider() {
        if (mFactory == null) mFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this);
        return new ViewModelProvider(this, mFactory);
    }
}
