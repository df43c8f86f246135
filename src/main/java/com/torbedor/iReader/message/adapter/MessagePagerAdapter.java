package com.torbedor.iReader.message.adapter;

import android.view.View;

import com.torbedor.iReader.message.fragment.MessageCommonFragment;
import com.torbedor.iReader.ui.adapter.ViewPagesAdapter;

import java.util.List;

/**
 * 消息中心的ViewPager适配器：每页是一个手动挂载的消息列表Fragment的View, 标题取其Tab名
 */
public class MessagePagerAdapter extends ViewPagesAdapter<MessageCommonFragment> {

    public MessagePagerAdapter(List<MessageCommonFragment> fragments) {
        super(fragments);
    }

    @Override
    protected View getPageView(MessageCommonFragment fragment) {
        return fragment.getView();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).getPageName();
    }
}
