/*
 * Base fragment that builds its root view once through createContentView and keeps it, then calls
 * setUpViews on every onCreateView. It also keeps the host activity as a Context and forwards
 * user-visibility hints to onVisibilityChanged.
 */
package com.branetix.extramessage.bili.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /** 创建Fragment时依附的Activity */
    private Context hostContext;

    /** 根视图 */
    private View rootView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Set here every time. onAttach and onCreateView fill it only when it is still null.
        hostContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (hostContext == null) {
            hostContext = getActivity();
        }

        // The cached view is returned again when the fragment's view is recreated, so setUpViews
        // must cope with running more than once on the same views.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
        }

        setUpViews();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (hostContext == null) {
            hostContext = getActivity();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwarded after the base call. The hook does nothing unless a subclass overrides it.
        onVisibilityChanged(isVisibleToUser);
    }

    protected void onVisibilityChanged(boolean visible) {

    }

    // abstract methods

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    public abstract void setUpViews();

    /**
     * 在根视图中查询子View
     *
     * @param id 子View的资源Id
     * @return 找到的子View，根视图尚未创建时为null
     */
    public View findViewInRoot(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

}
