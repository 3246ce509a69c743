/*
 * Base view model that holds the activity, its application and database helper, and runs a fixed
 * lifecycle for subclasses. onViewCreated stores the view and starts a background thread that runs
 * initContent off the UI thread, then posts initView back to the UI thread. postInvalidate runs
 * beforeInvalidate, onInvalidate and afterInvalidate through an AsyncTask, with only the middle
 * step on a worker thread. Progress dialog calls are moved onto the UI thread, and the DAO getters
 * return null when the helper throws SQLException.
 */
package com.ixrito.app.viewmodel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ixrito.app.Application;
import com.ixrito.app.activities.BaseActivity;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.model.dao.CommentDao;
import com.ixrito.app.model.dao.CommentLikeDao;
import com.ixrito.app.model.dao.DatabaseHelper;
import com.ixrito.app.model.dao.LOLDao;

import java.sql.SQLException;

/**
 * Base Class for All View Models<br>
 *
 */
public abstract class BaseViewModel implements DialogInterface.OnDismissListener, MainActivity.ActivityCallback {

    protected final Object mPauseWorkLock = new Object();
    protected boolean mPauseWork = false;
    private final DatabaseHelper mDBHelper;
    private boolean hasResumed;
    protected BaseActivity mActivity;
    protected Application mApplication;
    /**
     * Volatile because the UI thread writes it (onDestroy) while the init thread reads it.
     */
    protected volatile View mView;
    /**
     * Only read or written inside UI-thread runnables and onDismiss, so it needs no lock.
     */
    private ProgressDialog mProgressDialog;

    public BaseViewModel(BaseActivity _context) {
        this.mActivity = _context;
        this.mApplication = (Application) _context.getApplication();
        // The helper is fetched once here; every DAO getter below goes through it.
        this.mDBHelper = mApplication.getDatabaseHelper();
    }

    protected abstract void beforeInvalidate();

    protected abstract void onInvalidate();

    protected abstract void afterInvalidate();

    protected abstract void initView(View _view);

    protected abstract void initContent(View _view);

    public void postInvalidate() {
        new Invalidator().execute();
    }

    public View getView() {
        return mView;
    }

    public void setView(View _view) {
        this.mView = _view;
    }

    /**
     * The view is stored before the thread starts, so the thread's getView sees it.
     */
    public void onViewCreated(View _view) {
        this.mView = _view;
        startInitProcess();
    }

    private void startInitProcess() {
        Thread initThread = new Thread() {
            public void run() {
                setName("InitViewThread");
                // read once: the UI thread may null the view (onDestroy) between a check and a use
                final View view = getView();
                if (view != null)
                    initContent(view);
                // If the activity is finishing, initView is skipped even though initContent may
                // already have run.
                if (getActivity() != null) {
                    if (getActivity().isFinishing())
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked again because onDestroy can null the view between posting
                            // and running.
                            if (getView() != null)
                                initView(getView());
                        }
                    });
                }
            }
        };
        initThread.start();
    }

    private AsyncTask mLoaderTask;

    /**
     * Executes the task only while it is PENDING, since an AsyncTask can run just once and
     * executing it when RUNNING or FINISHED throws IllegalStateException; a null task makes this a
     * no-op.
     */
    protected void runLoader() throws Exception {
        if (mLoaderTask == null)
            return;
        if (!(mLoaderTask.getStatus() == AsyncTask.Status.RUNNING || mLoaderTask.getStatus() == AsyncTask.Status.FINISHED))
            mLoaderTask.execute();
    }

    public BaseActivity getActivity() {
        return this.mActivity;
    }

    /**
     * The first resume only sets the flag because the init thread already loads content; each
     * later resume triggers a full invalidation.
     */
    public void onResume() {
        if (hasResumed)
            postInvalidate();
        hasResumed = true;
    }

    public void onPause() {

    }

    public void onAttach() {

    }

    public void onDestroy() {
        // Clearing the view makes the pending init steps skip their work.
        this.mView = null;
    }

    public String getString(int _stringResource) {
        return getActivity().getString(_stringResource);
    }

    protected void showProgressDialog(final int _titleResource, final int _messageResource) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog already showing is kept, so repeated calls do not stack dialogs; a
                    // resource id of 0 skips the title or message.
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        return;
                    mProgressDialog = new ProgressDialog(mActivity);
                    if (_titleResource != 0) {
                        mProgressDialog.setTitle(_titleResource);
                    }
                    mProgressDialog.setCancelable(false);
                    if (_messageResource != 0)
                        mProgressDialog.setMessage(mActivity.getString(_messageResource));

                    mProgressDialog.setCancelable(false);
                    // Lets onDismiss clear the field however the dialog is closed.
                    mProgressDialog.setOnDismissListener(BaseViewModel.this);
                    mProgressDialog.show();
                } catch (Exception _e) {
                    _e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posted to the UI thread like showProgressDialog, so a show and a hide run in the order they
     * were called.
     */
    protected void hideProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                } catch (Exception _e) {
                    //do nothing
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the current dialog clears the field, so a late dismiss from an older dialog cannot
        // drop a newer one.
        if (dialog == mProgressDialog) {
            mProgressDialog = null;
        }
    }

    @Override
    public void onBack() {

    }

    public void onDetach() {

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
     * worker thread, so onInvalidate must not touch views.
     */
    public class Invalidator extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Thread.currentThread().setName("ViewModelInvalidater");
            beforeInvalidate();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            onInvalidate();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            afterInvalidate();
        }
    }

    public void updateArguments(Bundle arguments) {

    }

    public void deleteContent() {

    }

    public void startDetailsScreen(String fromId) {

    }

    /**
     * Returns null after printing the stack trace when the helper fails, so callers must handle
     * null; the two getters below work the same way.
     */
    public LOLDao getLOLDAO() {
        LOLDao dao = null;
        try {
            dao = mDBHelper.getLOLDao();
        } catch (SQLException _e) {
            _e.printStackTrace();
        }
        return dao;
    }

    public CommentDao getCommentsDao() {
        CommentDao dao = null;
        try {
            dao = mDBHelper.getCommentDao();
        } catch (SQLException _e) {
            _e.printStackTrace();
        }
        return dao;
    }

    public CommentLikeDao getCommentLikeDao() {
        CommentLikeDao dao = null;
        try {
            dao = mDBHelper.getCommentLikeDao();
        } catch (SQLException _e) {
            _e.printStackTrace();
        }
        return dao;
    }
}
