package com.pelnenix.bearing.client.global.model.list;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the list models: {@link #fetch} runs on a worker thread, {@link #didFetch} takes its result on the
 * main thread, and every delegate hears of the start, finish, failure or cancelling of the load. The loaded
 * items are kept in {@link #items}.
 */
public abstract class Model<T> implements IModel {
    public enum State {
        IDLE, LOADING, LOADED, FAILED, CANCELLED
    }

    private final List<IModelDelegate> delegates = new CopyOnWriteArrayList<IModelDelegate>();
    private State state = State.IDLE;
    private AsyncTask<Void, Void, Object> task;
    protected List<T> items = new ArrayList<T>();

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public State getState() {
        return state;
    }

    protected void setState(State state) {
        this.state = state;
    }

    public boolean isLoaded() {
        return state == State.LOADED;
    }

    /**
     * True when loadWithMore(true) has a further page to load.
     */
    public boolean hasMore() {
        return false;
    }

    public void addDelegate(IModelDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(IModelDelegate delegate) {
        delegates.remove(delegate);
    }

    /**
     * A running load is replaced by a new first-page load; a next-page load waits for none and is dropped.
     */
    @Override
    public void loadWithMore(final boolean more) {
        if (task != null) {
            if (more) {
                return;
            }
            task.cancel(true);
        }
        state = State.LOADING;
        for (IModelDelegate delegate : delegates) {
            delegate.modelDidStartLoad(this);
        }
        task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return fetch(more);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                task = null;
                if (result instanceof Exception) {
                    state = State.FAILED;
                    for (IModelDelegate delegate : delegates) {
                        delegate.modelDidFailLoadWithError(Model.this, String.valueOf(((Exception) result).getMessage()));
                    }
                } else {
                    didFetch(result, more);
                    state = State.LOADED;
                    for (IModelDelegate delegate : delegates) {
                        delegate.modelDidFinishLoad(Model.this);
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
            state = State.CANCELLED;
            for (IModelDelegate delegate : delegates) {
                delegate.modelDidCancelLoad(this);
            }
        }
    }

    protected void notifyChanged() {
        for (IModelDelegate delegate : delegates) {
            delegate.modelDidChange(this);
        }
    }

    /**
     * @return the items of the cursor's rows, leaving out the rows that {@link #readRow} reads as null; the
     * cursor is closed
     */
    protected List<T> read(Cursor cursor) throws Exception {
        List<T> found = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T item = readRow(cursor);
                if (item != null) {
                    found.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return found;
    }

    /**
     * @return the item of the cursor's current row, null to leave the row out (worker thread)
     */
    protected abstract T readRow(Cursor row) throws Exception;

    /**
     * Loads the data (worker thread).
     */
    protected abstract Object fetch(boolean more) throws Exception;

    /**
     * Takes the fetched data (main thread).
     */
    protected abstract void didFetch(Object result, boolean more);
}
