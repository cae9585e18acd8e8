package com.syrivan.model.wrapper;

import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;

public abstract class InfoWrapper<T> implements Info {

    private T wrappedObject;
    private SyrivanManager manager;

    public InfoWrapper(T wrappedObject) throws Exception {
        this.wrappedObject = wrappedObject;
        // The manager is fetched once here. Any exception from SyrivanContext aborts construction
        // of the wrapper.
        manager = SyrivanContext.getSyrivanManager();
    }

    public T getWrappedObject() {
        return wrappedObject;
    }

    public SyrivanManager getManager() {
        return manager;
    }
}
