// Stand-in for JetpackMvvm's BaseVmActivity (me.hgj.jetpackmvvm): sets layoutId(), creates the view model of its type argument, then initView/createObserver/initData.
package me.hgj.jetpackmvvm.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel;
import me.hgj.jetpackmvvm.ext.GetViewModelExtKt;

public abstract class BaseVmActivity<VM extends BaseViewModel> extends AppCompatActivity {

    private VM mViewModel;

    public VM getMViewModel() {
        return mViewModel;
    }

    public void setMViewModel(VM viewModel) {
        mViewModel = viewModel;
    }

    public AppCompatActivity getMActivity() {
        return this;
    }

    public abstract int layoutId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void createObserver();

    public void initData() {
    }

    public abstract void showLoading(String message);

    public abstract void dismissLoading();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        mViewModel = createViewModel();
        registerUiChange();
        initView(savedInstanceState);
        createObserver();
        initData();
    }

    @SuppressWarnings("unchecked")
    private VM createViewModel() {
        return new ViewModelProvider(this).get((Class<VM>) GetViewModelExtKt.getVmClazz(this));
    }

    private void registerUiChange() {
        mViewModel.getLoadingChange().getShowDialog().observe(this, this::showLoading);
        mViewModel.getLoadingChange().getDismissDialog().observe(this, it -> dismissLoading());
    }

    /** Synthetic-view cache hook that the app's BaseActivity overrides. */
    public void _$_clearFindViewByIdCache() {
    }
}
