package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.socialsharing.SocialSharingListener;

/**
 * Base of the detail screens. The oid of the shown entity comes in the arguments under "oid"; once the view
 * is made, the entity's row is loaded, then setupTitleBarText, buildOtherObjects and
 * onFinishFetchingAllRelatedObjects are called.
 */
public abstract class DetailFragment<T extends SyncObject> extends Fragment {
    private T dataModel;

    protected abstract String getTableName();

    abstract Class getDataModelClass();

    protected abstract String setupTitleBarText();

    protected abstract void buildOtherObjects(Bundle savedInstanceState);

    protected abstract void onFinishFetchingAllRelatedObjects();

    protected abstract SocialSharingListener getPhotoSharingListener();

    protected abstract String getDetailContentTitle();

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataModel = (T) SyncObject.findFirstByOid(getDataModelClass(), getOid());
        setupTitleBarText();
        buildOtherObjects(savedInstanceState);
        onFinishFetchingAllRelatedObjects();
    }

    public T getDataModel() {
        return dataModel;
    }

    public String getOid() {
        return getArguments().getString("oid");
    }

    /**
     * @return true when the action needs a sign-in first and the user was sent to it
     */
    protected boolean actionRedirected(SyncableAction action) {
        AccessHandler accessHandler = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
        return accessHandler.handleAccess(action, dataModel, NavigatorUrl.detailUrlWithTableNameAndOid(getTableName(), getOid()),
                getArguments()) != NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
    }

    /**
     * Opens the notes editor for this entity in place of this screen; Back returns here.
     */
    protected void showDetailEditNotesFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(getId(), EditNoteFragment.newInstance(getTableName(), getOid()), "edit_note_fragment_tag")
                .addToBackStack(null)
                .commit();
    }
}
