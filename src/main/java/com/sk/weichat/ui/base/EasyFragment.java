/*
 * Base for fragments built from a layout id. onAttach fetches the shared CoreManager, and
 * onCreateView inflates inflateLayoutId() without attaching it. onActivityCreated then passes the
 * subclass a flag that is true only on the first call for this fragment object. findViewById
 * searches the inflated root, so it works only after onCreateView.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base fragment: inflates inflateLayoutId() and tells the subclass whether its view is set up for
 * the first time.
 */
public abstract class EasyFragment extends Fragment implements View.OnClickListener {
    protected CoreManager coreManager;
    private View mRootView;
    private boolean isFirst = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        coreManager = CoreManager.getInstance(context);
    }

    protected abstract int inflateLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(inflateLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is cleared only after the subclass call. A view rebuilt later for the same
        // fragment object, such as one coming back from the back stack, gets isFirst false and can
        // skip one-time setup.
        onActivityCreated(savedInstanceState, isFirst);
        isFirst = false;
    }

    protected abstract void onActivityCreated(Bundle savedInstanceState, boolean isFirst);

    public <T extends View> T findViewById(int id) {
        // Before onCreateView, mRootView is null and this throws a NullPointerException.
        return mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }
}
