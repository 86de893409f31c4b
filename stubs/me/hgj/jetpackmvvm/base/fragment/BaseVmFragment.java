// Stand-in for JetpackMvvm's BaseVmFragment (me.hgj.jetpackmvvm): inflates layoutId(), creates the view model of its type argument, then initView/createObserver/initData.
package me.hgj.jetpackmvvm.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel;
import me.hgj.jetpackmvvm.ext.GetViewModelExtKt;

public abstract class BaseVmFragment<VM extends BaseViewModel> extends Fragment {

    private VM mViewModel;
    private AppCompatActivity mActivity;
    private boolean mFirstResume = true;

    public VM getMViewModel() {
        return mViewModel;
    }

    public void setMViewModel(VM viewModel) {
        mViewModel = viewModel;
    }

    public AppCompatActivity getMActivity() {
        return mActivity;
    }

    public void setMActivity(AppCompatActivity activity) {
        mActivity = activity;
    }

    public abstract int layoutId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void createObserver();

    public void initData() {
    }

    /** Called once, on the first onResume. */
    public void lazyLoadData() {
    }

    public abstract void showLoading(String message);

    public abstract void dismissLoading();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFirstResume = true;
        mViewModel = createViewModel();
        initView(savedInstanceState);
        createObserver();
        registerUiChange();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstResume) {
            mFirstResume = false;
            lazyLoadData();
        }
    }

    @SuppressWarnings("unchecked")
    private VM createViewModel() {
        return new ViewModelProvider(this).get((Class<VM>) GetViewModelExtKt.getVmClazz(this));
    }

    private void registerUiChange() {
        mViewModel.getLoadingChange().getShowDialog().observe(getViewLifecycleOwner(), this::showLoading);
        mViewModel.getLoadingChange().getDismissDialog().observe(getViewLifecycleOwner(), it -> dismissLoading());
    }
}
