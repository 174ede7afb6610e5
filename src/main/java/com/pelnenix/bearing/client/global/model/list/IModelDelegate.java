package com.pelnenix.bearing.client.global.model.list;

/**
 * Hears how the loads of a model go. Calls arrive on the main thread.
 */
public interface IModelDelegate {
    IModel getModel();

    void modelDidStartLoad(IModel model);

    void modelDidFinishLoad(IModel model);

    void modelDidFailLoadWithError(IModel model, String error);

    void modelDidCancelLoad(IModel model);

    void modelDidChange(IModel model);
}
