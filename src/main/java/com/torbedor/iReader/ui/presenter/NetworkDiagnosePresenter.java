/*
 * Runs a fixed chain of network checks and shows each outcome on the diagnose fragment: it finds
 * the DNS server, resolves the server host for the link row and again for the CDN row, then
 * fetches a resource for each row. startTasks builds one listener-backed task per check and queues
 * the tasks in that order on an OrderedTaskExecutor. The listeners share the flags
 * isDNSServerTaskSuccess and isDiagnoseSuccess and the field mDNSServerTaskTime. They post view
 * updates to APP.getCurrHandler() and check isViewAttached before touching the fragment. A failed
 * lookup cancels and removes its matching HTTP task, and when the executor reports completion the
 * combined verdict is shown.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.DNSLookupTask;
import com.torbedor.iReader.networkDiagnose.task.DNSServerTask;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.HttpTask;
import com.torbedor.iReader.networkDiagnose.task.OrderedTaskExecutor;
import com.torbedor.iReader.networkDiagnose.task.SimpleSafeTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenShotUtils;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

/**
 * isDiagnoseSuccess starts true and the code only ever sets it to false, so once any check fails
 * the verdict stays false for this presenter, even across further startTasks calls.
 */
public class NetworkDiagnosePresenter extends FragmentPresenter<NetworkDiagnoseFragment> {

    public static final int DELAYTASKTIME = 1000;

    /***
     * 整个诊断结果
     */
    private boolean isDiagnoseSuccess = true;

    /**
     * DNSServerTask的请求结果
     */
    private boolean isDNSServerTaskSuccess = true;

    /**
     * These fields are reassigned on each startTasks call, and the listeners read them when they
     * run, so a handler such as the link lookup failure acts on whichever mLinkHttpTask is current
     * at that moment.
     */
    private DNSServerTask mDNSServerTask;
    private DNSLookupTask mLinkDNSLookupTask;
    private DNSLookupTask mCDNDNSLookupTask;
    private HttpTask mLinkHttpTask;
    private HttpTask mCDNHttpTask;

    /**
     * Created lazily and reused by later runs. The lookup failure handlers call removeTask on it,
     * so it must exist before any task reports back; startTasks creates it before start().
     */
    private OrderedTaskExecutor mOrderedTaskExecutor;

    /**
     * The finish listener sets this directly rather than through the handler, so it can read true
     * just before the final result text appears.
     */
    private boolean isDiagnoseFinish;

    /**
     * Holds the DNS server task's duration. The success path sets it inside a posted runnable and
     * the failure path sets it directly. The link lookup reuses it as the time for the DNS server
     * row.
     */
    private long mDNSServerTaskTime = 0;

    public NetworkDiagnosePresenter(NetworkDiagnoseFragment view) {
        super(view);
    }

    /**
     * Returns 0 until the DNS server task has reported a time.
     */
    public long getmDNSServerTaskTime() {
        return mDNSServerTaskTime;
    }

    public boolean isDiagnoseFinish() {
        return isDiagnoseFinish;
    }

    /**
     * Cancels the two lookups and the two HTTP requests when the fragment's view goes away; any
     * updates still posted afterwards are skipped by the isViewAttached checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //释放资源
        if (mLinkDNSLookupTask != null) {
            mLinkDNSLookupTask.cancel();
        }
        if (mCDNDNSLookupTask != null) {
            mCDNDNSLookupTask.cancel();
        }
        if (mLinkHttpTask != null) {
            mLinkHttpTask.cancel();
        }
        if (mCDNHttpTask != null) {
            mCDNHttpTask.cancel();
        }
    }

    /**
     * 开始Task
     */
    public void startTasks() {
        // The setters must run before the puts below, because each put passes the field that its
        // setter has just assigned.
        setDNSServerTask();
        setLinkDNSLookUpTask();
        setCDNDNSLookUpTask();
        setLinkHttpTask();
        setCDNHttpTask();

        if (mOrderedTaskExecutor == null) {
            mOrderedTaskExecutor = new OrderedTaskExecutor();
        }

        // The queue order is DNS server, link lookup, CDN lookup, link HTTP, CDN HTTP, so each
        // HTTP task sits behind the lookup whose failure handler may remove it.
        mOrderedTaskExecutor.finishedListener(new MyTasksfinishListener())
                .put(mDNSServerTask)
                .put(mLinkDNSLookupTask)
                .put(mCDNDNSLookupTask)
                .put(mLinkHttpTask)
                .put(mCDNHttpTask)
                .start();
    }

