/*
 * Generic base for data-bound fragments: it inflates the layout named by getLayoutId and builds
 * the view model whose class is the second type argument of the concrete subclass. It then hands
 * off to the subclass hooks. initObservers runs once, when the binding is first made, and initView
 * runs on every view creation. Subclasses can opt into EventBus and can receive handler messages
 * through processUIMessage.
 */
package com.solneto.xbqcore.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.solneto.xbqcore.utils.GenericSuperclassUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类
 */
public abstract class BaseFragment<TBinding extends ViewDataBinding, TViewModel extends BaseViewModel> extends Fragment implements SafeHandler.UIMessageCallback{
    /**
     * Kept when the view is recreated: once set, onCreateView returns its existing root instead of
     * inflating again.
     */
    public TBinding viewBinding;
    public TViewModel viewModel;

    /**
     * Created in onCreate with this fragment as its callback, so its messages arrive in
     * processUIMessage.
     */
    protected SafeHandler safeHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ARouter fills this fragment's annotated fields before any subclass code runs.
        ARouter.getInstance().inject(this);
        if (useEventBus()) {
            // Registration is delayed 100 ms, so an event posted in that window is missed; a
            // fragment destroyed by then is not registered.
            new Handler().postDelayed(() -> {
                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) EventBus.getDefault().register(BaseFragment.this);
            }, 100);
        }

        safeHandler = new SafeHandler(this);
        // Added as a lifecycle observer so the handler follows this fragment's lifecycle.
        getLifecycle().addObserver(safeHandler);
    }

    @Override
    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Subclasses return true to be registered with, and unregistered from, the default EventBus.
     */
    protected boolean useEventBus() {
        return false;
    }

    /**
     * 加载布局的id
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();


    /**
     * Does nothing by default; subclasses override it to handle messages sent through safeHandler.
     */
    @Override
    public void processUIMessage(Message msg) { }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (viewBinding == null) {
            viewBinding = DataBindingUtil.inflate(getLayoutInflater(), getLayoutId(), container, false);
            // Index 1 picks TViewModel, the second generic argument in the subclass declaration.
            Class<TViewModel> vmClazz = GenericSuperclassUtils.getActualTypeArgument(getClass(), 1);
            // Scoped to this fragment, so the same instance is returned across configuration
            // changes.
            viewModel = ViewModelProviders.of(this).get(vmClazz);
            initObservers();
        }
        return viewBinding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after each view creation, unlike initObservers, which runs only with the first
        // binding.
        initView();
    }

    /**
     * 初始化布局及控件
     */
    protected abstract void initView();

    /**
     * 初始化ViewModel的数据观察
     */
    protected abstract void initObservers();

}
