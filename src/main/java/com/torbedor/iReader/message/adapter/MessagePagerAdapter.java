package com.torbedor.iReader.message.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.message.fragment.MessageCommonFragment;

import java.util.List;

/**
 * 消息中心的ViewPager适配器：每页是一个手动挂载的消息列表Fragment的View, 标题取其Tab名
 */
public class MessagePagerAdapter extends PagerAdapter {

    private List<MessageCommonFragment> mFragments;

    public MessagePagerAdapter(List<MessageCommonFragment> fragments) {
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mFragments.get(position).getView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getPageName();
    }
}
