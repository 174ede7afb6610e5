package com.pelnenix.bearing.client.global.model.list;

/**
 * A list model that loads its items asynchronously and reports to its {@link IModelDelegate}s.
 */
public interface IModel {
    boolean isEmpty();

    /**
     * Loads the first page again (more = false) or the next page (more = true).
     */
    void loadWithMore(boolean more);
}
