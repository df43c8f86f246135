/*
 * Parses the HTTP reply for bubble info and passes it to BubbleTip. Event 0 only clears the
 * request flag. Event 5 carries the reply text as JSON, and a reply with code 0 becomes a
 * showBubble call, whose main-thread task clears the flag itself. Any other code, or any exception
 * while parsing, falls through to resetRequesting, so a failed reply does not block the next
 * fetch.
 */
package com.torbedor.iReader.ui.view;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

class BubbleInfoCallback implements OnHttpEventListener
{
    final BubbleTip owner;

    BubbleInfoCallback(BubbleTip owner)
    {
        this.owner = owner;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel task, int eventType, Object param)
    {
        switch(eventType) {
        case 0:
            owner.resetRequesting();
            break ;

        case 5:
            try {
                JSONObject jsonObj = new JSONObject((String) param);

                int code = jsonObj.optInt("code", -1);
                if (code == 0)
                {
                    JSONObject body = jsonObj.optJSONObject("body");
                    // flushTime becomes the next fetch interval in seconds via setIntervalSeconds;
                    // a missing value gives 0, which is raised to the one-second minimum.
                    int flushTime = body.optInt("flushTime", 0);
                    JSONObject json = body.optJSONObject("bubbleInfo");

                    String title = "";
                    String content = "";
                    String url = "";
                    int closeTime = 0;
                    int busType = 0;

                    // Without bubbleInfo, title and content stay empty, so ShowBubbleTask only
                    // updates the interval and shows nothing.
                    if (null != json)
                    {
                        url = json.optString("url", "");
                        closeTime = json.optInt("closeTime", 0);
                        busType = json.optInt("busType", 0);
                        JSONObject bContent = json.optJSONObject("bContent");
                        if (null != bContent)
                        {
                            title = bContent.optString("title", "");
                            content = bContent.optString("content", "");
                        }
                    }

                    // prepend a blank to a title ending with a colon
                    if (1 == busType && title.endsWith("："))
                    {
                        title = " " + title;
                    }

                    // show bubble
                    owner.showBubble(title,
                           content,
                           url,
                           closeTime,
                           flushTime,
                           busType);

                    break ;
                }
            } catch (Exception e) {}
                // falls through:

            owner.resetRequesting();
            break ;
        }
    }
}
