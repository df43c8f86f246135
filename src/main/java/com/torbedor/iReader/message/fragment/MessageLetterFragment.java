package com.torbedor.iReader.message.fragment;

import com.torbedor.iReader.message.data.NavItem;

/**
 * 消息中心的信件(私信)Tab
 */
public class MessageLetterFragment extends MessageCommonFragment {

    public static MessageLetterFragment newLetterInstance(NavItem tab) {
        MessageLetterFragment fragment = new MessageLetterFragment();
        fragment.setArguments(tabArguments(tab));
        return fragment;
    }

    @Override
    public int getMessageType() {
        return 2;
    }
}
