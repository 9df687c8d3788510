/*
 * Runs a subclass's lazyLoad at most once, and only when the fragment has both its view and the
 * user's visibility. If the fragment is visible when it is created, the subclass's own call counts
 * as that load; otherwise the first later setUserVisibleHint(true) triggers it.
 */
package com.norrorix.work.store.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    //isPrepared: 视图已创建；isUserVisible: 对用户可见（默认可见，同getUserVisibleHint）；
    //isLoaded: 已在可见时执行过lazyLoad，之后不再调用
    protected boolean isPrepared, isUserVisible = true, isLoaded;
    protected Bundle savedState;

    protected abstract void lazyLoad();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        //子类在onActivityCreated末尾自己调用lazyLoad()，可见时那一次就是加载
        isLoaded |= isUserVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        // Before onActivityCreated, isPrepared is false, so an early visible hint only records the
        // visibility.
        if (isVisibleToUser && isPrepared && !isLoaded) {
            isLoaded = true;
            lazyLoad();
        }
    }
}