    /**
     * 设置DNSServerTask的行为
     */
    private void setDNSServerTask() {
        mDNSServerTask = new DNSServerTask(new DiagnoseTask.TaskListener<DNSServerResult>() {

            @Override
            public void onSuccess(final DNSServerResult result) {
                if (result != null) {
                    // A later link lookup overwrites the DNS server row only when this flag is
                    // false, that is, when this task failed or returned a null result.
                    isDNSServerTaskSuccess = true;
                    //更新UI界面
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The duration is stored inside the posted runnable, so other
                            // listeners see it only after the handler has run it.
                            mDNSServerTaskTime = result.getTime();
                            if (isViewAttached()) {
                                getView().setDNServerSucessResult(mDNSServerTaskTime, result.getDnsServer());
                            }
                        }
                    });
                } else {
                    isDNSServerTaskSuccess = false;
                }

            }

            @Override
            public void onFailed(DiagnoseException e) {
                isDNSServerTaskSuccess = false;
                // No UI update happens here. The link lookup fills in the DNS server row later,
                // with its own address on success or as a failure on error.
                mDNSServerTaskTime = e.getTime();
            }
        });
    }


    /**
     * 设置Link域名解析的行为
     */
    private void setLinkDNSLookUpTask() {
        mLinkDNSLookupTask = new DNSLookupTask(new DiagnoseTask.TaskListener<DNSDiagnoseResult>() {

            @Override
            public void onSuccess(final DNSDiagnoseResult result) {
                if (result != null) {
                    //更新UI
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                if (!isDNSServerTaskSuccess) {//如果DNS服务器请求失败，更新错误信息为第一个DNS解析成功的结果
                                    // The row keeps mDNSServerTaskTime as its time but shows the
                                    // resolved link address in place of a DNS server.
                                    getView().setDNServerSucessResult(mDNSServerTaskTime, result.getAddress());
                                }
                                getView().setLinkDNSLookUpResult(result.getTime(), result.getAddress(), true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(final DiagnoseException e) {
                isDiagnoseSuccess = false;
                //取消该任务
                mLinkHttpTask.cancel();
                // After this cancel and removal the link HTTP row gets no HTTP result, and
                // isDiagnoseSuccess is already false for the verdict.
                mOrderedTaskExecutor.removeTask(mLinkHttpTask);
                //更新UI
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (!isDNSServerTaskSuccess) {
                                // In this case the DNS server row reports failure with the
                                // lookup's elapsed time, not with mDNSServerTaskTime.
                                getView().setDNSServerFailResult(e.getTime());
                            }
                            getView().setLinkDNSLookUpResult(e.getTime(), null, false);
                        }
                    }
                });
            }
        }, android.net.Uri.parse(com.torbedor.iReader.app.URL.URL_SERVER).getHost());//Link的域名: the app's servers (URL.URL_SERVER)
    }

    /**
     * 设置CDN域名解析的行为
     */
    private void setCDNDNSLookUpTask() {
        mCDNDNSLookupTask = new DNSLookupTask(new DiagnoseTask.TaskListener<DNSDiagnoseResult>() {

            @Override
            public void onSuccess(final DNSDiagnoseResult result) {
                if (result != null) {
                    //更新UI界面
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().setCDNDNSLookUpResult(result.getTime(), result.getAddress(), true);
                            }
                        }
                    });
                }

            }

            @Override
            public void onFailed(DiagnoseException e) {
                isDiagnoseSuccess = false;
                //取出该任务
                mCDNHttpTask.cancel();
                // This works like the link lookup failure, but the DNS server row is left alone
                // because only the link lookup fills that row in.
                mOrderedTaskExecutor.removeTask(mCDNHttpTask);
                //更新UI
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().setCDNDNSLookUpResult(e.getTime(), null, false);
                        }
                    }
                });
            }
        }, android.net.Uri.parse(com.torbedor.iReader.app.URL.URL_SERVER).getHost());//CDN的域名: the app's servers (URL.URL_SERVER)
    }

    /**
     * 设置Link Http请求的行为
     */
    private void setLinkHttpTask() {
        mLinkHttpTask = new HttpTask(new DiagnoseTask.TaskListener<HttpDiagnoseResult>() {

            @Override
            public void onSuccess(final HttpDiagnoseResult result) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (result != null) {
                                String res = result.getResponse();
                                // Only a body that equals "ok" after trimming counts as success:
                                // "ok\n" passes, while "OK" or an empty body is reported as
                                // failed. The link lookup's isSucceed value is passed along with
                                // the result.
                                if (!TextUtils.isEmpty(res) && TextUtils.equals(res.trim(), "ok")) {
                                    getView().setHttpLinkResult(result.getTime(),
                                            mLinkDNSLookupTask.isSucceed(), true);
                                } else {
                                    isDiagnoseSuccess = false;
                                    getView().setHttpLinkResult(result.getTime(),
                                            mLinkDNSLookupTask.isSucceed(), false);
                                }
                            } else {
                                isDiagnoseSuccess = false;
                                // A null result carries no timing, so 0 is shown as the elapsed
                                // time.
                                getView().setHttpLinkResult(0,
                                        mLinkDNSLookupTask.isSucceed(), false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the attachment check, so the verdict counts
                        // this failure even while the view is detached.
                        isDiagnoseSuccess = false;
                        if (isViewAttached()) {
                            getView().setHttpLinkResult(e.getTime(),
                                    mLinkDNSLookupTask.isSucceed(), false);
                        }
                    }
                });
            }
        }, com.torbedor.iReader.app.URL.URL_SERVER + "/network.html");
    }


    /**
     * 设置CDN Http请求的行为
     */
    private void setCDNHttpTask() {
        mCDNHttpTask = new HttpTask(new DiagnoseTask.TaskListener<HttpDiagnoseResult>() {

            @Override
            public void onSuccess(final HttpDiagnoseResult result) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (result != null) {
                                String res = result.getResponse();
                                if (!TextUtils.isEmpty(res) && TextUtils.equals(res.trim(), "ok")) {
                                    getView().setHttpCDNResult(result.getTime(),
                                            mCDNDNSLookupTask.isSucceed(), true);
                                } else {
                                    // Like the link request, a body other than "ok" or a null
                                    // result clears isDiagnoseSuccess here.
                                    isDiagnoseSuccess = false;
                                    getView().setHttpCDNResult(result.getTime(),
                                            mCDNDNSLookupTask.isSucceed(), false);
                                }
                            } else {
                                isDiagnoseSuccess = false;
                                getView().setHttpCDNResult(0,
                                        mCDNDNSLookupTask.isSucceed(), false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            // Here the flag is cleared inside the attachment check, so a failure
                            // that arrives while the view is detached leaves isDiagnoseSuccess
                            // unchanged.
                            isDiagnoseSuccess = false;
                            getView().setHttpCDNResult(e.getTime(),
                                    mCDNDNSLookupTask.isSucceed(), false);
                        }
                    }
                });
            }
        }, com.torbedor.iReader.app.URL.URL_SERVER + "/group1/M00/77/AD/wKgHPVVa2CWEV2TCAAAAAHkj3Uc317259337.txt");
    }


    /**
     * 所有任务结束的监听
     */
    private class MyTasksfinishListener implements OrderedTaskExecutor.TasksFinishedListener {

        @Override
        public void onFinished() {
            // The verdict posted below reads isDiagnoseSuccess when the runnable runs, not at the
            // moment onFinished is called.
            isDiagnoseFinish = true;
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().setDiagnoseResultInfo(isDiagnoseSuccess);
                    }
                }
            });
        }
    }

    /**
     * 跳转到系统设置界面
     */
    public void jumpToNetSetting() {
        try {
            // The settings screen is started with FLAG_ACTIVITY_NEW_TASK. If starting it throws,
            // the error is logged and the method carries on.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getView().startActivity(intent);
        } catch (Exception e) {
            LOG.e("jumpToNetSetting fail::", e);
        }
        // The host activity is finished either way, so the diagnose screen closes even when
        // settings could not be opened.
        getView().getActivity().finish();
    }

    /**
     * 保存网络诊断结果
     */
    public void saveDiagnoseReultInGallery(final ScrollView scrollView) {

        // The save is split across the task's steps: the scroll view is captured in
        // onPreExecuteSafely, written to the system album in doInBackgroundSafely, and the outcome
        // is shown as a toast in onPostExecuteSafely.
        new SimpleSafeTask<Boolean>() {

            // Holds the captured image so that the background step can reach it.
            Bitmap bitmap;

            @Override
            protected void onPreExecuteSafely() throws Exception {
                bitmap = ScreenShotUtils.getBitmapByScrollView(scrollView);
            }

            @Override
            protected Boolean doInBackgroundSafely() throws Exception {
                return ScreenShotUtils.saveImageToSysAlbum(APP.getAppContext(), bitmap);
            }

            @Override
            protected void onPostExecuteSafely(Boolean result, Exception e) throws Exception {
                // Boolean.TRUE.equals also handles a null result, so only an explicit true shows
                // the success message.
                APP.showToast(Boolean.TRUE.equals(result) ? APP.getString(R.string.diagnose_save_success) : APP
                        .getString(R.string.diagnose_save_fail));
            }
        }.execute();

    }
}
