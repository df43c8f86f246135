package com.torbedor.iReader.message.fragment;

import android.os.Bundle;

import com.torbedor.iReader.message.adapter.MessageAdapter;
import com.torbedor.iReader.message.data.NavItem;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;

/**
 * 消息中心的一个通知列表Tab, 类型和标题取自服务端下发的Tab数据
 */
public class MessageCommonFragment extends MessageBaseFragment {

    protected static final String KEY_TAB = "tab";

    public static MessageCommonFragment newInstance(NavItem tab) {
        MessageCommonFragment fragment = new MessageCommonFragment();
        fragment.setArguments(tabArguments(tab));
        return fragment;
    }

    protected static Bundle tabArguments(NavItem tab) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TAB, tab);
        return bundle;
    }

    protected NavItem getTab() {
        return (NavItem) getArguments().getSerializable(KEY_TAB);
    }

    /**
     * MessageFragment builds and drives every tab by hand; each tab asks for its first page once
     * its views exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public String getTypeKey() {
        return getTab().key;
    }

    @Override
    public int getMessageType() {
        return 1;
    }

    @Override
    protected MessageAdapter createAdapter() {
        return new MessageAdapter(getActivity(), mPresenter.mData);
    }

    @Override
    public String getPageName() {
        return getTab().title;
    }

    /**
     * 清空本Tab的全部消息
     */
    public void clear() {
        mPresenter.clearMsg(getTypeKey());
    }
}
