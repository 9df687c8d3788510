/*
 * Binds each introduction entry's title and content into the given row layout, which must contain
 * title_text and content_text.
 */
package com.norrorix.work.store.adapter.work;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.WorkIntroduceInfo;

import java.util.ArrayList;

/**
 * 作品介绍：标题和内容
 */
public class IntroAdapter extends BaseQuickAdapter<WorkIntroduceInfo, BaseViewHolder> {

    public IntroAdapter(int layoutResId, ArrayList<WorkIntroduceInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkIntroduceInfo item) {
        helper.setText(R.id.title_text, item.mTitle)
                .setText(R.id.content_text, item.mContent);
    }
}
