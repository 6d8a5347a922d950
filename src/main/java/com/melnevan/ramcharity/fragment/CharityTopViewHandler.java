/*
 * Rotates the top image pager of a CharityFragment on a 30-second timer. It holds the fragment
 * only weakly and drops every message once the fragment is gone. Every message first clears any
 * pending MSG_UPDATE_IMAGE, so at most one rotation step stays queued. An update message shows the
 * fragment's curTopPage, advances it and queues the next update. MSG_KEEP_SILENT pauses the
 * rotation and MSG_BREAK_SILENT resumes it.
 */
package com.melnevan.ramcharity.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 启动Handler的用途:
 * 1.响应
 * 2.更新某个view
 * 3.自动调用更新view
 * 4.延迟发送
 */
public class CharityTopViewHandler extends Handler{

    protected static final int  MSG_UPDATE_IMAGE = 1;
    protected static final int MSG_KEEP_SILENT = 2;
    protected static final int MSG_BREAK_SILENT = 3;
    protected static final int MSG_PAGE_CHANGED = 4;
    /**
     * Delay in milliseconds between automatic page changes, 30 * 1000 = 30000.
     */
    protected static final long MSG_DELAY = 30 * 1000;//30 秒

    private int currentItem = 0;
    private WeakReference<CharityFragment> weakReference;

    protected CharityTopViewHandler(WeakReference<CharityFragment> wk){
        weakReference = wk;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("Charity Handler","receive message " + msg.what);
        // The fragment may already be collected, so it is read fresh from the weak reference for
        // each message.
        CharityFragment fragment = weakReference.get();
        if (fragment == null){
            //Fragment已经回收，无需再处理UI了
            return ;
        }
        //检查消息队列并移除未发的消息
        if(fragment.handler.hasMessages(MSG_UPDATE_IMAGE)){
            // Clearing the queued update on every message lets MSG_KEEP_SILENT stop rotation by
            // doing nothing, and keeps MSG_BREAK_SILENT from queuing a second update next to an
            // old one.
            fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // Page 0 is shown without animation, which makes the jump from the last page back
                // to the first instant instead of scrolling back across every page.
                if(fragment.curTopPage == 0) {
                    fragment.mTopViewPager.setCurrentItem(fragment.curTopPage,false);
                }
                else {
                    fragment.mTopViewPager.setCurrentItem(fragment.curTopPage,true);
                }
                fragment.curTopPage++;
                // Wraps the index. With 4 images, page 3 becomes 4 % 4 = 0. An empty mImageList
                // makes this modulo throw ArithmeticException.
                fragment.curTopPage %= fragment.mImageList.size();
                fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                //只要不发送消息就暂停了
                break;
            case MSG_BREAK_SILENT:
                fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                //记录当前的页号
                currentItem = msg.arg1;
                break;
            default:
                break;
        }
    }


}
